/*
 * Shows the modules of one course: onCreate reads "moduleId" and "moduleTitle" from the launching
 * intent, and getDataModule either starts PrefetchData against the courses/module endpoint or,
 * when offline, swaps the content for a try-again panel whose button repeats the same call.
 * PrefetchData fetches the JSON off the main thread, then on it loads the banner, sets the
 * certificate button from IsTestAvailable and fills the RecyclerView through ModuleCourseAdapter.
 * The certificate button sends signed-in users to TestActivity as an exam for this module and
 * others to WelcomeActivity. onResume and onStop time the session and report it when the app goes
 * to the background, as MainActivity does.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.ModuleCourseAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.HomeDataNew;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleActivity extends Activity {

    private DigitalSakshar appState;
    private SharedPreferences prefs;
    private Button back_btn;
    private Button certificate_btn;
    private TextView title_tv;
    private RecyclerView moduleRecycleView;
    private ImageView banner_img;
    /**
     * Created once in onCreate and only ever appended to by PrefetchData.onPostExecute; each
     * module becomes a HomeDataNew entry.
     */
    private ArrayList<HomeDataNew> dataList;
    /**
     * Module id from the intent; it is used in the fetch address and passed on as "compId" when
     * opening the test.
     */
    private String moduleId;
    private String TitleString;
    private RelativeLayout m_try_again_rl;
    private LinearLayout m_layout;
    private Button m_try_again_btn;

    @Override
    protected void onResume() {
        super.onResume();
        // appState is set only here and only for a signed-in user; onStop reads it under the same
        // login check.
        if (checkLogin()) {
            appState = ((DigitalSakshar) getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()) {
            String loginid = prefs.getString("userId", "");
            if (!loginid.isEmpty()) {
                // Reports only when the whole app goes to the background, not when this activity
                // is just covered by another of the app's screens.
                if (Utility.isApplicationSentToBackground(this)) {
                    String appDurs = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)
                            + "/appduration?userid=" + loginid + "&duration=" + appDurs;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    /**
     * Sends the report in the background; a reply of Success, quoted or not, resets the stored
     * "appDuration" to the default resource value, and any other reply leaves it unchanged.
     */
    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        certificate_btn = (Button) findViewById(R.id.certificate_btn);
        banner_img = (ImageView) findViewById(R.id.banner_img);
        moduleRecycleView = (RecyclerView) findViewById(R.id.recycleview_module);
        m_try_again_rl = (RelativeLayout)findViewById(R.id.try_again_rl_module);
        m_layout = (LinearLayout) findViewById(R.id.layout_module);
        m_try_again_btn = (Button) findViewById(R.id.try_again_btn_module);

        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(iconFont);
        certificate_btn.setTypeface(iconFont);

        String prefs_key = getResources().getString(R.string.prefs);
        // prefs must be assigned before getDataModule and the click listeners, because checkLogin
        // reads it.
        prefs = getSharedPreferences(prefs_key, MODE_PRIVATE);
        dataList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        // A vertical manager with no reverse layout and no stack-from-end, so the first module
        // appears at the top.
        layoutManager.setStackFromEnd(false);
        moduleRecycleView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
         moduleId = intent.getStringExtra("moduleId");
         TitleString = intent.getStringExtra("moduleTitle");
        title_tv.setText(TitleString);
        // The first load runs immediately; the try-again button repeats this same call, which
        // checks the network again.
        getDataModule();
        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataModule();
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        certificate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login state is read at click time, so signing in elsewhere takes effect
                // without reopening this screen.
                if (checkLogin()) {
                    Intent intent = new Intent(ModuleActivity.this, TestActivity.class);
                    intent.putExtra("type", "exam");
                    intent.putExtra("compId", moduleId);
                    intent.putExtra("title", TitleString);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ModuleActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Only one of the two areas is visible at a time: the content layout when a request is
     * started, and the try-again panel when no network is found.
     */
    private void getDataModule() {
        String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)
                + "/courses/module/" + moduleId;
        if (NetworkDetails.isNetworkAvailable(ModuleActivity.this)) {
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new ModuleActivity.PrefetchData().execute(url);
        } else {
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when "isLogin" exists and is true; a missing key and false both give false.
     */
    private Boolean checkLogin() {
        String key_name = "isLogin";
        if (prefs.contains(key_name)) {
            boolean ifLogin = prefs.getBoolean(key_name, false);
            if (ifLogin) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            search_clicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void search_clicked() {
    }

    private class PrefetchData extends AsyncTask<String, String, String> {
        private ProgressDialog pd = new ProgressDialog(ModuleActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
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
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                // Lines are joined without separators; this is harmless for JSON, where line
                // breaks are only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                sb.append("error" + e);
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            pd.dismiss();
            try {
                // The banner name and the certificate flag are read first; optBoolean gives false
                // for a missing "IsTestAvailable", which hides the button.
                JSONObject obj= new JSONObject(result);
                String bannerImg = obj.optString("modulebanner");
                Boolean testAvailabaleStatus = obj.optBoolean("IsTestAvailable");
                if (testAvailabaleStatus){
                    certificate_btn.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE keeps the button's space in the layout, so the header does not
                    // shift when there is no test.
                    certificate_btn.setVisibility(View.INVISIBLE);
                }

                // optJSONArray gives null for a missing "Module" key; array.length() then throws,
                // the catch prints it, and the banner and adapter below are never set.
                JSONArray array = obj.optJSONArray("Module");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject moduleJson = array.getJSONObject(i);
                    HomeDataNew dataInfo = new HomeDataNew();
                    // Module fields are mapped into the course setters: ModuleId becomes the
                    // course id and ModuleImg_Back becomes the image address that
                    // ModuleCourseAdapter shows.
                    dataInfo.setCourseId(moduleJson.optString("ModuleId").toString());
                    dataInfo.setCourseName(moduleJson.optString("ModuleName").toString());
                    dataInfo.setCourseDescription(moduleJson.optString("description").toString());
                    dataInfo.setCourseImageUrl(moduleJson.optString("ModuleImg_Back").toString());
                    dataList.add(dataInfo);
                }

                String custom_course_back_images_path = getResources().getString(R.string.api_course_back_image_url);
                // The banner address is the image base resource followed by the "modulebanner"
                // name; Picasso loads it into banner_img.
                Picasso.with(ModuleActivity.this).load(custom_course_back_images_path+ bannerImg).into(banner_img);
                ModuleCourseAdapter adapter = new ModuleCourseAdapter(ModuleActivity.this, dataList);
                // A new adapter is set on each successful load and is built over the same
                // dataList.
                moduleRecycleView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request or an unreadable reply offers the try-again panel.
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }
        }
    }

}
