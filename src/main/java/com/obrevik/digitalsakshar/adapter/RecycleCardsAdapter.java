/*
 * Fills cards from two parallel arrays, with a drawable resource id and a course name for each
 * position, and reuses the fragment_home_popular card layout. The adapter sets no click handling.
 */
package com.obrevik.digitalsakshar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.R;

public class RecycleCardsAdapter extends RecyclerView.Adapter<RecycleCardsAdapter.CardViewHolder> {

    /**
     * Parallel to img: position i shows courses[i] with image img[i].
     */
    private String[] courses;
    private int[] img;

    public RecycleCardsAdapter(int[] img, String[] courses) {
        this.img = img;
        this.courses = courses;
    }

    @Override
    public RecycleCardsAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_popular, parent, false);

        return new RecycleCardsAdapter.CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecycleCardsAdapter.CardViewHolder holder, int position) {
        // img must be at least as long as courses; otherwise a position past its end throws
        // ArrayIndexOutOfBoundsException.
        holder.mImageHolder.setImageResource(img[position]);
        holder.mTextTitle.setText(courses[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from courses alone, so extra entries in img are never shown.
        return courses.length;

    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder;
        TextView mTextTitle;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
        }
    }

}
