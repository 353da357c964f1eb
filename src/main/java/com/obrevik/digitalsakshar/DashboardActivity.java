/*
 * Shows the signed-in user's dashboard: name, profile picture, app time, course and achievement
 * counts, an animated profile-completion bar, and up to three courses and three achievements, with
 * buttons that open the fuller lists. onCreate reads the preferences, binds the views and calls
 * getDataDashboard, which either starts FetchDashboardData or shows the retry panel when offline.
 * The task's onPostExecute fills the views and the shared dataList and achievementList, which the
 * list adapters and the course click handler read. Separately, onResume stamps a start time on the
 * application object, and onStop sends the accumulated usage time to the server when the app
 * leaves the foreground.
 */
package com.obrevik.digitalsakshar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.AchievementsData;
import com.obrevik.digitalsakshar.model.DashboardData;
import com.obrevik.digitalsakshar.network.NetworkDetails;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    private TextView m_name_tv,m_numOfCourses_tv,m_empty_course_tv,m_empty_achieve_tv,m_numOfAchievements_tv,m_appTime_tv,m_profile_percent_tv;
    private ProgressBar m_profile_progress;
    private RelativeLayout m_layout,m_try_again_rl;
    private TextView m_course_btn,m_achieve_btn;
    private CircleImageView m_profile_pic;
    private ListView m_course_lv,m_achieve_lv;
    private ArrayList<AchievementsData> achievementList;
    /**
     * Filled only by FetchDashboardData.onPostExecute; row positions in the course list index
     * directly into dataList.
     */
    private ArrayList<DashboardData> dataList;
    private Button m_try_again_btn;

    /**
     * Set in onResume only while logged in; onStop reads it only under the same login check.
     */
    private DigitalSakshar appState;
    /**
     * Loaded in onCreate; checkLogin and both lifecycle hooks need it to be set first.
     */
    private SharedPreferences prefs;
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of this foreground session; DigitalSakshar.GetAppDuration measures the
        // elapsed time from this stamp.
        if (checkLogin()==true) {
            appState = (DigitalSakshar) getApplicationContext();
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {

        if (checkLogin()==true) {
            String userId = prefs.getString("userId", "");
            if (!userId.equals("")) {
                // The duration is reported only when Utility says the application is being sent to
                // the background, not on every stop of this activity.
                if(Utility.isApplicationSentToBackground(this)) {
                    // GetAppDuration also folds this session into the stored running total, so the
                    // value sent is cumulative: a stored 00:30:00 plus a 00:10:00 session sends
                    // 00:40:00.
                    String duration = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userId + "&duration=" + duration;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    /**
     * Runs AppDurationAysn in the background, so the caller goes on at once. When it finishes, a
     * reply of Success, with or without surrounding JSON quotes, resets appDuration in prefs to the
     * default resource value. Any other reply leaves it unchanged.
     */
    private void PostDuration(String url){
        new AppDurationAysn(this).execute(url);

    }

    /**
     * Returns false when isLogin was never stored; otherwise returns its saved value.
     */
    private Boolean checkLogin(){
        Boolean loginOrNot =false;
        if(prefs.contains("isLogin")){
            loginOrNot = prefs.getBoolean("isLogin", false);
        }
        return loginOrNot;
    }

    /**
     * Requests the dashboard only when a userId is stored. The URL is the base and value paths
     * plus /dashboard/<userId>?language=<lang>, and lang falls back to the default language
     * resource. When offline, the main layout is hidden and the retry panel is shown instead; the
     * retry button calls this method again.
     */
    private void getDataDashboard(){
        String userId = prefs.getString("userId","");
        String lang = prefs.getString("language",getResources().getString(R.string.api_default_language));
        if (!userId.equals("")){
            String url = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/dashboard/"+userId+"?language="+lang;
            if(NetworkDetails.isNetworkAvailable(this)){
                m_layout.setVisibility(View.VISIBLE);
                m_try_again_rl.setVisibility(View.GONE);
                new FetchDashboardData().execute(url);
            }else{
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        prefs = getSharedPreferences(getResources().getString(R.string.prefs),MODE_PRIVATE);

        FindViews();
        achievementList = new ArrayList<>();

        dataList = new ArrayList<>();
        // Must follow FindViews and the list setup, since the request toggles the layouts and its
        // result fills these lists.
        getDataDashboard();

        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataDashboard();
            }
        });

        m_course_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent courseMore = new Intent(DashboardActivity.this,MoreDashboardActivity.class);
                startActivity(courseMore);
            }
        });
        m_achieve_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent achieveMore = new Intent(DashboardActivity.this,MoreAchieveDashboardActivity.class);
                startActivity(achieveMore);
            }
        });
        // Position i maps straight to dataList because the adapter is built over that same list.
        // The module id, title and banner image go to CompetencyActivity together with
        // isDashboard=true.
        m_course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DashboardData Ditem = dataList.get(i);
                Intent intent = new Intent(DashboardActivity.this, CompetencyActivity.class);
                intent.putExtra("moduleId", Ditem.getModId());
                intent.putExtra("moduleTitle", Ditem.getCourseName());
                intent.putExtra("banner_img",Ditem.getModuleImg_Back());
                intent.putExtra("isDashboard",true);
                startActivity(intent);
            }
        });
        // Achievement rows accept clicks but do nothing with them.
        m_achieve_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

    }

    /**
     * Must run after setContentView, since it looks the views up in activity_dashboard.
     */
    private  void FindViews(){
        m_name_tv=(TextView)findViewById(R.id.name_tv);
        m_numOfCourses_tv=(TextView)findViewById(R.id.numOfCourses_tv);
        m_empty_course_tv=(TextView)findViewById(R.id.empty_course_view);
        m_empty_achieve_tv=(TextView)findViewById(R.id.empty_achieve_view);
        m_numOfAchievements_tv=(TextView)findViewById(R.id.numOfAchievements_tv);
        m_appTime_tv=(TextView)findViewById(R.id.appTime_tv);
        m_profile_percent_tv=(TextView)findViewById(R.id.profile_percent_tv);
        m_profile_pic=(CircleImageView)findViewById(R.id.profile);
        m_profile_progress=(ProgressBar)findViewById(R.id.profile_progress);
        m_course_lv=(ListView)findViewById(R.id.course_lv);
        m_achieve_lv=(ListView)findViewById(R.id.achieve_lv);
        m_course_btn=(TextView)findViewById(R.id.course_btn);
        m_achieve_btn=(TextView)findViewById(R.id.achieve_btn);
        m_try_again_rl = (RelativeLayout)findViewById(R.id.try_again_rl);
        m_layout = (RelativeLayout)findViewById(R.id.layout_main);
        m_try_again_btn = (Button) findViewById(R.id.try_again_btn);
    }

    /**
     * Fetches the dashboard JSON off the main thread behind a non-cancelable progress dialog, then
     * fills the views on the main thread. The Handler and the dialog are created when the task is
     * constructed in getDataDashboard, on the main thread, so Handler posts from the animation
     * thread run on the main looper.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchDashboardData extends AsyncTask<String, String, String>
    {
        /**
         * Current animated progress value. The animation thread writes it and the posted UI
         * updates read it.
         */
        private int progressStatus =0;
        private final Handler handler= new Handler();
        private ProgressDialog pd= new ProgressDialog(DashboardActivity.this);
        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }
        @Override
        protected String doInBackground(final String... args) {
            // Reads the whole response body, joining lines without separators. On any failure it
            // returns "error" followed by the exception text, which then fails to parse as JSON in
            // onPostExecute and leaves the dashboard unfilled.
            StringBuilder builder = new StringBuilder();
            try
            {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(args[0]));

                HttpResponse response = client.execute(httpGet);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
            }
            catch (Exception e)
            {
                builder.append("error");
                builder.append(e);
            }

            return builder.toString();
        }
        @Override
        protected void onPostExecute(String jsonDashBoard)
        {
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be parsed.
            pd.dismiss();
            try{
                JSONObject result = new JSONObject(jsonDashBoard);
                String userName = result.optString("userName");
                // The user name is written to the file named DsPref, which is opened separately
                // from prefs.
                getSharedPreferences("DsPref",MODE_PRIVATE).edit().putString("username",userName).apply();
                String profImg = result.optString("profilPic");
                String numOfCourses = result.optString("numOfCourses");
                String numOfAchievements = result.optString("numOfAchievements");
                String appTime = result.optString("appTime");
                String percent = result.optString("profileCompletePercent");

                Log.e("JSON",result.toString());

                m_name_tv.setText(userName);
                // The counts and the app time are shown as returned, each with a label on a second
                // line.
                m_appTime_tv.setText(appTime+" hrs \n App Time");
                m_numOfAchievements_tv.setText(numOfAchievements+" \n Achievements");
                m_numOfCourses_tv.setText(numOfCourses+" \n Courses View");

                Log.e("Profile",profImg);
                // No image is loaded when profilPic is empty or the text null. Otherwise the file
                // name is appended to the profile picture base URL and Picasso loads it into the
                // circle view.
                if (profImg.toLowerCase().equals(null)||profImg.toLowerCase().equals("")||profImg.toLowerCase().equals("null")){
                }
                else{
                    String profile = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.post_profilepic_path) + "/" + profImg;
                    Picasso.with(DashboardActivity.this).load(profile).into(m_profile_pic);
                }
                Log.e("Percent",percent);
                // A missing or non-numeric profileCompletePercent makes parseFloat throw, which
                // skips everything after it, including both lists.
                final float cpercent = Float.parseFloat(percent);
                // Animate the profile progress bar up to the reported percentage
                new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        // Counts up in steps of 1 every 50 ms until progressStatus reaches or
                        // passes cpercent, so 42.5 ends at 43 after about 2.15 s. Each posted
                        // update reads progressStatus when it runs, so the text can show a later
                        // value than the step that posted it.
                        while (progressStatus < cpercent)
                        {
                            progressStatus += 1;
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    m_profile_progress.setProgress(progressStatus);
                                    m_profile_percent_tv.setText(progressStatus + "/" + m_profile_progress.getMax());
                                }
                            });
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                JSONArray courses = result.getJSONArray("Courses");
                int countC = courses.length();
                // Only the first three entries are shown. With more than three, the list height is
                // fixed at 160 pixels.
                if (countC>3){
                    countC=3;
                    ViewGroup.LayoutParams params = m_course_lv.getLayoutParams();
                    params.height = 160;
                    m_course_lv.setLayoutParams(params);
                }
                for (int i=0;i<countC;i++){
                    JSONObject c = courses.getJSONObject(i);
                    DashboardData dd = new DashboardData();
                    dd.setCourseId(c.optString("CourseId"));
                    dd.setCourseName(c.optString("CourseName"));
                    dd.setCourseImg_Back(c.optString("CourseImg_Back"));
                    dd.setCourseVideoPercent(c.optString("courseVideoPercent"));
                    dd.setModId(c.optString("ModId"));
                    dd.setCompId(c.optString("CompId"));
                    dd.setModuleImg_Back(c.optString("ModuleImg_Back"));


                    // Appended to the field list; nothing in this activity clears it.
                    dataList.add(dd);
                }
                // With no courses, the empty message is shown, and both the list and the
                // more-courses button are made INVISIBLE, so they keep their layout space.
                if (countC>0){
                    DashboardAdapter dashboardAdapter=new DashboardAdapter(DashboardActivity.this,dataList);
                    m_course_lv.setAdapter(dashboardAdapter);
                }
                else
                {
                    m_empty_course_tv.setVisibility(View.VISIBLE);
                    m_course_btn.setVisibility(View.INVISIBLE);
                    m_course_lv.setVisibility(View.INVISIBLE);
                }

                // Applies the same three-entry cap, 160-pixel height and empty handling as the
                // courses, this time to the achievements array.
                JSONArray achievements = result.getJSONArray("Achievements");
                int countA = achievements.length();
                if (countA>3){
                    countA=3;
                    ViewGroup.LayoutParams params = m_achieve_lv.getLayoutParams();
                    params.height = 160;
                    m_achieve_lv.setLayoutParams(params);
                }
                for (int i=0;i<countA;i++){
                    JSONObject a = achievements.getJSONObject(i);
                    AchievementsData ad = new AchievementsData();
                    ad.setCourseId(a.optString("CourseId"));
                    ad.setCourseName(a.optString("CourseName"));
                    ad.setCourseImg_Back(a.optString("CourseImg_Back"));
                    ad.setMarksObtained(a.optString("marksObtained"));

                    achievementList.add(ad);
                }
                if (countA>0){
                    AchievementAdapter achievementAdapter=new AchievementAdapter(DashboardActivity.this,achievementList);
                    m_achieve_lv.setAdapter(achievementAdapter);
                }
                else
                {
                    m_empty_achieve_tv.setVisibility(View.VISIBLE);
                    m_achieve_btn.setVisibility(View.INVISIBLE);
                    m_achieve_lv.setVisibility(View.INVISIBLE);
                }

            }
            catch (Exception e){
                e.printStackTrace();
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Builds each course row by inflating a fresh item layout on every call, ignoring any recycled
     * view. Each row shows the name, the id, and the video percent with a "% Completed" suffix.
     */
    private class DashboardAdapter extends ArrayAdapter{
        private final Activity context;
        private final ArrayList<DashboardData> dashData;

        public DashboardAdapter(Activity context, ArrayList<DashboardData> dashData) {
            super(context, 0, dashData);
            this.context=context;
            this.dashData=dashData;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.activity_dashboard_course_item,null,true);

            TextView courseName=view.findViewById(R.id.course_name_tv);
            TextView courseId=view.findViewById(R.id.course_id_tv);
            TextView coursePercent=view.findViewById(R.id.course_percent_tv);


            courseName.setText(dashData.get(position).getCourseName());
            courseId.setText(dashData.get(position).getCourseId());
            coursePercent.setText(dashData.get(position).getCourseVideoPercent()+"% Completed");


            return view;
        }
    }
    /**
     * Follows the same pattern as DashboardAdapter for achievement rows, showing marksObtained as
     * returned, with no suffix.
     */
    private class AchievementAdapter extends ArrayAdapter{
        private final Activity context;
        private final ArrayList<AchievementsData> data;

        public AchievementAdapter(Activity context, ArrayList<AchievementsData> data) {
            super(context, 0, data);
            this.context=context;
            this.data=data;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.activity_dashboard_achieve_item,null,true);

            TextView courseName=view.findViewById(R.id.course_name_tv);
            TextView courseId=view.findViewById(R.id.achieve_id_tv);
            TextView marksObt=view.findViewById(R.id.marks_obtained_tv);

            courseName.setText(data.get(position).getCourseName());
            courseId.setText(data.get(position).getCourseId());
            marksObt.setText(data.get(position).getMarksObtained());

            return view;
        }
    }
}
