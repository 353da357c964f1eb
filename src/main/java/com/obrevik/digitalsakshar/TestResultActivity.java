/*
 * Shows the outcome of a finished test and sends the student's answers to the server once, when
 * the screen opens. onCreate reads the answered questions, score, id, type and title from the
 * launching intent, shows them in a vertical list with a score line, and starts PostMyData if a
 * network is available. PostMyData builds one JSON body from the list and the stored user id and
 * posts it to an endpoint picked by the type extra. onResume and onStop, guarded by the stored
 * login flag, time the session on the application object and report its length when the app goes
 * to the background.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.TestResultAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.TestData;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultActivity extends Activity {

    /**
     * Answered questions from the intent extra "myTestData"; they fill the adapter and the posted
     * JSON, so their order sets the order of AnsweredQuestions.
     */
    private ArrayList<TestData> dataResultList;
    private RecyclerView testResultRecycleView;
    private TextView title_tv,result_tot;
    private Button back_btn;
    /**
     * cid is sent as CompId or CourseId depending on type; url is set in onCreate from type.
     */
    private String cid,type,url = "";
    int progressStatus = 0,tot=0;
    private SharedPreferences prefs;
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();

        // appState is assigned only here and only when logged in; onStop reads it under the same
        // login check, so the two checks must stay paired.
        if (checkLogin()) {
            appState = ((DigitalSakshar) this.getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()) {
            String userId = prefs.getString("userId","");
            // Duration is reported only when a user id is stored and the whole app, not just this
            // screen, is leaving the foreground.
            if (!userId.equals("") && Utility.isApplicationSentToBackground(this)) {
                String duration = appState.GetAppDuration();
                PostDuration(getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userId + "&duration="+ duration);
            }
        }
        super.onStop();
    }

    private void PostDuration(String duratioAPIUrl) {
        new AppDurationAysn(this).execute(duratioAPIUrl);

    }

    /**
     * True only when the "isLogin" key exists and holds true; a missing key counts as logged out.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            if (prefs.getBoolean("isLogin",false))
                return true;
            else
                return false;

        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        title_tv=(TextView)findViewById(R.id.title_tv);
        result_tot=(TextView)findViewById(R.id.result_tot);
        back_btn=(Button)findViewById(R.id.back_btn);
        testResultRecycleView=(RecyclerView) findViewById(R.id.recycleview_test_result);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(tf);

        LinearLayoutManager layoutManager = new LinearLayoutManager(TestResultActivity.this, LinearLayoutManager.VERTICAL,false);
        layoutManager.setStackFromEnd(false);
        testResultRecycleView.setLayoutManager(layoutManager);


        Bundle b= getIntent().getExtras();
        // The extras are read without null checks, so the caller must supply the bundle, the list
        // and the type.
        dataResultList=(ArrayList<TestData>)b.getSerializable("myTestData");
        int total=b.getInt("total");
        cid=b.getString("cid");
        type=b.getString("type");

        title_tv.setText(b.getString("title"));

        TestResultAdapter testResultAdapter = new TestResultAdapter(TestResultActivity.this,dataResultList);
        testResultRecycleView.setAdapter(testResultAdapter);

        // Shows the passed score over the number of questions; for example total 7 with 10
        // answered questions gives "7/10".
        result_tot.setText(total+"/"+dataResultList.size());

        // prefs must be set before PostMyData starts, because doInBackground reads userId from it,
        // and before onResume runs checkLogin.
        prefs=getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);

        // The type extra chooses both endpoint and id key: "test" in any case posts to SubmitTest
        // with CompId, any other value posts to CourseWiseSubmitTest with CourseId.
        Log.e("Type ",type);
        //To get the URL....
        if(type.equalsIgnoreCase("test"))
            url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/SubmitTest";
        else
            url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/CourseWiseSubmitTest";

        //To Check Network Available or Not..
        if (NetworkDetails.isNetworkAvailable(TestResultActivity.this)) {

            //To Go Post the Answer....
            new PostMyData().execute(url);
        } else {
            // Without a network the answers are not sent and nothing retries later; only a toast
            // is shown.
            Toast.makeText(TestResultActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the answers on a background thread while a progress dialog covers the screen; the
     * dialog is opened in onPreExecute and closed in onPostExecute.
     */
    private class PostMyData extends AsyncTask< String, String, String> {

        private ProgressDialog pd = new ProgressDialog(TestResultActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when building or sending the request throws, since the catch only prints
            // the trace.
            String result="";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPostRequest = null;

            String data="";
            try {
                JSONObject dataObject = new JSONObject();

                if(type.equalsIgnoreCase("test"))
                    dataObject.put("CompId", cid);
                else
                    dataObject.put("CourseId", cid);

                dataObject.put("userId",prefs.getString("userId",""));

                JSONArray mainArray = new JSONArray();
                // With two answers the body looks like
                // {"CompId":cid,"userId":id,"AnsweredQuestions":[{"QuestionId":q1,"Answer":"2"},{"QuestionId":q2,"Answer":"4"}]}.
                for (int i = 0; i < dataResultList.size(); i++) {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("QuestionId", dataResultList.get(i).getQuestionid());
                    // Concatenating with "" sends the student's option as a JSON string whatever
                    // type getStudOpt returns.
                    jsonobject.put("Answer",""+ dataResultList.get(i).getStudOpt());
                    mainArray.put(jsonobject);
                }

                dataObject.put("AnsweredQuestions",mainArray);

                data=dataObject.toString();
                httpPostRequest = new HttpPost(params[0]);
                StringEntity se = new StringEntity(data);

                httpPostRequest.setEntity(se);
                httpPostRequest.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(httpPostRequest);
                result=EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Closes the dialog, and tells the student when the answers were not stored.
         */
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (!result.contains("Success")) {
                Toast.makeText(TestResultActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
            }
        }

    }
}
