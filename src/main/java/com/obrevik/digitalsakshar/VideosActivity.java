/*
 * Lists the videos of one component and plays the chosen one in an embedded YouTube player.
 * onCreate reads the compId extra and any pending video saved under "videoURL", then getDataVideo
 * fetches the list with PrefetchData. Its onPostExecute parses the JSON into VideosData rows,
 * picks the start video into Config.YOUTUBE_VIDEO_CODE, builds the adapter and only then
 * initializes the player, whose success callback loads that code. PlayVideowithClick switches
 * videos later, and postVideoDuration reports each played topic for a logged-in user. onResume and
 * onStop time the session the same way as the other activities, guarded by the stored login flag.
 */
package com.obrevik.digitalsakshar;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obrevik.digitalsakshar.adapter.VideoAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Config;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.VideosData;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the initialization listener passed to both initialize calls, so player
 * setup results arrive in onInitializationSuccess and onInitializationFailure below.
 */
public class VideosActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult compares against it to retry player
     * setup.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * The same key is used by PlayVideo and by the retry in onActivityResult.
     */
    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private RecyclerView videosRecycleView;
    private ArrayList<VideosData> dataList;
    private YouTubePlayerView youTubeView;
    private YouTubePlayer player;
    private TextView empty_view;
    private RelativeLayout m_try_again_rl;
    private LinearLayout m_layout;
    private Button m_try_again_btn, back_btn,tv_play_click;
    private VideoView videoView;
    private ImageView banner_img;
    /**
     * queryString holds the compId extra used in the list URL; watchlist_video_url holds the pending
     * video value read from prefs, with any query part cut off later.
     */
    private String queryString,watchlist_video_url = "";
    private SharedPreferences prefs;
    private Boolean canGo;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private DigitalSakshar appState;
    /**
     * Index of the row to mark as selected, passed to the adapter; it stays 0 unless the pending
     * video is found in the list.
     */
    private int selectedPosition = 0;
    /**
     * Filled in getDataVideo; postVideoDuration sends nothing while it is empty.
     */
    private String chk_userId = "";

    @Override
    protected void onResume() {
        super.onResume();
        // appState is assigned only here and only when logged in; onStop reads it under the same
        // check.
        if (checkLogin()) {
            appState = ((DigitalSakshar) this.getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()) {
            String userId = prefs.getString("userId", "");
            if (!userId.equals("") && Utility.isApplicationSentToBackground(this)) {
                String duration = appState.GetAppDuration();
                PostDuration(getResources().getString(R.string.api_main_url) + "" + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userId + "&duration=" + duration);
            }
        }
        super.onStop();
    }

    private void PostDuration(String duratioAPIUrl) {
        new AppDurationAysn(this).execute(duratioAPIUrl);

    }

    /**
     * True only when "isLogin" exists and is true; a missing key counts as logged out.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            if (prefs.getBoolean("isLogin", false)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videos);

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        videosRecycleView = (RecyclerView) findViewById(R.id.recycleview_videos);
        empty_view = (TextView) findViewById(R.id.empty_view);
        m_try_again_rl = (RelativeLayout) findViewById(R.id.try_again_rl_video);
        m_layout = (LinearLayout) findViewById(R.id.layout_video);
        m_try_again_btn = (Button) findViewById(R.id.try_again_btn_video);

        dataList = new ArrayList<>();

        // Asked on every creation; permission answers come through a separate callback, not
        // onActivityResult, even though both request codes are 1.
        ActivityCompat.requestPermissions(VideosActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(VideosActivity.this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);
        videosRecycleView.setLayoutManager(layoutManager);

        // prefs must be set here, before getDataVideo and onResume read it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        queryString = getIntent().getStringExtra("compId");

        // The pending video is cleared as soon as it is read, so it applies to one opening only;
        // it is cleared again after a successful load.
        if (prefs.contains("videoURL")) {
            watchlist_video_url = prefs.getString("videoURL", "");
            ClearWhislistCurrentVideo();
        }

        getDataVideo();

        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataVideo();
            }
        });
    }

    /**
     * Shows the content layout and starts the fetch when a network exists, otherwise shows the
     * retry panel whose button calls this method again.
     */
    private void getDataVideo() {
        if (NetworkDetails.isNetworkAvailable(VideosActivity.this)) {
            String videosUrl = "";
            chk_userId = prefs.getString("userId", "");

            if (!chk_userId.equals("")) {
                // For compId 12 and user id 5 this gives the base URL plus "/Videos/12?userid=5";
                // without a stored user the userid query is left out.
                videosUrl = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/Videos/" + queryString + "?userid=" + chk_userId;
            } else {
                videosUrl = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/Videos/" + queryString;
            }
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            PrefetchData pf = new PrefetchData();
            pf.execute(videosUrl);
        } else {
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
    }

    public void ClearWhislistCurrentVideo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("videoURL", "");
        editor.commit();
    }

    /**
     * Stores the chosen code first, so if the player is not ready yet the code is still used when
     * initialization succeeds; the topic duration is reported only when a player exists.
     */
    public void PlayVideowithClick(int position) {

        Config.YOUTUBE_VIDEO_CODE = this.dataList.get(position).getURL();
        if (player != null) {
            player.loadVideo(Config.YOUTUBE_VIDEO_CODE);
            postVideoDuration(position);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A recoverable error shows the library's dialog, whose result returns through
        // onActivityResult with RECOVERY_DIALOG_REQUEST; other errors only show a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        // The instance is always stored; on a restored player nothing is reloaded, otherwise the
        // code chosen before PlayVideo starts playing at once.
        this.player = player;
        if (!wasRestored) {
            player.loadVideo(Config.YOUTUBE_VIDEO_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Any result from the recovery dialog, accepted or cancelled, triggers another
            // initialization attempt.
            getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
        }
    }

    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_player_view);
    }

    /**
     * Registered on every successful initialization; its callbacks take no action.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean arg0) {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onSeekTo(int arg0) {
        }

        @Override
        public void onStopped() {
        }

    };

    /**
     * Also registered on initialization; none of its callbacks act on state changes.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason arg0) {
        }

        @Override
        public void onLoaded(String arg0) {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onVideoStarted() {
        }

    };

    /**
     * Must run after Config.YOUTUBE_VIDEO_CODE is set, since onInitializationSuccess loads
     * whatever code it holds at that moment.
     */
    private void PlayVideo() {
        youTubeView.initialize(DEVELOPER_KEY, this);
    }

    /**
     * Fetches the video list with a GET while a non-cancellable progress dialog is shown, then
     * fills dataList and starts the player on the UI thread.
     */
    private class PrefetchData extends AsyncTask<String, String, String> {
        private ProgressDialog pd = new ProgressDialog(VideosActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            // Lines are joined without separators; the JSON parser does not need them.
            StringBuilder sb = new StringBuilder();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                get.setURI(URI.create(params[0]));
                HttpResponse response = client.execute(get);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String readData;
                while ((readData = bufferedReader.readLine()) != null) {
                    sb.append(readData);
                }
            } catch (Exception e) {
                // On any failure the text error plus the exception is returned instead of a body,
                // which onPostExecute detects.
                sb.append("error" + e);
            }
            return sb.toString();
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            canGo = false;
            try {
                // A reply that is empty or contains the text error shows the empty view and hides
                // the list and the player.
                if (!result.contains("error") && !result.isEmpty() && !result.equals(null)) {
                    JSONObject data = new JSONObject(result);
                    Map<String, String> dataMap = new HashMap<>();
                    // Component fields are copied into a map for the adapter; optString gives ""
                    // for any missing key.
                    dataMap.put("compId", data.optString("CompId").toString());
                    dataMap.put("compName", data.optString("compName").toString());
                    dataMap.put("compDesc", data.optString("CompDesc").toString());
                    dataMap.put("compCat", data.optString("Category").toString());
                    dataMap.put("compBackImg", data.optString("Comp_backImg").toString());
                    dataMap.put("url", data.optString("Url").toString());

                    // If VideoDetails is absent, optJSONArray returns null and the loop throws;
                    // the catch only prints the trace and no adapter is set.
                    JSONArray mainArray = data.optJSONArray("VideoDetails");
                    JSONObject jsonobject;
                    for (int i = 0; i < mainArray.length(); i++) {
                        jsonobject = mainArray.getJSONObject(i);
                        VideosData d = new VideosData();
                        // Serial numbers start at 1, so the third video gets 3.
                        d.setSr_no(i + 1);
                        d.setTopicid(jsonobject.optString("Topicid").toString());
                        d.setTopicName(jsonobject.optString("TopicName").toString());
                        d.setAddedtoWatchList(jsonobject.optBoolean("IsAddedtoWatchList"));
                        d.setDownloaded(jsonobject.optBoolean("isDownloaded"));
                        // Only the part before the first "?" is kept, so "abc?t=30" is stored as
                        // "abc"; that bare code is what the player loads.
                        d.setURL(jsonobject.optString("URL").toString().split("\\?")[0]);
                        d.setOfflineUrl(jsonobject.optString("OfflineUrl"));
                        d.setRate(jsonobject.optDouble("Rate"));
                        d.setThumbnail(jsonobject.optString("Thumbnail"));
                        d.setUserRating(jsonobject.optDouble("userRating"));
                        d.setViewCount(jsonobject.optString("ViewCount"));
                        d.setDescription(jsonobject.optString("description"));
                        dataList.add(d);
                    }

                    canGo = true;
                    ClearWhislistCurrentVideo();
                    // The pending value is cut at "?" the same way and matched against each row's
                    // stored code; the first match sets selectedPosition.
                    if (!(watchlist_video_url.length() < 1 || watchlist_video_url.equals("") || watchlist_video_url.equals(null))) {
                        int len = dataList.size();
                        String[] arr = watchlist_video_url.split("\\?");
                        for (int i = 0; i < len; i++) {
                            if (dataList.get(i).getURL().toString().equals(arr[0].toString())) {
                                selectedPosition = i;
                                break;
                            }
                        }
                        // The pending code is played even when no row matched, in which case
                        // selectedPosition stays 0.
                        Config.YOUTUBE_VIDEO_CODE = arr[0];
                    } else {
                        // An empty VideoDetails array makes get(0) throw, so nothing plays and no
                        // adapter is set.
                        Config.YOUTUBE_VIDEO_CODE = dataList.get(0).getURL();
                    }


                    // The adapter gets the current player field, which is set later by
                    // onInitializationSuccess, after PlayVideo below.
                    VideoAdapter videoAdapter = new VideoAdapter(VideosActivity.this, dataList, player, selectedPosition, dataMap);
                    videosRecycleView.setAdapter(videoAdapter);
                    PlayVideo();
                    // Reports the view of the row that is played right after loading.
                    postVideoDuration(selectedPosition);
                } else {
                    empty_view.setVisibility(View.VISIBLE);
                    videosRecycleView.setVisibility(View.GONE);
                    youTubeView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes items[0].statistics.viewCount from a JSON reply; any missing part leaves the
         * result "0".
         */
        private String parseViewsCount(String jSONData) {
            String viewCount = "0";
            try {
                JSONObject root = new JSONObject(jSONData);
                JSONArray items = root.optJSONArray("items");
                JSONObject firstItem = items.getJSONObject(0);
                JSONObject statistics = firstItem.getJSONObject("statistics");
                viewCount = statistics.optString("viewCount").toString();
            } catch (Exception e) {

            }
            return viewCount;
        }

    }

    /**
     * Sends nothing without a network or a stored user id; for topic 7 the URL ends with
     * "/ResourceDuration?userid=" plus the user id and "&topicid=7".
     */
    private void postVideoDuration(int position) {
        if (NetworkDetails.isNetworkAvailable(VideosActivity.this) && !chk_userId.equals("")) {
            String URL = "";
            String topicid = dataList.get(position).getTopicid().toString();
            URL = getResources().getString(R.string.api_main_url) + "" + getResources().getString(R.string.api_value_url) + "/ResourceDuration?userid=" + chk_userId + "&topicid=" + topicid;
            new VideoDurationAysn().execute(URL);
        }
    }

    /**
     * Posts to the given URL with an empty form body; the topic and user travel in the query
     * string.
     */
    public class VideoDurationAysn extends AsyncTask<String, String, String> {
        String response_data;

        @Override
        protected String doInBackground(String... params) {
            try {
                ArrayList<NameValuePair> dataToSend = new ArrayList<>();

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPostRequest = new HttpPost(params[0]);
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(dataToSend);
                httpPostRequest.setEntity(urlEncodedFormEntity);
                HttpResponse response = httpClient.execute(httpPostRequest);
                response_data = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                // Failures return this message instead of a server reply.
                response_data = "Something went wrong. Please try later.";
            }
            return response_data;
        }

        /**
         * The reply is not used.
         */
        protected void onPostExecute(String result) {

        }

    }

    /**
     * Same GET and line-joining scheme as PrefetchData, returning the text error plus the
     * exception when the request fails.
     */
    private class getVideoViewCountAsyn extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                get.setURI(URI.create(params[0]));
                HttpResponse response = client.execute(get);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String readData;
                while ((readData = bufferedReader.readLine()) != null) {
                    sb.append(readData);
                }
            } catch (Exception e) {
                sb.append("error" + e);
            }
            return sb.toString();
        }

        protected void onPostExecute(String result) {
        }
    }
}
