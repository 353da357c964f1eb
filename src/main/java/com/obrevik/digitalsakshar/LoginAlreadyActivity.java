/*
 * Signs in an existing user by mobile number: it posts MobileNo with Type "Login" to the server's
 * Login endpoint on a background task. Unless the reply's Response is "Failure" in any letter
 * case, the returned userId is stored and LoginVerifyActivity is opened with the OTP, mobile
 * number and language. The new-user button instead passes the typed number to LoginActivity as its
 * mobile_num extra. Preferences are not cleared here, so earlier values stay visible to
 * checkLogin. onResume and onStop record and post app-use time only while isLogin is stored as
 * true.
 */
package com.obrevik.digitalsakshar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAlreadyActivity extends AppCompatActivity {

    private TextView go_tv, skip_tv, new_user_tv, mobile_center_icon;
    private EditText mobile_tv;
    private SharedPreferences prefs;
    /**
     * Assigned only in onResume when checkLogin is true; onStop reads it only under that same
     * check.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();
        // Session start time is recorded only for a logged-in user.
        if(checkLogin()) {
            appState = ((DigitalSakshar) this.getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Posts the duration only when logged in, a non-empty userId is stored and Utility reports the
     * app as sent to the background. This happens before super.onStop().
     */
    protected void onStop() {
        if(checkLogin()){
            String userId = prefs.getString("userId", "");
            if (!userId.equals("") ) {
                boolean isBackground = Utility.isApplicationSentToBackground(this);
                if (isBackground) {
                    String AppTimeDuration=appState.GetAppDuration();
                    // Values go into the query string unencoded, e.g. userId "7" and duration "60"
                    // give ".../appduration?userid=7&duration=60".
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userId + "&duration=" + AppTimeDuration;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    private void PostDuration(String sUrl) {
        new AppDurationAysn(this).execute(sUrl);
    }

    /**
     * Returns true only when the isLogin key exists and holds true. Otherwise it returns false.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            Boolean mResult = prefs.getBoolean("isLogin", false);
            if (mResult) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_already);

        mobile_center_icon = (TextView) findViewById(R.id.mobile_center_icon);
        go_tv = (TextView) findViewById(R.id.go_tv);
        skip_tv = (TextView) findViewById(R.id.skip_tv);
        new_user_tv = (TextView) findViewById(R.id.new_user_tv);
        mobile_tv = (EditText) findViewById(R.id.mobile_tv);

        // These preferences are not cleared here, unlike in LoginActivity, so a stored isLogin or
        // userId survives.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);

        //Fonts Awesome
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        go_tv.setTypeface(font1);
        mobile_center_icon.setTypeface(font1);

        go_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number needs at least 10 characters: "987654321" (9) is rejected. Only the
                // length is checked here.
                if(mobile_tv.getText().length()>9){
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/Login";
                    if (NetworkDetails.isNetworkAvailable(LoginAlreadyActivity.this)) {
                        PostMyData myData = new PostMyData();
                        // The argument order is url, mobile, type; doInBackground reads them by
                        // index 0 to 2.
                        myData.execute(url, mobile_tv.getText().toString(), "Login");
                    }else{
                        Toast.makeText(LoginAlreadyActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(LoginAlreadyActivity.this, "Please enter Mobile Number.", Toast.LENGTH_LONG).show();
                }
            }
        });

        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing isLogin as false keeps session timing off on later screens before moving
                // on to MainActivity.
                SharedPreferences.Editor editor=prefs.edit();
                editor.putBoolean("isLogin", false);
                editor.commit();
                Intent intent = new Intent(LoginAlreadyActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        new_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same 10-character rule. The number is passed as mobile_num, which
                // LoginActivity reads into mob_num.
                if (mobile_tv.getText().length() > 9) {
                    Intent intent = new Intent(LoginAlreadyActivity.this, LoginActivity.class);
                    intent.putExtra("mobile_num", mobile_tv.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(LoginAlreadyActivity.this, "Please enter Mobile Number.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the sign-in POST off the main thread. The dialog is shown before the request and
     * dismissed in onPostExecute, which parses the reply.
     */
    private class PostMyData extends AsyncTask<String, Void, String> {
        String response_data;
        private ProgressDialog pd = new ProgressDialog(LoginAlreadyActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String mobilenum = strings[1];
            String type = strings[2];
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("MobileNo", mobilenum));
                nameValuePairs.add(new BasicNameValuePair("Type", type));

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // No charset is passed, unlike in the registration form, so the library default
                // encoding applies. The fields here are a number and a fixed word.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity respEntity = response.getEntity();
                response_data = EntityUtils.toString(respEntity);

            } catch (Exception e) {
                // Any failure leaves response_data null, which shows the generic error toast.
                e.printStackTrace();
            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result == null) {
                Toast.makeText(LoginAlreadyActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                String response_status = json.getString("Response");
                // Any status other than "Failure" in any case, including unexpected values, is
                // treated as success and requires oTp, userId and language.
                if (response_status.equalsIgnoreCase("Failure")) {
                    Toast.makeText(LoginAlreadyActivity.this, "" + getResources().getString(R.string.user_not_exists_msg), Toast.LENGTH_LONG).show();
                }else{
                    String otp = json.getString("oTp");
                    String user_id = json.getString("userId");

                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("userId", user_id);
                    // userId is committed before the language is read. If language is missing, the
                    // id stays saved but no screen opens.
                    editor.commit();

                    Intent intent = new Intent(LoginAlreadyActivity.this, LoginVerifyActivity.class);
                    intent.putExtra("otp", otp);
                    // The mobile number is read from the field when the reply arrives, not taken
                    // from the value that was posted.
                    intent.putExtra("mobile", mobile_tv.getText().toString());
                    intent.putExtra("type", "Login");
                    // A missing "language" throws JSONException here; the catch only prints it.
                    intent.putExtra("language", json.getString("language"));
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
