/*
 * Lists the competencies of one learning module fetched from the server, and reports how long a
 * logged-in user used the app. onCreate reads the module id, title, banner and isDashboard from
 * the intent. It then calls getDataCompetency, which checks the network and starts PrefetchData.
 * PrefetchData's onPostExecute parses the JSON into CompetencyData rows for the RecyclerView,
 * records the first competency and sets canGo. onResume and onStop share the application object
 * appState: onResume stores a start time, and onStop sends the app duration to the server and
 * resets the stored value on success. Both lifecycle steps run only while checkLogin returns true.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.CompetencyAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.CompetencyData;
import com.obrevik.digitalsakshar.network.NetworkDetails;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class CompetencyActivity extends Activity {

    private RecyclerView compRecycleView;
    private TextView title_tv,empty_view,play_video_tv;
    private Button back_btn,m_try_again_btn;
    private ArrayList<CompetencyData> dataList;
    /**
     * firstCompId and firstCompName hold the first competency of the last parsed response, and the
     * play-video row opens that competency.
     */
    private String moduleId,module_banner_img,firstCompName,firstCompId;
    private ImageView banner_img;
    private RelativeLayout play_video_rl,m_try_again_rl;
    /**
     * canGo is false until a fetch has parsed and an adapter is set; isDashboard comes from the
     * intent and defaults to false.
     */
    private Boolean isDashboard,canGo = false;
    private LinearLayout m_layout;
    private SharedPreferences prefs;
    /**
     * appState is assigned in onResume only when the user is logged in, and onStop reads it only
     * under the same check, so the two stay paired.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();
        // prefs is set in onCreate, which always runs before onResume, so checkLogin can read it
        // here.
        if(checkLogin()){
            appState = ((DigitalSakshar) getApplicationContext());
            long start = System.currentTimeMillis();
            appState.setStartTime(start);
        }
    }

    @Override
    protected void onStop() {
        if(checkLogin()){
            String userId = prefs.getString("userId","");
            // An empty user id skips the report, since the URL would then carry no user.
            if(!userId.isEmpty()  && Utility.isApplicationSentToBackground(CompetencyActivity.this)){
                String duration = appState.GetAppDuration();
                // The duration is appended to the query string exactly as GetAppDuration returns
                // it, with no encoding.
                String url = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url) +"/appduration?userid="+userId+"&duration="+duration;
                PostDuration(url);
            }
        }

        super.onStop();
    }

    private void PostDuration(String url){
        new AppDurationAysn(this).execute(url);
    }

    private Boolean checkLogin(){
        // This returns true only when the isLogin key exists and is true; a missing key and a
        // false value both give false.
        if(prefs.contains("isLogin")){
            if(prefs.getBoolean("isLogin",false) == true){
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competency);

        play_video_rl = (RelativeLayout)findViewById(R.id.play_video_rl);
        compRecycleView = (RecyclerView)findViewById(R.id.recycleview_comp);
        back_btn = (Button)findViewById(R.id.back_btn);
        title_tv = (TextView)findViewById(R.id.title_tv);
        empty_view = (TextView)findViewById(R.id.empty_view);
        play_video_tv = (TextView)findViewById(R.id.play_video_tv);
        banner_img = (ImageView)findViewById(R.id.banner_img);
        m_try_again_rl = (RelativeLayout) findViewById(R.id.try_again_rl_competency);
        m_layout = (LinearLayout)findViewById(R.id.layout_competency);
        m_try_again_btn = (Button) findViewById(R.id.try_again_btn_competency);

        // Every lifecycle method that calls checkLogin needs prefs, and onCreate runs before them,
        // so later callbacks can rely on it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(),  "fontawesome-webfont.ttf");
        back_btn.setTypeface(fontAwesomeFont);
        play_video_tv.setTypeface(fontAwesomeFont);

        dataList = new ArrayList<>();
        LinearLayoutManager competncyLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        competncyLayoutManager.setStackFromEnd(false);
        compRecycleView.setLayoutManager(competncyLayoutManager);

        Intent i = getIntent();
        moduleId = i.getStringExtra("moduleId");
        String moduleTitle = i.getStringExtra("moduleTitle");
        module_banner_img = i.getStringExtra("banner_img");
        // isDashboard is copied into every row. When it is true, the play-video row does nothing
        // even after the data loads.
        isDashboard = i.getBooleanExtra("isDashboard",false);

        // The banner path from the intent is appended to a base URL, so a missing extra still
        // builds a request that ends in "null".
        Picasso.with(this).load(getResources().getString(R.string.api_module_back_image_url)+module_banner_img).into(banner_img);
        title_tv.setText(moduleTitle);

        // The try-again button calls this method again; that button is visible only after a fetch
        // found no network.
        getDataCompetency();
         m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataCompetency();
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        play_video_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens VideosActivity for the first competency only after a successful
                // fetch, and only when the screen was not opened from the dashboard. After a
                // failed fetch it shows the coming-soon toast instead.
                if(canGo){
                    if(!isDashboard){
                        Intent i = new Intent(CompetencyActivity.this, VideosActivity.class);
                        i.putExtra("compId",firstCompId);
                        i.putExtra("compTitle",firstCompName);
                        startActivity(i);
                    }
                }
                else{
                    Toast.makeText(CompetencyActivity.this, getResources().getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getDataCompetency() {
        String allCompetencyUrl = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/Competency/"+moduleId;
        // Without a network the list is hidden, the try-again panel is shown, and no request is
        // made.
        if(NetworkDetails.isNetworkAvailable(CompetencyActivity.this)){
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new PrefetchData().execute(allCompetencyUrl);
        }
        else{
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
    }

    private class PrefetchData extends AsyncTask<String, String, String>{
        /**
         * The dialog is created when the task is constructed on the main thread, bound to this
         * activity.
         */
        private ProgressDialog pd = new ProgressDialog(CompetencyActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            // The dialog is non-cancelable, so the user waits until onPostExecute dismisses it.
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Lines are joined without newline separators, which JSON parsing does not need.
            StringBuilder responseStrBuilder = new StringBuilder();
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(URI.create(strings[0]));
                HttpResponse response = httpclient.execute(request);

                BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while((line = in.readLine()) != null) {
                    responseStrBuilder.append(line);
                }

            } catch (Exception e) {
                // Any failure, whether a bad URL, a network error or a read error, becomes text
                // that starts with "error" followed by the exception, and onPostExecute detects
                // it.
                responseStrBuilder.append("error"+e);
            }
            return responseStrBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            canGo =false;
            try{
                // A body that contains "error" anywhere, or an empty body, goes to the empty view
                // instead of the list.
                if(!s.contains("error") && ! s.isEmpty() &&  !s.equals(null)) {
                    JSONObject jsonObject = new JSONObject(s);
                    // If "competency" is missing, optJSONArray gives null and the loop throws. The
                    // catch below only prints the exception, canGo stays false and the empty view
                    // is not shown.
                    JSONArray mJsonArray = jsonObject.optJSONArray("competency");
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        JSONObject json_data = mJsonArray.getJSONObject(i);
                        CompetencyData competencyData = new CompetencyData();
                        // Serial numbers start at 1, so the third item gets 3.
                        competencyData.setSr_no(i + 1);
                        competencyData.setCompId(json_data.optString("compId").toString());
                        competencyData.setCompName(json_data.optString("compName").toString());
                        competencyData.setCompDesc(json_data.optString("description").toString());
                        competencyData.setCompImg(json_data.optString("compImg").toString());
                        competencyData.setVideocount(json_data.optString("videocount").toString());
                        competencyData.setPdfcount(json_data.optString("pdfcount").toString());
                        competencyData.setMCQcount(json_data.optString("MCQcount").toString());
                        competencyData.setDashboard(isDashboard);
                        dataList.add(competencyData);
                        // The first competency is the target of the "play video" shortcut
                        if(i == 0) {
                            firstCompId = json_data.optString("compId").toString();
                            firstCompName = json_data.optString("compName").toString();
                        }
                    }

                    CompetencyAdapter competencyAdapter = new CompetencyAdapter(CompetencyActivity.this, dataList);
                    compRecycleView.setAdapter(competencyAdapter);

                    // canGo is set last, so it is true only when every row parsed and the adapter
                    // is attached.
                    canGo =true;
                }
                else {
                    empty_view.setVisibility(View.VISIBLE);
                    compRecycleView.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
