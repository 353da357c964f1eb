/*
 * Registers a new user by posting a first name, last name and the mobile number handed over by the
 * launching screen to the server's Home endpoint on a background task. On a "Success" reply the
 * returned user id is stored in shared preferences and the server's OTP is passed to
 * LoginVerifyActivity. A "Failure" reply or any other status only shows a toast. The preferences
 * file is cleared when the screen is created, so isLogin and userId start absent. onResume and
 * onStop record and post app-use time through the application object only while isLogin is stored
 * as true.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LoginActivity extends AppCompatActivity {

    private TextView go_tv, skip_tv,already_user_tv;
    private ImageView back_tv;
    private EditText firstname_tv, lastname_tv;
    /**
     * Mobile number read from the launching intent; it is null if the extra was not supplied. It
     * is posted as MobileNo and forwarded to the verify screen.
     */
    private String mob_num;
    /**
     * The same preferences file that onCreate clears; it holds isLogin and userId.
     */
    SharedPreferences prefs;
    private LinearLayout mLinearLayout;
    /**
     * Assigned only in onResume when checkLogin is true; onStop reads it only under that same
     * check.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();
        // Moving focus to the layout stops the first-name field from holding focus when the screen
        // returns.
        firstname_tv.clearFocus();
        mLinearLayout.requestFocus();

        // Because onCreate clears the preferences, this holds only once isLogin has been stored as
        // true again.
        if(checkLogin()) {
            appState = ((DigitalSakshar) this.getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Posts the session length only when isLogin is true, a non-empty userId is stored and Utility
     * reports the app as sent to the background. The work runs before super.onStop().
     */
    protected void onStop() {
        if(checkLogin()){
            String userId = prefs.getString("userId", "");
            if (!userId.equals("") ) {
                boolean isBackground = Utility.isApplicationSentToBackground(this);
                if (isBackground) {
                    String AppTimeDuration=appState.GetAppDuration();
                    // Values are joined into the query string as they are, e.g. userId "42" and
                    // duration "120" give ".../appduration?userid=42&duration=120".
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
     * Returns true only when the isLogin key exists and its stored value is true. A missing key or
     * a false value gives false.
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
        setContentView(R.layout.activity_login);

        back_tv = (ImageView) findViewById(R.id.back_tv);
        go_tv = (TextView) findViewById(R.id.go_tv);
        skip_tv = (TextView) findViewById(R.id.skip_tv);
        firstname_tv = (EditText) findViewById(R.id.firstname_tv);
        lastname_tv = (EditText) findViewById(R.id.lastname_tv);
        mLinearLayout=(LinearLayout)findViewById(R.id.linearLayout_focus);

        //Already user
        already_user_tv = (TextView) findViewById(R.id.already_user_tv);

        // The preferences are opened and then immediately cleared. commit() is synchronous, so
        // every key is gone before any listener runs.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
        clearSharePrefs();

        //Fonts Awesome
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        go_tv.setTypeface(font2);

        // the number typed on the screen that opened this one
        mob_num = getIntent().getStringExtra("mobile_num");

        go_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first name needs at least 3 characters: "Al" is rejected and "Ali" is
                // accepted. The last name is not checked and may be empty.
                if(firstname_tv.getText().length()>2){
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/Home";
                    // When offline, only a toast is shown and no request is sent.
                    if (NetworkDetails.isNetworkAvailable(LoginActivity.this)) {
                        PostMyData myData = new PostMyData();
                        // The argument order is url, first name, last name, mobile, type;
                        // doInBackground reads them by index 0 to 4.
                        myData.execute(url, firstname_tv.getText().toString(), lastname_tv.getText().toString(), mob_num, getResources().getString(R.string.register));
                    }else{
                        Toast.makeText(LoginActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, "Please enter Firstname.", Toast.LENGTH_LONG).show();
                }
            }
        });

        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing isLogin as false keeps checkLogin false on later screens, so session
                // timing stays off. The screen then moves on to MainActivity.
                SharedPreferences.Editor editor=prefs.edit();
                editor.putBoolean("isLogin", false);
                editor.commit();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        already_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the existing-user sign-in screen and closes this one.
                Intent intent = new Intent(LoginActivity.this, LoginAlreadyActivity.class);
                startActivity(intent);
                finish();
            }
        });

        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void clearSharePrefs() {
        SharedPreferences shared_p = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
        shared_p.edit().clear().commit();
    }

    /**
     * Sends the registration POST off the main thread. The dialog opens in onPreExecute, the raw
     * reply body (or null) comes back from doInBackground, and onPostExecute parses it.
     */
    private class PostMyData extends AsyncTask<String, Void, String> {
        String response_data;
        /**
         * Built when the task is constructed, with the activity as its context.
         */
        private ProgressDialog pd = new ProgressDialog(LoginActivity.this);

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String firstname = strings[1];
            String lastname = strings[2];
            String mobilenum = strings[3];
            String type = strings[4];
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("FirstName", firstname));
                nameValuePairs.add(new BasicNameValuePair("LastName", lastname));
                nameValuePairs.add(new BasicNameValuePair("MobileNo", mobilenum));
                nameValuePairs.add(new BasicNameValuePair("Type", type));

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // The form is encoded as UTF-8 so that non-ASCII names are sent intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity respEntity = response.getEntity();
                response_data = EntityUtils.toString(respEntity);

            } catch (Exception e) {
                // Any failure (network, I/O, reading the body) leaves response_data null, which
                // onPostExecute turns into the generic error toast.
                e.printStackTrace();
            }
            return response_data;
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any branch, so it closes on every outcome.
            pd.dismiss();
            if (result == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A reply without "Response" throws JSONException; the catch below only prints it,
                // so the user sees no message.
                String response_status = json.getString("Response");
                // The comparison is case-sensitive: "failure" falls through to the final else
                // branch.
                if (response_status.equals("Failure")) {
                    Toast.makeText(LoginActivity.this, "User already exists", Toast.LENGTH_LONG).show();
                }else if (response_status.equals("Success")){
                    // Both oTp and userId must be present. If either is missing, JSONException is
                    // thrown before anything is saved.
                    String otp = json.getString("oTp");
                    String user_id = json.getString("userId");

                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putString("userId", user_id);
                    // Only userId is stored here; isLogin is left unset.
                    editor.commit();

                    Intent intent = new Intent(LoginActivity.this, LoginVerifyActivity.class);
                    intent.putExtra("otp", otp);
                    intent.putExtra("mobile", mob_num);
                    intent.putExtra("type", getResources().getString(R.string.register));
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(LoginActivity.this, "Invalid Credentails", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
