/*
 * Shows search results as rows with a thumbnail, topic name and an optional rating, and opens
 * VideosActivity for the tapped topic. onBindViewHolder reads each SearchData item from the
 * caller's list, builds the thumbnail URL, shows or hides the rating row, and attaches the click
 * listener. The list is kept by reference, so the caller must notify the adapter after changing
 * it.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.VideosActivity;
import com.obrevik.digitalsakshar.model.SearchData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.CardViewHolder> {
    private Activity activity;
    private ArrayList<SearchData> searchList;

    public SearchAdapter(Activity activity, ArrayList<SearchData> searchList) {
        this.activity = activity;
        this.searchList = searchList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final SearchData object = searchList.get(position);

        String thumb_img = object.getThumb_img();
        // A null or empty image name falls back to default.png, so the URL always ends in a file
        // name.
        if (thumb_img == null || thumb_img.equals(""))
            thumb_img = "default.png";
        // The URL is the thumb_image_url resource followed directly by the file name; Picasso
        // loads it in the background.
        Picasso.with(activity).load(activity.getResources().getString(R.string.thumb_image_url)+thumb_img).into(holder.thumb_image);

        // Loads the font from the app's assets on every bind and applies it to the rating star
        // view.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        holder.rating_count_star.setTypeface(font);

        holder.mTextTitle.setText(object.getTopicName().toString());
        // Both the title and the description view show the topic name.
        holder.text_desc.setText(object.getTopicName().toString());

        // The rate is cast to float and boxed. A rate of 4.5 is shown as "4.5", and a rate of 0
        // takes the else branch.
        Float rate = (float) object.getRate();
        if (rate != 0.0f && rate != 0.0) {
            holder.tv_rating_count.setText(String.valueOf(rate));
            // A recycled holder may have hidden the row for an unrated item.
            holder.rating_ll.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the row still takes its space in the layout.
            holder.rating_ll.setVisibility(View.INVISIBLE);
        }

        // Click event for single list row
        holder.search_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, VideosActivity.class);
                // The competency id is passed as a string under compId, with the topic name as
                // compTitle.
                String comp_id = object.getCompId().toString();
                intent.putExtra("compId", comp_id);
                intent.putExtra("compTitle", object.getTopicName().toString());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    /**
     * Looks up all row views once per inflated layout. mImageHolder and mImageOverflow are found
     * but binding never sets them.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder, thumb_image, mImageOverflow;
        TextView mTextTitle, text_desc, tv_rating_count, rating_count_star;
        LinearLayout search_item_ll, rating_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            text_desc = itemView.findViewById(R.id.text_desc);
            rating_count_star = itemView.findViewById(R.id.rating_count_star);
            tv_rating_count = itemView.findViewById(R.id.tv_rating_count);
            mImageOverflow =  itemView.findViewById(R.id.image_overflow);
            thumb_image =  itemView.findViewById(R.id.thumb_image);
            search_item_ll = itemView.findViewById(R.id.search_item_ll);
            rating_ll = itemView.findViewById(R.id.rating_ll);

        }
    }
}
