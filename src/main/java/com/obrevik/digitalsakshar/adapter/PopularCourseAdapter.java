/*
 * Shows popular courses from HomeDataPopular items as cards with a background image and name, and
 * opens ModuleActivity for the tapped course. The constructor swaps the field's starting empty
 * list for the caller's list, held by reference, so the caller must notify the adapter after
 * changing it. Each card uses the fragment_home_popular layout, and CardViewHolder caches its
 * views.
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
import com.obrevik.digitalsakshar.model.HomeDataPopular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PopularCourseAdapter extends RecyclerView.Adapter<PopularCourseAdapter.CardViewHolder> {
    /**
     * The constructor replaces this empty list with whatever list it receives.
     */
    private ArrayList<HomeDataPopular> popularList = new ArrayList<>();
    private Activity activity;

    public PopularCourseAdapter(Activity activity, ArrayList<HomeDataPopular> popularList) {
        this.activity = activity;
        this.popularList = popularList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_popular, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final HomeDataPopular object = popularList.get(position);

        String courseImageUrl = object.getCourseImageUrl();
        // The URL is the api_course_back_image_url resource joined directly to the stored file
        // name; Picasso fetches it in the background and sets it on the card.
        Picasso.with(activity).load(activity.getResources().getString(R.string.api_course_back_image_url)+courseImageUrl).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());

        // Set again on each bind with this position's object, so a recycled card opens the course
        // it currently shows.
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
        return popularList.size();
    }

    /**
     * Caches the image, title and clickable container once per inflated card.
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
