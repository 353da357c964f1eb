/*
 * Lists competencies saved in the local database, each with a thumbnail, name, category, video
 * count and description, and opens VideosDownloadedActivity for the tapped one. The constructor
 * opens the shared preferences file and loads every row through DBHandler at once. After that,
 * nothing in the class reloads the list, so it shows the database as it was when the adapter was
 * built. If the load fails, the list is empty and the error appears as a toast.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.VideosDownloadedActivity;
import com.obrevik.digitalsakshar.databaseHandlers.DBHandler;
import com.obrevik.digitalsakshar.model.VideosData;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCoursesAdapter extends RecyclerView.Adapter<MyCoursesAdapter.CardViewHolder> implements Serializable {

    private Activity activity;
    /**
     * Opened in private mode from the file named by the prefs string resource; only checkLogin
     * reads it.
     */
    private SharedPreferences prefs;
    private ArrayList<VideosData> videosData;

    public MyCoursesAdapter(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(activity.getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        // Runs on the calling thread, so the database read finishes before the constructor returns
        // and before any bind.
        GetCompData();
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mycourses_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final VideosData object = videosData.get(position);


        String thumb_img = object.getCompBackImg();
        // A null or empty image name falls back to default.png, so the URL always ends in a file
        // name.
        if (thumb_img == null || thumb_img.equals(""))
            thumb_img = "default.png";

        // The URL is the thumb_image_url resource followed directly by the file name; Picasso
        // fetches it in the background.
        Picasso.with(activity).load(activity.getResources().getString(R.string.thumb_image_url) + thumb_img).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCompName().toString());
        holder.tv_category.setText(object.getCompCat().toString());
        // Shows the count followed by a fixed word, so 12 gives "12 Videos".
        holder.tv_views_count.setText(object.getViewCount()+" Videos");
        holder.tv_description.setText(object.getCompDesc().toString());

        // Set again on each bind so a recycled row opens the competency it now shows.
        holder.more_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, VideosDownloadedActivity.class);
                // Only the competency id is passed, as a string under compId.
                intent.putExtra("compId", object.getCompId().toString());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns true only when the isLogin key exists and holds true; a missing key or a stored
     * false both give false.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            boolean isLogin = prefs.getBoolean("isLogin", false);
            if (isLogin == true)
                return true;
            else
                return false;
        } else
            return false;
    }

    @Override
    public int getItemCount() {
        // Reads the snapshot loaded in the constructor, so it is 0 after a failed load.
        return videosData.size();
    }

    private void GetCompData(){
        // Set before the read so that, if DBHandler throws, the field still holds this empty list
        // and the adapter shows no rows.
        videosData = new ArrayList<VideosData>();
        try {
            DBHandler handler = new DBHandler(activity);
            videosData = handler.GetCompData();

        } catch (Exception e) {
            // Shows the exception message to the user as a short toast, and the adapter then has
            // no rows.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder;
        TextView mTextTitle, tv_category, tv_views_count, tv_description;
        RelativeLayout more_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = itemView.findViewById(R.id.image_holder);
            mTextTitle = itemView.findViewById(R.id.text_title);
            tv_views_count = itemView.findViewById(R.id.tv_views_count);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_category = itemView.findViewById(R.id.tv_category);
            more_item_ll = itemView.findViewById(R.id.more_item_ll);
        }
    }
}
