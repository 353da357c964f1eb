/*
 * Shows a list of HomeDataNew courses as cards, each with a background image, name and
 * description, and opens ModuleActivity for the tapped course. onCreateViewHolder inflates
 * activity_more_item and caches its views in CardViewHolder, and onBindViewHolder fills those
 * views from the item at each position. The caller's list is stored by reference, so after the
 * caller changes it, the caller must notify the adapter before RecyclerView shows the change.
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

import com.obrevik.digitalsakshar.ModuleActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoreCourseAdapter extends RecyclerView.Adapter<MoreCourseAdapter.CardViewHolder> {
    /**
     * Used both as Picasso's context and to start ModuleActivity, so it must be a live Activity
     * while rows are bound or tapped.
     */
    private Activity activity;
    private ArrayList<HomeDataNew> moreList;

    public MoreCourseAdapter(Activity activity, ArrayList<HomeDataNew> moreList) {
        this.activity = activity;
        this.moreList = moreList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_more_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final HomeDataNew object = moreList.get(position);

        String courseImageUrl = object.getCourseImageUrl();
        // The URL is the api_course_back_image_url string resource followed directly by the stored
        // file name, with no separator added: base B and file a.png give Ba.png. Picasso loads it
        // in the background and sets it on the card's image.
        Picasso.with(activity).load(activity.getResources().getString(R.string.api_course_back_image_url)+courseImageUrl).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());
        holder.desc_tv.setText(object.getCourseDescription().toString());

        // The listener is set again on every bind and captures this position's object, so a
        // recycled card opens the course it now shows, not the one it showed before.
        holder.more_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                // The course id and name are passed as strings under the keys moduleId and
                // moduleTitle.
                intent.putExtra("moduleId", object.getCourseId().toString());
                intent.putExtra("moduleTitle", object.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moreList.size();
    }

    /**
     * Looks up the card's views once per inflated layout, so later binds do no findViewById calls.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder;
        TextView mTextTitle, desc_tv;
        LinearLayout more_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            desc_tv = itemView.findViewById(R.id.desc_tv);
            more_item_ll = itemView.findViewById(R.id.more_item_ll);
        }
    }
}
