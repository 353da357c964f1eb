/*
 * Shows the business courses as a list of cards, each with a cover image and a title, and opens
 * ModuleActivity for the tapped course. RecyclerView inflates each card through
 * onCreateViewHolder, where CardViewHolder caches the image, title and clickable container.
 * onBindViewHolder then fills those views from the HomeDataNew at that position. Every card shares
 * the Activity given to the constructor, which is used both for loading images and for starting
 * activities.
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

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.CardViewHolder> {
    private ArrayList<HomeDataNew> businessList;
    private Activity activity;

    public BusinessAdapter(Activity activity, ArrayList<HomeDataNew> model) {
        this.activity = activity;
        this.businessList = model;
    }

    @Override
    public BusinessAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_business_item, parent, false);
        final BusinessAdapter.CardViewHolder viewHolder = new BusinessAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BusinessAdapter.CardViewHolder holder, final int position) {
        final HomeDataNew model = businessList.get(position);
        String path = model.getCourseImageUrl();

        // The full image address is the base resource api_course_back_image_url joined directly to
        // the item's path, so the stored path must carry any needed leading slash.
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.api_course_back_image_url) + path)
                .into(holder.mImageHolder);

        holder.mTextTitle.setText(model.getCourseName().toString());

        // Setting the listener again on each bind replaces any listener left by an earlier item,
        // so a recycled card always opens the course it now shows.
        holder.business_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                // The ids are sent as strings under moduleId and moduleTitle, and these are the
                // same keys the other course adapters use for ModuleActivity.
                intent.putExtra("moduleId", model.getCourseId().toString());
                intent.putExtra("moduleTitle", model.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageHolder;
        TextView mTextTitle;
        RelativeLayout business_item_rl;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = (ImageView) itemView.findViewById(R.id.image_holder);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            business_item_rl = (RelativeLayout) itemView.findViewById(R.id.business_item_rl);
        }
    }
}
