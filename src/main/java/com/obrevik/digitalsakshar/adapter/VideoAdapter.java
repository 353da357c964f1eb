/*
 * Shows a list of videos as cards and handles what the user can do with each one: select and play
 * it, rate it, add it to or remove it from a watchlist, download it, or share it. onBindViewHolder
 * fills each card from videoList and attaches the rating and overflow-menu listeners, and a tap on
 * a card moves the highlight and asks VideosActivity to play that position. Server calls run in
 * AsyncTask subclasses, which post to paths built from string resources and use the login flag and
 * userId kept in prefs. A menu download fetches the file through FileDownloader, saves a snapshot
 * of the video to the local database and reports the download. A second path extracts a YouTube
 * stream, queues it in DownloadManager, encrypts the finished file and reports it.
 */
package com.obrevik.digitalsakshar.adapter;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.google.android.youtube.player.YouTubePlayer;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.VideosActivity;
import com.obrevik.digitalsakshar.WelcomeActivity;
import com.obrevik.digitalsakshar.custom.EncryptDecryptAlgo;
import com.obrevik.digitalsakshar.custom.FileDownloader;
import com.obrevik.digitalsakshar.databaseHandlers.DBHandler;
import com.obrevik.digitalsakshar.model.VideosData;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Also implements the permission-result callback, but onRequestPermissionsResult only logs the
 * outcome.
 */
