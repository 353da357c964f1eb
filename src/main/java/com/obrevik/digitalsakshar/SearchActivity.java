/*
 * Searches videos by name as the user types and lists the results, and reports how long the app
 * was in use when the app goes to the background. Each text change starts a PrefetchData GET
 * request with the encoded query. The JSON array it returns is parsed into SearchData items that
 * feed a new SearchAdapter. An empty array shows empty_view instead. Back and the back button both
 * start MainActivity and finish this screen. onResume and onStop use the same shared duration
 * timing as the other screens.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.SearchAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.SearchData;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {

    private ImageView back_btn;
    private EditText search_et;
    private TextView empty_view;
    private RecyclerView recycleview_search;
    /**
     * Replaced with a new list by every reply, which PrefetchData.onPostExecute fills with just
     * that reply's rows.
     */
    private ArrayList<SearchData> dataList;
    private SharedPreferences prefs;
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin()){
            //AppDuration Start
            appState = ((DigitalSakshar)getApplicationContext());
            // Starts timing this visit on the shared application object, to be read back in
            // onStop.
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()){
            //AppDuration Register
            String userId = prefs.getString("userId","");
            if (!userId.equals("")){
                // The duration is sent only when this check passes for this activity.
                if (Utility.isApplicationSentToBackground(SearchActivity.this)) {
                    String duration = appState.GetAppDuration();

                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userId + "&duration=" + duration;
                    PostDuration(url);
                }
            }
            //AppDuration End
        }
        super.onStop();
    }

    private void PostDuration(String url){
        new AppDurationAysn(this).execute(url);
    }

    /**
     * True only when "isLogin" exists and is true.
     */
    private Boolean checkLogin(){
        if (prefs.contains("isLogin")){
            Boolean isLogin = prefs.getBoolean("isLogin",false);
            if (isLogin){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);

        back_btn = findViewById(R.id.back_btn);
        search_et = findViewById(R.id.search_et);
        empty_view = findViewById(R.id.empty_view);
        recycleview_search = findViewById(R.id.recycleview_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Results are laid out top-down, starting from the first item.
        layoutManager.setStackFromEnd(false);
        recycleview_search.setLayoutManager(layoutManager);
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change sends a request, including deleting the text down to an empty box.

                boolean isNetwrok = NetworkDetails.isNetworkAvailable(SearchActivity.this);
                if (isNetwrok)
                    new PrefetchData().execute(getResources().getString(R.string.api_main_url)+ getResources().getString(R.string.api_value_url)+"/searchvideos?name="+ Uri.encode(search_et.getText().toString()));
                else
                    Toast.makeText(SearchActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; finishActivity then also starts MainActivity.
        super.onBackPressed();
        finishActivity();
    }

    private void finishActivity(){
        Intent backintent = new Intent(SearchActivity.this, MainActivity.class);
        startActivity(backintent);
        finish();
        // The transition is applied after finish so it covers leaving this screen.
        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
    }

    private class PrefetchData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Response lines are joined without separators.
            StringBuilder sb = new StringBuilder();
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(strings[0]));
                HttpResponse httpResponse = httpClient.execute(httpGet);
                BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                // On failure the returned text starts with "error". It is not valid JSON, so
                // onPostExecute's catch leaves the list and empty view as they were.
                sb.append("error" + e);
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The body must be a top-level JSON array.
                JSONArray JAObtain = new JSONArray(s);
                if (JAObtain.length() > 0) {
                    recycleview_search.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                    dataList = new ArrayList<>();
                    for (int i = 0; i < JAObtain.length(); i++) {
                        JSONObject JOObtain = JAObtain.getJSONObject(i);

                        SearchData data = new SearchData();
                        // Missing keys give the org.json defaults: "" for strings, NaN for Rate
                        // and false for IsAddedtoWatchList.
                        data.setCompId(JOObtain.optString("CompId").toString());
                        data.setTopicId(JOObtain.optString("Topicid").toString());
                        data.setTopicName(JOObtain.optString("TopicName").toString());
                        data.setUrl(JOObtain.optString("URL").toString());
                        data.setRate(JOObtain.optDouble("Rate"));
                        data.setWatchlist(JOObtain.optBoolean("IsAddedtoWatchList"));
                        data.setThumb_img(JOObtain.optString("Thumbnail"));
                        data.setDescription(JOObtain.optString("description"));
                        dataList.add(data);
                    }

                    // A new adapter is set for each response rather than updating the old one.
                    SearchAdapter adapter = new SearchAdapter(SearchActivity.this, dataList);
                    recycleview_search.setAdapter(adapter);
                }else{
                    recycleview_search.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
