/*
 * Lists dashboard courses from HomeDataNew items, showing image, name, description and a
 * completion line, and opens CompetencyActivity for a tapped card. Data flow from the caller's
 * list through onBindViewHolder into the cached views in CardViewHolder. A tap passes the module
 * id, title, banner image name and a dashboard flag to the next screen. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.CompetencyActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreDashboardAdapter extends RecyclerView.Adapter<MoreDashboardAdapter.CardViewHolder> {
    /**
     * Serves as Picasso's context and as the starter of CompetencyActivity.
     */
    private Activity activity;
    private ArrayList<HomeDataNew> moreList;

    public MoreDashboardAdapter(Activity activity, ArrayList<HomeDataNew> moreList) {
        this.activity = activity;
        this.moreList = moreList;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_more_dashboard_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final HomeDataNew object = moreList.get(position);

        String courseImageUrl = object.getCourseImageUrl();
        // The URL is the api_course_back_image_url resource plus the stored file name, joined with
        // no separator; Picasso loads it asynchronously into the card image.
        Picasso.with(activity).load(activity.getResources().getString(R.string.api_course_back_image_url)+courseImageUrl).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());
        holder.desc_tv.setText(object.getCourseDescription().toString());

        // Appends a fixed suffix to the stored value, so a value of 40 reads "40% Completed". This
        // line does no rounding or range check.
        holder.m_videoPercent_tv.setText(object.getVideoPercent().toString()+ "% Completed");
        // This is course completion percentage

        holder.more_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CompetencyActivity.class);
                // Unlike the plain course lists, this passes getModId rather than getCourseId as
                // moduleId.
                intent.putExtra("moduleId", object.getModId().toString());
                intent.putExtra("moduleTitle", object.getCourseName().toString());
                // The banner image name is passed as a string under banner_img, alongside the
                // title.
                intent.putExtra("banner_img", object.getModuleImg_Back().toString());
                // Passed as a boolean extra, so the receiver can read it with a boolean getter.
                intent.putExtra("isDashboard", true);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreList.size();
    }

    /**
     * Caches the card's views at creation. dots is looked up here, but binding never uses it.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder, dots;
        TextView mTextTitle, desc_tv, m_videoPercent_tv;
        LinearLayout more_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            dots = itemView.findViewById(R.id.image_overflow);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            m_videoPercent_tv = itemView.findViewById(R.id.videoPercent_tv);
            desc_tv = itemView.findViewById(R.id.desc_tv);
            more_item_ll = itemView.findViewById(R.id.more_item_ll);
        }
    }
}
