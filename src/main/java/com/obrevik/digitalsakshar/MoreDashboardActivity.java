/*
 * Lists the signed-in user's courses with progress. onCreate reads the user id and language from
 * shared preferences, builds a /morecourses/<userid> URL and, if online, runs PrefetchData;
 * otherwise it shows a toast. PrefetchData fetches the body in the background, then parses the
 * JSON array into HomeDataNew rows, including video percent and module identifiers, for a
 * MoreDashboardAdapter. onResume records a start time on the application object that onStop later
 * turns into a duration report while the user is logged in.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.MoreDashboardAdapter;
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

public class MoreDashboardActivity extends Activity {

    private TextView empty_view, title_tv;
    private Button back_btn;
    /**
     * Grows with each successful fetch; it is never cleared.
     */
    private ArrayList<HomeDataNew> dataList;
    private RecyclerView moreRecycleView;
    private SharedPreferences prefs;
    /**
     * Set only in onResume for logged-in users; onStop reads it only under the same check.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();

        if (checkLogin()) {
            appState = ((DigitalSakshar) getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()) {
            String userid = prefs.getString("userId", "");
            if (!userid.equals("")) {
                // Reports only when Utility.isApplicationSentToBackground returns true, not on
                // every stop of this screen.
                if (Utility.isApplicationSentToBackground(this)) {
                    String duration = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url)
                            + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userid + "&duration=" + duration;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    private Boolean checkLogin() {
        Boolean result = false;
        // A missing "isLogin" key counts as logged out.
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

        setContentView(R.layout.activity_more_dashbaord);

        empty_view = (TextView) findViewById(R.id.empty_view);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        moreRecycleView = (RecyclerView) findViewById(R.id.recycleview_more);
        // Lets the back button's text render as an icon glyph from the bundled font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(font);

        dataList = new ArrayList<HomeDataNew>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);

        moreRecycleView.setLayoutManager(layoutManager);

        // A layout title T becomes "My T".
        title_tv.setText("My " + title_tv.getText().toString());

        // prefs must be ready before onResume and onStop call checkLogin.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        String deflang = getResources().getString(R.string.api_default_language);
        String language = prefs.getString("language", deflang);

        String userid = prefs.getString("userId", "");
        // Without a stored user id nothing is requested and the list stays empty.
        if (!userid.equals("")) {
            String url = getResources().getString(R.string.api_main_url)
                    + getResources().getString(R.string.api_value_url) + "/morecourses/" + userid + "?language=" + language;
            if (NetworkDetails.isNetworkAvailable(this)) {
                new PrefetchData().execute(url);
            } else {
                // Offline, only a toast appears; there is no retry on this screen.
                Toast.makeText(this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
            }
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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

        private ProgressDialog pd = new ProgressDialog(MoreDashboardActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            // The dialog cannot be cancelled by the user; onPostExecute dismisses it.
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            try {
                // Logs the request URL at error level on every fetch.
                Log.e("Url More Dashboard", "doInBackground: "+params[0] );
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
                // An exception becomes text starting with "error", which fails JSON parsing later.
                sb.append("error" + e);

            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so it closes whatever the outcome.
            pd.dismiss();
            try {
                // A non-array body throws and the catch keeps the current list and visibility.
                JSONArray jResultsMain = new JSONArray(result);

                // An empty array shows the empty view and leaves without setting an adapter.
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
                    hdn.setCourseDescription(obj.optString("description").toString());
                    hdn.setCourseImageUrl(obj.optString("CourseImg_Back").toString());
                    // Missing keys become empty strings through optString rather than aborting the
                    // loop.
                    hdn.setVideoPercent(obj.optString("courseVideoPercent").toString());
                    hdn.setModId(obj.optString("ModId").toString());
                    hdn.setCompId(obj.optString("CompId").toString());
                    hdn.setModuleImg_Back(obj.optString("ModuleImg_Back").toString());
                    dataList.add(hdn);
                }
                // The adapter is built over the full accumulated list.
                MoreDashboardAdapter adapter = new MoreDashboardAdapter(MoreDashboardActivity.this, dataList);
                moreRecycleView.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
