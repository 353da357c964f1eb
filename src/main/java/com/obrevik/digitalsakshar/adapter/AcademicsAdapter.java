/*
 * Shows the academics courses as a list of cards, each with a cover image and a title, and opens
 * that course's modules when a card is tapped. RecyclerView calls onCreateViewHolder to inflate a
 * card, and the CardViewHolder looks up its views once. RecyclerView then calls onBindViewHolder
 * to fill the card from the HomeDataNew at that position. The list and the Activity passed to the
 * constructor serve as the data source and the launch context for every card.
 */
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

public class AcademicsAdapter extends RecyclerView.Adapter<AcademicsAdapter.CardViewHolder> {
    private ArrayList<HomeDataNew> academicsList;
    private Activity activity;

    public AcademicsAdapter(Activity activity, ArrayList<HomeDataNew> model) {
        this.activity = activity;
        this.academicsList = model;
    }

    @Override
    public AcademicsAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Passing parent with attachToRoot false lets the layout params of the row resolve against
        // the RecyclerView while leaving it to add the view.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_academics_item, parent, false);
        final AcademicsAdapter.CardViewHolder viewHolder = new AcademicsAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AcademicsAdapter.CardViewHolder holder, final int position) {
        final HomeDataNew item = academicsList.get(position);
        String path = item.getCourseImageUrl();
        // The image URL is the string resource api_course_back_image_url followed directly by the
        // item's relative image path, with no separator added.
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.api_course_back_image_url) + path)
                .into(holder.mImageHolder);
        holder.mTextTitle.setText(item.getCourseName().toString());
        // The tapped item's course id and name travel as strings under moduleId and moduleTitle,
        // so ModuleActivity must read those keys.
        holder.academics_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                intent.putExtra("moduleId", item.getCourseId().toString());
                intent.putExtra("moduleTitle", item.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return academicsList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageHolder;
        TextView mTextTitle;
        RelativeLayout academics_item_rl;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            // The clickable container is looked up by business_item_rl, so fragment_academics_item
            // must declare a view with that id or binding fails on a null field.
            academics_item_rl = itemView.findViewById(R.id.business_item_rl);
        }
    }
}
