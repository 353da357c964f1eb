/*
 * Fetches and lists the signed-in user's achievements. onCreate reads the user id and language
 * from shared preferences, builds a /moreachievements/<userid> URL and, if a network is available,
 * starts PrefetchData. PrefetchData runs the GET on a background thread, then on the UI thread
 * turns the JSON array into HomeDataNew items for a MoreAchieveDashboardAdapter, or shows the
 * empty view when the array is empty. onResume stamps a start time on the application object and
 * onStop reports the elapsed duration; both depend on checkLogin, which reads prefs and so needs
 * onCreate to have run first.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.MoreAchieveDashboardAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.obrevik.digitalsakshar.network.NetworkDetails;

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

public class MoreAchieveDashboardActivity extends Activity {

    private TextView empty_view, title_tv;
    private Button back_btn;
    /**
     * Filled only by PrefetchData.onPostExecute and never cleared, so every successful fetch
     * appends to it.
     */
    private ArrayList<HomeDataNew> dataList;
    private RecyclerView moreRecycleView;
    private SharedPreferences prefs;
    /**
     * Assigned in onResume only when logged in; onStop reads it under the same login check.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();

        // The start time is what onStop later measures against through GetAppDuration.
        if (checkLogin()) {
            appState = ((DigitalSakshar) getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        // Duration is posted only when logged in, the stored user id is non-empty, and
        // Utility.isApplicationSentToBackground returns true; otherwise nothing is sent.
        if (checkLogin()) {
            String userid = prefs.getString("userId", "");
            if (!userid.equals("")) {
                if (Utility.isApplicationSentToBackground(this)) {
                    String duration = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url)
                            + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userid + "&duration=" + duration;
                    // For user id 42 and a duration of 120 the request ends in
                    // /appduration?userid=42&duration=120.
                    PostDuration(url);
                }
            }
        }
        // The report is sent before the superclass stop handling runs.
        super.onStop();
    }

    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    /**
     * True only when the "isLogin" key exists and holds true; a missing key counts as logged out.
     */
    private Boolean checkLogin() {
        Boolean result = false;
        if (prefs.contains("isLogin")) {
            if (prefs.getBoolean("isLogin", false)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_more_achieve_dashbaord);

        empty_view = (TextView) findViewById(R.id.empty_view);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        moreRecycleView = (RecyclerView) findViewById(R.id.recycleview_more);
        // Lets the back button's text render as an icon glyph from the bundled icon font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(font);

        dataList = new ArrayList<HomeDataNew>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);

        moreRecycleView.setLayoutManager(layoutManager);

        // Prefixes the layout's title, so a title text T becomes "My T".
        title_tv.setText("My " + title_tv.getText().toString());

        // prefs must be set here, before onResume and onStop call checkLogin on it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        String deflang = getResources().getString(R.string.api_default_language);
        String language = prefs.getString("language", deflang);

        String userid = prefs.getString("userId", "");
        // With no stored user id no request is made and neither the list nor the empty view is
        // changed.
        if (!userid.equals("")) {
            String url = getResources().getString(R.string.api_main_url)
                    + getResources().getString(R.string.api_value_url) + "/moreachievements/" + userid + "?language=" + language;
            // Offline, only a toast is shown; there is no retry path on this screen.
            if (NetworkDetails.isNetworkAvailable(this)) {
                new PrefetchData().execute(url);
            } else {
                Toast.makeText(this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
            }
        }
        back_btn.setOnClickListener(v -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            search_clicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void search_clicked() {

    }

    private class PrefetchData extends AsyncTask<String, String, String> {

        /**
         * Created with the activity as its context, so it is shown over this screen.
         */
        private ProgressDialog pd = new ProgressDialog(MoreAchieveDashboardActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            // Back presses cannot dismiss the dialog; only onPostExecute closes it.
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(params[0]));
                HttpResponse response = client.execute(httpGet);
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                // Errors are returned as text starting with "error", which then fails JSON parsing
                // in onPostExecute.
                sb.append("error" + e);

            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the dialog closes whether the body parses or not.
            pd.dismiss();
            try {
                // A non-array body, including the error text, throws here and the catch leaves the
                // list as it was.
                JSONArray jResultsMain = new JSONArray(result);

                if (jResultsMain.length() == 0) {
                    moreRecycleView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    moreRecycleView.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }

                for (int i = 0; i < jResultsMain.length(); i++) {
                    JSONObject obj = jResultsMain.getJSONObject(i);
                    HomeDataNew hdn = new HomeDataNew();
                    hdn.setCourseId(obj.optString("CourseId").toString());
                    hdn.setCourseName(obj.optString("CourseName").toString());
                    // The same "description" value fills both the course description and the
                    // description.
                    hdn.setCourseDescription(obj.optString("description").toString());
                    hdn.setCourseImageUrl(obj.optString("CourseImg_Back").toString());
                    hdn.setMarksObtained(obj.optString("marksObtained").toString());
                    hdn.setDescription(obj.optString("description").toString());
                    // Unlike the other fields this uses getString, so a record without "examdate"
                    // throws and no adapter is set for any row.
                    hdn.setCategory(obj.getString("examdate"));
                    dataList.add(hdn);
                }
                // A new adapter is built over the whole accumulated list each time.
                MoreAchieveDashboardAdapter adapter = new MoreAchieveDashboardAdapter(MoreAchieveDashboardActivity.this, dataList);
                moreRecycleView.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
