/*
 * Shows the user's watch list as cards and lets a row be opened or removed. Tapping a card saves
 * its video URL to shared preferences and opens VideosActivity. The overflow icon shows a popup
 * whose removal action, for a logged-in user with a user id and network access, starts a
 * background POST and drops the row from the list at once. The server reply only chooses the Toast
 * text.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.LoginAlreadyActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.VideosActivity;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.obrevik.digitalsakshar.network.NetworkDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WatchListAdapter extends RecyclerView.Adapter<WatchListAdapter.CardViewHolder> {

    private ArrayList<HomeDataNew> watchList;
    private Activity activity;
    /**
     * Opened once in the constructor from the file named by the prefs resource; read for isLogin
     * and userId, written for videoURL.
     */
    private SharedPreferences prefs;

    public WatchListAdapter(Activity activity, ArrayList<HomeDataNew> watchList) {
        this.activity = activity;
        this.watchList = watchList;
        this.prefs = activity.getSharedPreferences(activity.getResources().getString(R.string.prefs), activity.MODE_PRIVATE);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_watchlist_item, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int listPosition) {
        final HomeDataNew object = watchList.get(listPosition);

        final String imagePath = object.getCourseImageUrl();
        // A null or empty image path falls back to default.png under thumb_image_url.
        String backImagePath = ((imagePath == null) || (imagePath.equals(""))) ? "default.png" : imagePath;

        Picasso.with(activity).load(activity.getResources().getString(R.string.thumb_image_url) + backImagePath).into(holder.mImageHolder);
        holder.mTextTitle.setText(object.getCourseName().toString());
        // Both values are converted with toString, so getViewCount and getDescription must be
        // non-null for the row to bind.
        holder.tv_views_count.setText(object.getViewCount().toString() + " Views");
        holder.tv_description.setText(object.getDescription().toString());
        holder.more_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideosActivity.class);
                intent.putExtra("compId", object.getCourseId().toString());
                // commit writes videoURL synchronously before startActivity, so VideosActivity can
                // read it from the same preferences; compId travels in the Intent.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("videoURL", object.getVideoUrl().toString());
                editor.commit();
                activity.startActivity(intent);

            }
        });
        holder.mImageOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listPosition is the position at bind time; it stays current because a removal
                // below rebinds every following row.
                Watchlist(holder.mImageOverflow, object.getCourseDescription().toString(), listPosition);
            }
        });
    }

    /**
     * The value sent as videoid is whatever the caller passes, which here is the bound item's
     * course description.
     */
    private void Watchlist(ImageView anchor, String videoId, int postion) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.watchlist_menu, popupMenu.getMenu());
        // Four menu items are hidden, so only the remaining ones show, and a click on any of them
        // runs the removal below.
        popupMenu.getMenu().findItem(R.id.add_watchlist).setVisible(false);
        popupMenu.getMenu().findItem(R.id.download).setVisible(false);
        popupMenu.getMenu().findItem(R.id.downloaded).setVisible(false);
        popupMenu.getMenu().findItem(R.id.share).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A user who is not logged in is sent to LoginAlreadyActivity; a logged-in user
                // with an empty userId gets no action and no message.
                if (checkLogin()) {

                    String userid = prefs.getString("userId", "");
                    if (!userid.equals("")) {
                        String url = activity.getResources().getString(R.string.api_main_url) + activity.getResources().getString(R.string.api_value_url) + "/addtowatchlist?userid=" + userid + "&videoid=" + videoId + "&mode=remove";
                        boolean isNetworkAvailable = NetworkDetails.isNetworkAvailable(activity);
                        if (isNetworkAvailable) {
                            // The row is removed without waiting for the server.
                            // notifyItemRangeChanged rebinds the rows from the removed position to
                            // the end so their captured positions drop by one. Example: with five
                            // items, removing position 1 leaves four, and rows 1 to 4 rebind with
                            // positions 1 to 4.
                            new RemoveToWatchlistAsyn().execute(url);
                            watchList.remove(postion);
                            notifyItemRemoved(postion);
                            notifyItemRangeChanged(postion, watchList.size());
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Intent i = new Intent(activity, LoginAlreadyActivity.class);
                    activity.startActivity(i);
                }
                return true;
            }
        });

        //display the menu
        popupMenu.show();
    }

    private class RemoveToWatchlistAsyn extends AsyncTask<String, Void, String> {
        String response_data;
        /**
         * The dialog is built with the task from the adapter's Activity; it is shown in
         * onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private ProgressDialog pd = new ProgressDialog(activity);

        protected void onPreExecute() {
            pd.setMessage("Please wait..");
            pd.show();
        }

        protected String doInBackground(String... urls) {
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urls[0]);
                // The POST body is an empty form; userid, videoid and mode travel in the URL query
                // string.
                post.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse response = client.execute(post);
                response_data = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                // Any exception returns the error_generic string instead of a response body, so
                // onPostExecute still gets a string to compare.
                response_data = activity.getString(R.string.error_generic);
            }
            return response_data;
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            String msg="";
            // The reply counts as success if it equals success, bare or wrapped in double quotes,
            // ignoring case; any other reply shows the failure message.
            if (result.equalsIgnoreCase("success") || result.equalsIgnoreCase("\"success\"") || result.equalsIgnoreCase("\"Success\"")) {
                msg="Video removed from Watchilist successfully";
            }else{
                msg="Video not removed from Watchilist. Please check the internet connection";
            }

            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean checkLogin() {
        // Returns true only when isLogin is stored and true; a missing key counts as logged out.
        if (prefs.contains("isLogin")) {
            Boolean isLogin = prefs.getBoolean("isLogin", false);
            if (isLogin) {
                return true;
            } else
                return false;
        } else
            return false;
    }
    @Override
    public int getItemCount() {
        return watchList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageHolder;
        TextView mTextTitle, tv_views_count, tv_description;
        ImageView mImageOverflow;
        RelativeLayout more_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = (ImageView) itemView.findViewById(R.id.image_holder);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            tv_views_count = (TextView) itemView.findViewById(R.id.tv_views_count);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            mImageOverflow = (ImageView) itemView.findViewById(R.id.image_overflow);
            more_item_ll = (RelativeLayout) itemView.findViewById(R.id.more_item_ll);
        }
    }
}
