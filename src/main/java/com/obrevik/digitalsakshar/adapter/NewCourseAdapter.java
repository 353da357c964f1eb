/*
 * Shows a horizontal set of HomeDataNew courses in which each card has only a background image and
 * the course name, and opens ModuleActivity for the tapped course. The constructor replaces the
 * field's starting empty list with the caller's list and keeps it by reference. Cards come from
 * the fragment_home_new layout, with their view lookups cached in CardViewHolder.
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

public class NewCourseAdapter extends RecyclerView.Adapter<NewCourseAdapter.CardViewHolder> {
    /**
     * The constructor replaces this empty list with whatever list it receives.
     */
    private ArrayList<HomeDataNew> newList = new ArrayList<>();
    private Activity activity;

    public NewCourseAdapter(Activity activity, ArrayList<HomeDataNew> newList) {
        this.activity = activity;
        this.newList = newList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_new, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final HomeDataNew object = newList.get(position);

        String courseImageUrl = object.getCourseImageUrl();
        // The URL is the api_course_back_image_url resource plus the stored file name, with no
        // separator added; Picasso loads the image asynchronously into the card.
        Picasso.with(activity).load(activity.getResources().getString(R.string.api_course_back_image_url)+courseImageUrl).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());

        // Set again on each bind with this position's object, so a recycled card opens the course
        // it now shows.
        holder.new_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ModuleActivity.class);
                // The course id and name are passed as strings under moduleId and moduleTitle.
                intent.putExtra("moduleId", object.getCourseId().toString());
                intent.putExtra("moduleTitle", object.getCourseName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newList.size();
    }

    /**
     * Caches the image, title and clickable container of a card, looked up once per inflated
     * layout.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageOverflow;
        ImageView mImageHolder;
        TextView mTextTitle;
        RelativeLayout new_item_rl;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            new_item_rl = itemView.findViewById(R.id.new_item_rl);
        }
    }
}
