package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.ModuleActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists design tools as image cards; tapping one opens ModuleActivity with that course's id and
 * name.
 */
public class DesigningToolAdapter extends RecyclerView.Adapter<DesigningToolAdapter.CardViewHolder> {
    private ArrayList<HomeDataNew> designToolList;
    private Activity activity;

    public DesigningToolAdapter(Activity activity, ArrayList<HomeDataNew> model) {
        this.activity = activity;
        this.designToolList = model;
    }

    @Override
    public DesigningToolAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_designing_tool_item, parent, false);
        final DesigningToolAdapter.CardViewHolder viewHolder = new DesigningToolAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DesigningToolAdapter.CardViewHolder holder, final int position) {
        // Course name and id are called with toString(), so a null from the model throws during
        // bind or on tap.
        final HomeDataNew item = designToolList.get(position);
        final String path = item.getCourseImageUrl();

        // The image address is the configured course base string followed by the item's relative
        // path.
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.api_course_back_image_url) + path)
                .into(holder.mImageHolder);

        holder.mTextTitle.setText(item.getCourseName().toString());

        // Set again on each bind so a recycled row opens the course it currently shows.
        holder.design_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                // These extra keys must match the ones ModuleActivity reads.
                intent.putExtra("moduleId", item.getCourseId().toString());
                intent.putExtra("moduleTitle", item.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return designToolList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageHolder;
        TextView mTextTitle;
        RelativeLayout design_item_rl;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            design_item_rl = itemView.findViewById(R.id.design_item_rl);
        }
    }
}
