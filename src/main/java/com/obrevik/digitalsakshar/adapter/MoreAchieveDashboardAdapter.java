/*
 * Lists the courses the user has completed, each with a banner, the course name, a percentage and
 * a score, and opens CertificateActivity for the tapped course. onCreateViewHolder inflates a
 * card, and CardViewHolder caches its views. onBindViewHolder fills them from the HomeDataNew at
 * that position. Here the description field holds the percentage, and the category field holds the
 * value sent on as the certificate date.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.CertificateActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreAchieveDashboardAdapter extends RecyclerView.Adapter<MoreAchieveDashboardAdapter.CardViewHolder> {

    private ArrayList<HomeDataNew> moreList;
    private Activity activity;

    public MoreAchieveDashboardAdapter(Activity activity, ArrayList<HomeDataNew> moreList) {
        this.activity = activity;
        this.moreList = moreList;
    }

    @Override
    public MoreAchieveDashboardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_more_achieve_dashboard_item, parent, false);
        final MoreAchieveDashboardAdapter.CardViewHolder viewHolder = new MoreAchieveDashboardAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MoreAchieveDashboardAdapter.CardViewHolder holder, final int position) {
        final HomeDataNew item = moreList.get(position);
        final String banner_img = item.getCourseImageUrl();

        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.api_course_back_image_url) + banner_img)
                .into(holder.mImageHolder);

        holder.mTextTitle.setText(item.getCourseName().toString());
        // The description field is shown as a percentage, for example a description of "82"
        // displays as "Obtained : 82% ".
        holder.desc_tv.setText("Obtained : " + item.getCourseDescription().toString() + "% ");
        // getMarksObtained must not be null, since toString is called on it directly.
        holder.m_marksObtained_tv.setText("Score : " + item.getMarksObtained().toString());

        holder.more_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are passed as the raw values returned by the getters, not as strings.
                // CertificateActivity must read date from the category, per from the description
                // and sub from the course name, using the getters that match those types.
                Intent intent = new Intent(activity, CertificateActivity.class);
                intent.putExtra("date", item.getCategory());
                intent.putExtra("per", item.getCourseDescription());
                intent.putExtra("sub", item.getCourseName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageHolder;
        TextView mTextTitle, desc_tv, m_marksObtained_tv;
        LinearLayout more_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = (ImageView) itemView.findViewById(R.id.image_holder);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            m_marksObtained_tv = (TextView) itemView.findViewById(R.id.marksObtained_tv);
            desc_tv = (TextView) itemView.findViewById(R.id.desc_tv);
            // The container looked up by more_item_ll is the tap target for the whole card, so the
            // layout must declare that id.
            more_item_ll = (LinearLayout) itemView.findViewById(R.id.more_item_ll);
        }
    }
}
