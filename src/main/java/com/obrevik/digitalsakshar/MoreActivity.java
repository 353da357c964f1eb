/*
 * Lists courses of one type, given by the "more" intent extra. onCreate stores that type, uses it
 * in the title, and calls getDataMore, which builds a /courses URL and either starts PrefetchData
 * or shows a try-again panel when offline. The try-again button calls getDataMore again with the
 * same type. PrefetchData downloads the body in the background and on the UI thread maps the JSON
 * array into HomeDataNew rows for a MoreCourseAdapter. onResume and onStop share the application
 * object's start time to report session duration while the user is logged in.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.MoreCourseAdapter;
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

public class MoreActivity extends Activity {

    private TextView empty_view, title_tv;
    private Button back_btn;
    /**
     * m_layout holds the normal content and m_try_again_rl the offline panel; getDataMore always
     * shows exactly one of them.
     */
    private RelativeLayout m_layout, m_try_again_rl;
    private Button m_try_again_btn;
    /**
     * Appended to by each successful fetch and never cleared.
     */
    private ArrayList<HomeDataNew> dataList;
    private RecyclerView moreRecycleView;
    private SharedPreferences prefs;
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();

        // Start time is recorded only for logged-in users, which is the same condition onStop
        // checks before reading appState.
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
                // Duration is sent only when Utility.isApplicationSentToBackground returns true,
                // not on every stop.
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
        // Returns true only if "isLogin" is present and true.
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

    /**
     * Kept as a field so the try-again listener can repeat the same request.
     */
    private String courseType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        empty_view = (TextView) findViewById(R.id.empty_view);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        moreRecycleView = (RecyclerView) findViewById(R.id.recycleview_more);
        m_try_again_rl = (RelativeLayout) findViewById(R.id.try_again_rl_more);
        m_layout = (RelativeLayout) findViewById(R.id.layout_more);
        m_try_again_btn = (Button) findViewById(R.id.try_again_btn_more);

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(font);

        dataList = new ArrayList<HomeDataNew>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(false);

        moreRecycleView.setLayoutManager(layoutManager);

        // prefs is set before getDataMore, which reads the language from it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        // Requires the "more" extra, since getDataMore lowercases it.
        courseType = getIntent().getStringExtra("more");
        // With extra "Free" and layout title T the title reads "Free T".
        title_tv.setText(courseType + " " + title_tv.getText().toString());

        getDataMore(courseType);
        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the stored course type; if the network is still down the try-again
                // panel stays visible.
                getDataMore(courseType);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getDataMore(String courseType) {
        String deflang = getResources().getString(R.string.api_default_language);
        String language = prefs.getString("language", deflang);

        String url = getResources().getString(R.string.api_main_url)
                + getResources().getString(R.string.api_value_url) + "/courses?coursetype=" + courseType.toLowerCase() + "&language=" + language;

        if (NetworkDetails.isNetworkAvailable(MoreActivity.this)) {
            // The content is shown before the request so the progress dialog and results appear
            // over it.
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new PrefetchData().execute(url);
        } else {
            // Offline, the content is hidden and only the try-again panel is visible.
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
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
         * A new task and dialog are made for each request, since an AsyncTask can execute only
         * once.
         */
        private ProgressDialog pd = new ProgressDialog(MoreActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            // Only onPostExecute can close the dialog.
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
                // Failures become text beginning with "error", which makes the JSON parse in
                // onPostExecute throw.
                sb.append("error" + e);

            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so it closes even when parsing fails.
            pd.dismiss();
            try {
                // A non-array body throws and the catch leaves the screen as it was.
                JSONArray jResultsMain = new JSONArray(result);

                // An empty array shows the empty view and returns before any adapter is set.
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
                    // Only id, name, description and image are read for this list.
                    hdn.setCourseDescription(obj.optString("description").toString());
                    hdn.setCourseImageUrl(obj.optString("CourseImg_Back").toString());
                    dataList.add(hdn);
                }
                // The adapter is rebuilt over the whole accumulated list.
                MoreCourseAdapter adapter = new MoreCourseAdapter(MoreActivity.this, dataList);
                moreRecycleView.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
