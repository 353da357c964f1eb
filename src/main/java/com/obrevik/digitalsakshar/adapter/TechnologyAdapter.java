/*
 * Shows each course in a list as a card with a remote image and its name, and opens ModuleActivity
 * for the tapped course. The constructor keeps the caller's list and Activity. onCreateViewHolder
 * inflates a row, and CardViewHolder looks up its views once. onBindViewHolder then fills those
 * views for one position and attaches the tap handler.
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

public class TechnologyAdapter extends RecyclerView.Adapter<TechnologyAdapter.CardViewHolder> {

    /**
     * The list is kept by reference, not copied, so changes the caller makes show only after the
     * caller notifies this adapter.
     */
    private ArrayList<HomeDataNew> techList;
    private Activity activity;

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_technology_item, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int listPosition) {
        final HomeDataNew object = techList.get(listPosition);
        final String imageUrl = object.getCourseImageUrl();

        // The image URL is the api_course_back_image_url string resource with the course's image
        // path appended; Picasso loads it into the row's ImageView.
        Picasso.with(activity).load(activity.getResources().getString(R.string.api_course_back_image_url) + imageUrl).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());
        // The listener captures this position's item, so a tap opens the course bound here;
        // rebinding the holder replaces the listener.
        holder.tech_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                // ModuleActivity receives the course id and name as strings under the keys
                // moduleId and moduleTitle.
                intent.putExtra("moduleId", object.getCourseId().toString());
                intent.putExtra("moduleTitle", object.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }


    public TechnologyAdapter(Activity activity, ArrayList<HomeDataNew> techList) {
        this.activity = activity;
        this.techList = techList;
    }

    @Override
    public int getItemCount() {
        return techList.size();
    }


    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder;
        TextView mTextTitle;
        RelativeLayout tech_item_rl;

        public CardViewHolder(View itemView) {
            super(itemView);

            mImageHolder = (ImageView) itemView.findViewById(R.id.image_holder);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            tech_item_rl = (RelativeLayout) itemView.findViewById(R.id.tech_item_rl);
        }
    }
}