public class VideoAdapter
        extends RecyclerView.Adapter<VideoAdapter.CardViewHolder>
        implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Static, so each new adapter replaces the activity used by every instance and by all the
     * inner tasks and holders.
     */
    private static Activity activity;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Map<String,String> compMap;
    /**
     * Index of the highlighted card; onBindViewHolder compares against it and
     * CardViewHolder.onClick moves it.
     */
    private int selected_position = 0;
    private static String youtubeLink;
    private YouTubePlayer player;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Created afresh after each successful menu download, in DownloadVideoAsyn.onPostExecute.
     */
    private DBHandler dbHandler;
    /**
     * Holds the "isLogin" flag read by checkLogin and the "userId" sent with every server request.
     */
    private SharedPreferences prefs;
    /**
     * Backing list for the cards; its watchlist and download flags are changed in place before
     * notifyDataSetChanged is called.
     */
    private ArrayList<VideosData> videoList;


    /**
     * compMap must contain compId, compName, compDesc, compCat and compBackImg, because the
     * download branch calls toString on each of those values. The prefs file name comes from
     * R.string.prefs.
     */
    public VideoAdapter(Activity activity,ArrayList<VideosData> videoList, YouTubePlayer player, int selected_position, Map<String,String> compMap) {
        this.activity = activity;
        this.selected_position = selected_position;
        this.player = player;
        this.videoList = videoList;
        this.compMap = compMap;
         this.prefs = this.activity.getSharedPreferences(activity.getResources().getString(R.string.prefs),Context.MODE_PRIVATE);

    }

    /**
     * There is only one row layout, so viewType is ignored.
     */
    @Override
    public VideoAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.activity_videos_item, parent, false);

        VideoAdapter.CardViewHolder viewHolder = new VideoAdapter.CardViewHolder(listItem);

        return viewHolder;

    }

    /**
     * The listeners created here capture this row's video and listPosition. A recycled holder gets
     * fresh listeners on every bind. For sr_no 3, topic name "Intro" and view count 12, the card
     * shows "3. Intro" and "12 views".
     */
    @Override
    public void onBindViewHolder(final VideoAdapter.CardViewHolder holder, @SuppressLint("RecyclerView") final int listPosition) {
        final VideosData video = videoList.get(listPosition);

        holder.video_id_tv.setText(String.valueOf(video.getTopicid()));
        holder.video_name_tv.setText(String.valueOf(video.getSr_no())+". "+video.getTopicName().toString());
        holder.tv_rating_count.setText(String.valueOf(video.getRate()));
        holder.tv_description.setText(String.valueOf(video.getDescription()));
        holder.tv_views_count.setText(video.getViewCount()+" views");
        // Only the card at selected_position gets the selected colour; every other card is reset,
        // which clears the colour left on recycled holders.
        holder.itemView.setBackgroundColor(selected_position == listPosition ? this.activity.getResources().getColor(R.color.colorSelected) : this.activity.getResources().getColor(R.color.colorSelectedNot));


        // The star glyph is greyed only when the average rate is exactly 0.0.
        if (video.getRate() == 0.0) {
            holder.rating_count_star.setTextColor(this.activity.getResources().getColor(R.color.color_not_selected));
        } else {
            holder.rating_count_star.setTextColor(this.activity.getResources().getColor(R.color.color_star_activated));
        }

        // INVISIBLE keeps the bar's layout space, so cards keep the same height whether or not the
        // user is logged in. setRating here fires the listener with fromUser false, which the
        // guard below ignores.
        if(checkLogin()) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating((float) video.getUserRating());
        }else {
            holder.ratingBar.setVisibility(View.INVISIBLE);
        }

        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ignore programmatic changes made while rebinding a recycled holder
                if (!fromUser) {
                    return;
                }
                if(checkLogin()) {
                    String userId = prefs.getString("userId", "");
                    if (!userId.equals("")) {
                        // Posts to "/SubmitRating". The star value is truncated to an int, so 3.5
                        // is sent as "3". When userId is empty, nothing is sent and no message is
                        // shown.
                        String path = activity.getResources().getString(R.string.api_main_url) + activity.getResources().getString(R.string.api_value_url) + "/SubmitRating";
                        if (NetworkDetails.isNetworkAvailable(activity)) {
                            new PostMyData().execute(path, ""+(int) holder.ratingBar.getRating(), video.getTopicid().toString(), userId);
                        }else{
                            Toast.makeText(activity, activity.getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    // When the user is not logged in, they are sent to the welcome screen instead
                    // of rating.
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        holder.mImageOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the flags as they stand at click time, so the menu reflects any toggle
                // made since the last bind.
                Watchlist(holder.mImageOverflow, video.getTopicid().toString(), video.isAddedtoWatchList(), video.isDownloaded(), listPosition);
            }
        });
    }

    /**
     * Shows exactly one item from each pair: add or remove, and download or downloaded. The pair
     * chosen also fixes the request mode and the new local flag. For example, addedtoWatchList
     * true gives type "remove" and setValue false.
     */
    private void Watchlist(ImageView imageOverflow, final String videoId, boolean addedtoWatchList, boolean downloaded, final int position) {

        final String type;
        final boolean setValue, setValDonwload;

        PopupMenu popup = new PopupMenu(activity, imageOverflow);
        popup.getMenuInflater().inflate(R.menu.watchlist_menu, popup.getMenu());

        if(addedtoWatchList) {
            type = "remove";
            popup.getMenu().findItem(R.id.add_watchlist).setVisible(false);
            setValue =  false;
        }else{
            type = "add";
            popup.getMenu().findItem(R.id.remove_watchlist).setVisible(false);
            setValue =  true;
        }

        if(downloaded) {
            popup.getMenu().findItem(R.id.download).setVisible(false);
            setValDonwload = false;
        }else{
            popup.getMenu().findItem(R.id.downloaded).setVisible(false);
            setValDonwload = true;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_watchlist:
                    case R.id.remove_watchlist:
                        // A watchlist change is refused while the offline file for this video
                        // exists on disk.
                        String videopath = FileDownloader.offlineVideoPath(activity, videoId);
                        File file = new File(videopath);
                        if(!file.exists()) {
                            if(checkLogin()) {
                                String userId = prefs.getString("userId", "");
                                if (!userId.equals("")) {
                                    if(NetworkDetails.isNetworkAvailable(activity)) {
                                        // The query carries userid, videoid and mode, appended
                                        // without encoding; for example
                                        // ".../addtowatchlist?userid=7&videoid=42&mode=add".
                                        String path = activity.getResources().getString(R.string.api_main_url) + activity.getResources().getString(R.string.api_value_url) + "/addtowatchlist?userid=" + userId + "&videoid=" + videoId + "&mode="+type;
                                        new WatchlistAsyn().execute(path, type);
                                        // The flag is flipped and the list redrawn at once, before
                                        // the server answers. WatchlistAsyn only reports the
                                        // result in a toast and does not undo the change.
                                        videoList.get(position).setAddedtoWatchList(setValue);
                                        notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(activity, activity.getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }else{
                                Intent intent = new Intent(activity, WelcomeActivity.class);
                                activity.startActivity(intent);
                            }
                        }else{
                            Toast.makeText(activity, "File already Downloaded...", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    case R.id.download:
                        if(checkLogin()) {
                            String userId = prefs.getString("userId", "");
                            if(!userId.equals("")){
                                // Downloads start only when CheckWifiOnly passes; otherwise the
                                // user is asked to turn on Wi-Fi.
                                if(NetworkDetails.CheckWifiOnly(activity)) {

                                    // local_data is a snapshot that this download's
                                    // DownloadVideoAsyn.onPostExecute stores in the local database;
                                    // each download carries its own.
                                    final VideosData local_data = new VideosData();
                                    // A missing compMap key makes get return null, and toString
                                    // then throws, ending the click handler.
                                    local_data.setCompId(compMap.get("compId").toString());
                                    local_data.setCompName(compMap.get("compName").toString());
                                    local_data.setCompDesc(compMap.get("compDesc").toString());
                                    local_data.setCompCat(compMap.get("compCat").toString());
                                    local_data.setCompBackImg(compMap.get("compBackImg").toString());
                                    local_data.setTopicid(videoList.get(position).getTopicid().toString());
                                    local_data.setTopicName(videoList.get(position).getTopicName().toString());
                                    local_data.setViewCount(videoList.get(position).getViewCount().toString());
                                    local_data.setDescription(videoList.get(position).getDescription().toString());
                                    local_data.setThumbnail(videoList.get(position).getThumbnail().toString());
                                    local_data.setURL(videoList.get(position).getURL().toString());
                                    local_data.setOfflineUrl(videoList.get(position).getOfflineUrl().toString());
                                    // The task is created and started from a runnable on
                                    // AsyncTask's shared executor rather than directly on the UI
                                    // thread.
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            new DownloadVideoAsyn(local_data).execute(videoList.get(position).getOfflineUrl().toString(), videoList.get(position).getTopicid().toString());
                                        }
                                    });
                                    // The row is marked downloaded as soon as the download is
                                    // queued. A later failure only shows a toast and leaves the
                                    // flag set.
                                    videoList.get(position).setDownloaded(setValDonwload);
                                    notifyDataSetChanged();
                                }else{
                                       Toast.makeText(activity, "Please turn on the Wifi", Toast.LENGTH_LONG).show();
                                }
                            }
                        }else{
                            Intent intent = new Intent(activity, WelcomeActivity.class);
                            activity.startActivity(intent);
                        }
                        return true;
                    // "Downloaded" is only an indicator, so it consumes the click and does
                    // nothing.
                    case R.id.downloaded:
                        return true;
                    case R.id.share:
                        // Sends a plain-text YouTube short link, built from the video's URL field,
                        // to any app that accepts text.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/"+videoList.get(position).getURL().toString());
                        activity.startActivity(sendIntent);
                        return true;
                    // Unknown items are still reported as handled, so the menu closes.
                    default:
                        return true;
                }
            }
        });
        popup.show();
    }

    /**
     * Returns true only when "isLogin" is stored and set to true; a missing key counts as logged
     * out.
     */
    private Boolean checkLogin() {
        if(prefs.contains("isLogin")) {
            if (prefs.getBoolean("isLogin", false)) {
                return  true;
            }else{
                return  false;
            }
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Checks only the storage-write permission that DownloadManager needs to write to the public
     * folder.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When a rationale is due, the user only gets a toast and no request is made. Otherwise the
     * system dialog is shown with PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }

    /**
     * Only logs the outcome and does not retry. A download blocked by the permission check has to
     * be started again after the user grants it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }

                break;
        }
    }

    /**
     * Caches the card's views and makes the whole card clickable for selection and playback.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        TextView tv_views_count,tv_rating_count,rating_count_star,tv_description,video_id_tv,video_name_tv;
        CardView cv;
        Button tv_play;
        RatingBar ratingBar;
        ImageView mImageOverflow;

        public CardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            cv = (CardView)itemView.findViewById(R.id.cd1);
            tv_views_count = (TextView)itemView.findViewById(R.id.tv_views_count);
            tv_rating_count = (TextView)itemView.findViewById(R.id.tv_rating_count);
            rating_count_star = (TextView)itemView.findViewById(R.id.rating_count_star);
            tv_description = (TextView)itemView.findViewById(R.id.tv_description);
            video_id_tv = (TextView)itemView.findViewById(R.id.video_id_tv);
            video_name_tv = (TextView)itemView.findViewById(R.id.video_name_tv);
            ratingBar = (RatingBar)itemView.findViewById(R.id.ratingBar);
            mImageOverflow = (ImageView)itemView.findViewById(R.id.image_overflow);

            // The star glyph in rating_count_star is drawn with the icon font loaded from assets;
            // the font is loaded once per holder.
            Typeface font1 = Typeface.createFromAsset(activity.getAssets(),"fontawesome-webfont.ttf");
            rating_count_star.setTypeface(font1);


        }

        /**
         * Rebinds the old and new selected rows so both backgrounds update, then plays the new
         * position. For example, with selection at 2, a tap on row 5 rebinds rows 2 and 5.
         */
        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the row is being removed or laid out, so the tap is
            // dropped.
            if(getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            notifyItemChanged(selected_position);
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);

            if(activity instanceof VideosActivity) {
                ((VideosActivity) activity).PlayVideowithClick(selected_position);
            }

        }
        
    }



    /**
     * Picks a stream from the extracted formats and, if storage permission is already granted,
     * downloads it under the topic's folder.
     */
    private void getYoutubeDownloadUrl(String youtubeLink, final String topicId){
        new YouTubeExtractor(activity) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // A null map means extraction failed, so nothing is downloaded and no message is
                // shown.
                if (ytFiles == null) {
                   return;
                }

                YtFile ytFile = null;
                String validDownloadUrl;
                String yt_ext;
                String resolution = "" ;
                // Stops at the first 360p stream in key order. If no stream is 360p, the last one
                // iterated is used.
                for (int i = 0; i < ytFiles.size(); i++) {
                    ytFile = ytFiles.get(ytFiles.keyAt(i));
                    // A height of -1 marks an audio-only format, which is labelled by bitrate
                    // instead.
                    if (ytFile.getFormat().getHeight() == -1) {
                        resolution = "Audio " + ytFile.getFormat().getAudioBitrate() + " kbit/s";
                    }else{
                        resolution = ytFile.getFormat().getHeight() + "p";
                    }
                    if(resolution.equals("360p")){
                        break;
                    }
                }

                validDownloadUrl = ytFile.getUrl();
                yt_ext = ytFile.getFormat().getExt();

                String videoTitle = videoMeta.getTitle();
                String videoFileName;
                // Titles longer than 55 characters are cut before the extension is added; a
                // 70-character title keeps its first 55 characters plus the extension.
                if (videoTitle.length() > 55) {
                    videoFileName = videoTitle.substring(0, 55) + "." + yt_ext;
                } else {
                    videoFileName = videoTitle + "." + yt_ext;
                }
                // Removes characters that are not allowed in file names: backslash, angle
                // brackets, quote, pipe, asterisk, question mark, percent, colon, hash and slash.
                videoFileName = videoFileName.replaceAll("[\\\\><\"|*?%:#/]", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        downloadFromUrl(validDownloadUrl, videoTitle, videoFileName,topicId);
                    } else {
                       requestPermission();
                    }
                }
            }
        }.extract(youtubeLink, true, false);
    }

    /**
     * Saves the file as topicId plus the video extension, inside the videoPath plus topicId
     * folder. A receiver registered on the activity waits for completion and then starts
     * encryption.
     */
    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName, final String topicId) {
        Uri uri = Uri.parse(youtubeDlUrl);
        final DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(downloadTitle);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir(activity.getResources().getString(R.string.videoPath)+topicId, topicId+activity.getResources().getString(R.string.videoExtension)); // Download to public folder
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = manager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so the query below is
                // filtered to this request's id.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = manager.query(query);

                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (c.moveToFirst()) {
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            context.unregisterReceiver(this);

                            // Rebuilds the destination chosen above as a full path, so that
                            // encryption works on the file that was just written.
                            final String urlEncrypt = activity.getResources().getString(R.string.full_videoPath) + activity.getResources().getString(R.string.videoPath)
                                    + topicId +"//"+ topicId + activity.getResources().getString(R.string.videoExtension);
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new EncryptVideoAsyn().execute(urlEncrypt, topicId);
                                }
                            });

                        }
                    } else {
                        // No row for the id means the download was removed, so the receiver
                        // unregisters and reports failure.
                        context.unregisterReceiver(this);
                        Toast.makeText(context, "File downloading failed", Toast.LENGTH_SHORT).show();
                    }
                    c.close();
                }
            }
        };

        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * args[0] is the offline URL fragment and args[1] is the topic id. The fetched address is
     * video_url plus args[0] plus videoEncryptExtension. Any exception turns the result into the
     * generic error string.
     */
    private class DownloadVideoAsyn extends AsyncTask<String, String, String> {
        String response_data;
        String video_topicId;
        /**
         * A snapshot taken when the menu was clicked, so a later change to videoList does not
         * alter what gets stored.
         */
        private final VideosData local_data;

        DownloadVideoAsyn(VideosData local_data) {
            this.local_data = local_data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                video_topicId = args[1].toString();

                response_data = FileDownloader.downloadVideoFile(activity, activity.getResources().getString(R.string.video_url)+args[0]
                        +activity.getResources().getString(R.string.videoEncryptExtension),args[1]);
            } catch (Exception ex) {
                response_data = activity.getString(R.string.error_generic);
            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a "success" result, in any case, stores the snapshot in the local database and
            // reports the download with status=true; any other result shows a toast.
            if (result.equalsIgnoreCase("success")) {
                String userId = prefs.getString("userId", "");
                String path = activity.getResources().getString(R.string.api_main_url) + activity.getResources().getString(R.string.api_value_url) + "/addtodownload?userid=" + userId + "&videoid=" + video_topicId + "&status=true";
                dbHandler = new DBHandler(activity);
                dbHandler.InsertVideoTable(local_data);
                new DownloadAsyn().execute(path);
            } else {
                Toast.makeText(activity, "Download Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * params[0] is the plain file path, params[1] is the topic id. It encrypts the file, removes
     * the plain copy and reports the download to the server; a failed encryption keeps the plain
     * copy and reports nothing.
     */
    private class EncryptVideoAsyn extends AsyncTask<String, Void, String> {
        String filePath;
        EncryptDecryptAlgo encrypt;
        String video_topicId = null;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Any of the four caught exceptions returns null before the delete and the report, so
            // the plain file is kept.
            encrypt = new EncryptDecryptAlgo();
            filePath = params[0];  /* path of original file to be encrypted */
            video_topicId = params[1];
            try {
                encrypt.encryptfile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                return null;
            }
            /* Delete Video */
            DeleteFileAfterEncrypt(filePath);
            String userId = prefs.getString("userId", "");
            String path = activity.getResources().getString(R.string.api_main_url) + activity.getResources().getString(R.string.api_value_url) + "/addtodownload?userid=" + userId + "&videoid=" + video_topicId + "&status=true";
            // The report is sent from this background thread, and its response is not checked.
            new DownloadAsyn().execute(path);
            return filePath;
        }

        @Override
        protected void onPostExecute(String response) {

        }
    }


    /**
     * Deletes the plain file only if it exists; the result of delete is ignored.
     */
    private void DeleteFileAfterEncrypt(String inputfilePath) {
        File file = new File(inputfilePath);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * args[0] is the complete request URL and args[1] is the mode ("add" or "remove"), used for
     * the message. The form body is empty because all parameters travel in the query string.
     */
    private class WatchlistAsyn extends AsyncTask<String, Void, String> {
        String response_data;
        String mode;
        /**
         * Created together with the task; it is shown in onPreExecute and dismissed in
         * onPostExecute, so each task needs a new instance.
         */
        private ProgressDialog pd = new ProgressDialog(activity);

        @Override
        protected String doInBackground(String... args) {
            mode = args[1];
            try {
                List<NameValuePair> data = new ArrayList<NameValuePair>(); // For POST.

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(args[0]);
                post.setEntity(new UrlEncodedFormEntity(data));
                HttpResponse response = client.execute(post);
                response_data = EntityUtils.toString(response.getEntity());

            } catch (Exception ex) {
                response_data = activity.getString(R.string.error_generic);
            }
            return response_data;
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            String msg = "";
            // The message follows the mode that was sent: "add" or "remove".
            String done = mode.equals("remove") ? "removed from" : "added to";
            // Accepts the reply as a bare word or as a quoted JSON string, in any case; for
            // example, a body of "\"SUCCESS\"" also matches.
            if (result.equalsIgnoreCase("success") || result.equalsIgnoreCase("\"success\"") || result.equalsIgnoreCase("\"Success\"")) {
                msg = "Video " + done + " Watchilist successfully";
            } else {
                msg = "Video not " + done + " Watchilist. Please check the internet connection";
            }
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the download report; the server response is read but not used.
     */
    private class DownloadAsyn extends AsyncTask<String, Void, String> {
        String response_data;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> data = new ArrayList<NameValuePair>(); // For POST.

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(args[0]);
                post.setEntity(new UrlEncodedFormEntity(data));
                HttpResponse response = client.execute(post);
                response_data = EntityUtils.toString(response.getEntity());

            } catch (Exception ex) {
                response_data = activity.getString(R.string.error_generic);
            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * params holds the path, rating, topic id and user id. These are sent as the form fields Rate,
     * TopicId and UserId. On an exception, response_data stays null.
     */
    class PostMyData extends AsyncTask<String, Void, String> {
        String response_data;
        @Override
        protected String doInBackground(String... params) {

            try{
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Rate", params[1]));
                nameValuePairs.add(new BasicNameValuePair("TopicId", params[2]));
                nameValuePairs.add(new BasicNameValuePair("UserId", params[3]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                response_data = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The thank-you toast appears whatever the response, even when the request failed and
            // the result is null.
            Toast.makeText(activity,"Thank you for Rating", Toast.LENGTH_LONG).show();
        }
    }
}
