/*
 * Lists videos read from the local database for a filter, and opens PlayDownloadedVideoActivity
 * for the tapped one. Each row shows a thumbnail, the id, the name, a description and a view
 * count. The constructor loads the whole list once through GetVideoData, so later database changes
 * show only in a newly built adapter.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.PlayDownloadedVideoActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.databaseHandlers.DBHandler;
import com.obrevik.digitalsakshar.model.VideosData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoDownloadedAdapter extends RecyclerView.Adapter<VideoDownloadedAdapter.CardViewHolder> {

    private ArrayList<VideosData> videosData;
    /**
     * The field is static, so every instance of this adapter shares the Activity from the most
     * recent constructor call.
     */
    private static Activity activity;

    public VideoDownloadedAdapter(Activity activity, String filter) {
        this.activity = activity;
        // This call must come after activity is set, since GetVideoData uses it for the DBHandler
        // and for the error Toast.
        GetVideoData(filter);

    }


    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgView;
        TextView video_name_tv, video_id_tv, tv_description, tv_rating_count, tv_views_count;
        VideoView videoView;

        CardView cv;


        public CardViewHolder(View rowView) {
            super(rowView);
            // onBindViewHolder sets its own listener on itemView, which replaces this one for
            // every bound row.
            itemView.setOnClickListener(this);
            cv = (CardView) itemView.findViewById(R.id.cd1);
            tv_views_count = (TextView) itemView.findViewById(R.id.tv_views_count);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            video_id_tv = (TextView) itemView.findViewById(R.id.video_id_tv);
            video_name_tv = (TextView) itemView.findViewById(R.id.video_name_tv);
            imgView = (ImageView) itemView.findViewById(R.id.image_holder);
            videoView = (VideoView) itemView.findViewById(R.id.videoView1);
        }

        @Override
        public void onClick(View v) {

        }

    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_videos_downloaded_item, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int listPosition) {
        final VideosData object = videosData.get(listPosition);
        final String imagePath = object.getThumbnail();
        // A null or empty thumbnail falls back to default.png under the thumb_image_url base, so
        // every row requests some image.
        String backImagePath = ((imagePath == null) || (imagePath.equals(""))) ? "default.png" : imagePath;
        Picasso.with(activity).load(activity.getResources().getString(R.string.thumb_image_url) + backImagePath).into(holder.imgView);
        holder.video_id_tv.setText("" + object.getTopicid());
        holder.video_name_tv.setText("" + object.getTopicName().toString());
        holder.tv_description.setText("" + object.getDescription());
        holder.tv_views_count.setText(object.getViewCount() + " views");

        // The listener captures this row's item, so a tap passes that video's id under the key
        // videoId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlayDownloadedVideoActivity.class);
                intent.putExtra("videoId", object.getTopicid().toString());
                activity.startActivity(intent);
            }
        });
    }

    private void GetVideoData(String filter) {
        // The list starts empty, so if the database call throws, the adapter shows no rows and the
        // exception message appears as a Toast.
        videosData = new ArrayList<>();

        try {
            DBHandler db = new DBHandler(activity);
            videosData = db.GetVideoData(filter);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the list loaded in the constructor; nothing here reloads it
        // afterwards.
        return videosData.size();
    }
}
