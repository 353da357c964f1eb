/*
 * Checks a one-time code sent to a mobile number and then signs the user in. The expected code,
 * account type, number and language come in as intent extras. The four single-digit boxes are
 * filled by hand or from an SMS caught by the SMS Retriever broadcast, and submit compares their
 * joined text with the expected code. On a match, a "New User" account first posts its name and
 * number to the server in a background task and is signed in only on a "Success" reply, while any
 * other account is signed in at once. Signing in sets the isLogin preference, which onResume and
 * onStop read before tracking app duration.
 */
package com.obrevik.digitalsakshar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.GenericManager;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginVerifyActivity extends AppCompatActivity
{
    private RelativeLayout edit_el;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private EditText otp1_et;

     /**
      * Looks the box up once and caches it in the field; onCreate already fills the field, so
      * after that this simply returns it. The other three getters follow the same pattern.
      */
     EditText  getOtp1_et()
     {
         if (otp1_et ==null)
             otp1_et = (EditText) findViewById(R.id.otp1_et);
         return otp1_et;
     }

    private EditText otp2_et;

     EditText getOtp2_et()
     {
         if (otp2_et == null)
             otp2_et = (EditText) findViewById(R.id.otp2_et);
         return otp2_et;
     }

    private EditText otp3_et;

      EditText getOtp3_et()
     {
         if (otp3_et ==null)
             otp3_et = (EditText) findViewById(R.id.otp3_et);
         return otp3_et;
     }

    private EditText otp4_et;
      EditText getOtp4_et()
    {
        if(otp4_et==null)
            otp4_et = (EditText) findViewById(R.id.otp4_et);
        return otp4_et;
    }

    private TextView firstname_icon;
    private TextView lastname_icon;
    private RelativeLayout otp_rl;
    /**
     * Expected code from the "otp" extra; VerifyCode compares it case-insensitively with the four
     * boxes joined.
     */
    private String otp_val;
    /**
     * The value "New User", in any case, selects the name form and the server registration path;
     * any other value signs in directly after the code matches.
     */
    private String type_val;
    private DigitalSakshar appState;
    private String mobile_val;
    private ImageView back_tv;
    private TextView text_number_tv,resend_tv,submit_tv,timer_tv;
    private LinearLayout timer_ll;
    private EditText firstname_tv;
    private EditText lastname_tv;
    private SharedPreferences prefs;
    private Dialog d;
    private GenericManager gManager;
    private String language_val;



/**
 * Records the session start time on the application object, but only while the stored isLogin flag
 * is true.
 */
@Override
protected void onResume()
{
    super.onResume();
    if (checkLogin())
    {
        appState = ((DigitalSakshar)getApplicationContext());
        appState.setStartTime(System.currentTimeMillis());
    }
}

    @Override
    protected void onStop()
    {
        // Duration is reported only for a logged-in user with a non-empty stored userId, and only
        // when Utility.isApplicationSentToBackground returns true.
        if (checkLogin())
        {
            String userId = prefs.getString("userId", "");
            if (!userId.equals(""))
            {
                if (Utility.isApplicationSentToBackground(this))
                {
                    String totalTimeStr = appState.GetAppDuration();
                    // Builds the URL from the two API string resources plus the appduration path,
                    // with userId and duration as query parameters; PostDuration hands it to
                    // AppDurationAysn.
                    String url = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/appduration?userid=" + userId + "&duration=" + totalTimeStr;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    /**
     * Code assembled by the box watchers; VerifyCode overwrites it with the four boxes joined, and
     * ClearTextVal resets it to empty.
     */
    private String entered_otp ="";

@SuppressLint("SetTextI18n")
@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_otp_verification);

    edit_el = (RelativeLayout) findViewById(R.id.edit_el);
    back_tv = (ImageView) findViewById(R.id.back_tv);
    text_number_tv = (TextView) findViewById(R.id.text_number_tv);
    otp1_et = (EditText) findViewById(R.id.otp1_et);
    otp2_et = (EditText) findViewById(R.id.otp2_et);
    otp3_et = (EditText) findViewById(R.id.otp3_et);
    otp4_et = (EditText) findViewById(R.id.otp4_et);
    firstname_icon = (TextView) findViewById(R.id.firstname_icon);
    lastname_icon = (TextView) findViewById(R.id.lastname_icon);
    submit_tv = (TextView) findViewById(R.id.submit_tv);
    firstname_tv = (EditText) findViewById(R.id.firstname_tv);
    lastname_tv = (EditText) findViewById(R.id.lastname_tv);
    // prefs must be set here before checkLogin can run; onResume and onStop both come after
    // onCreate, so it is ready for them.
    prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
    // GenericManager is needed only to colour the status bar, so the reference is dropped straight
    // after.
    gManager = new GenericManager();
    gManager.changeStatusBarColor(LoginVerifyActivity.this);
    gManager = null;

    // Precondition: the launching intent must carry the otp, type, mobile and language extras,
    // because type and language are dereferenced below.
    final Bundle bundle = getIntent().getExtras();
    otp_val = bundle.getString("otp");
    type_val = bundle.getString("type");
    mobile_val = bundle.getString("mobile");
    language_val = bundle.getString("language");
    // Appends the mobile number to whatever label text the layout already holds.
    text_number_tv.setText(text_number_tv.getText()+mobile_val);

    if (type_val.equalsIgnoreCase("New User"))
    {
        edit_el.setVisibility(View.VISIBLE);
    }
    else
    {
        SharedPreferences.Editor editor_one = prefs.edit();
        // The literal text "null" counts as no language and is stored as English; any other value
        // is saved as given.
        if(language_val.equals("null"))
        {
            editor_one.putString("language","English");
        }
        else
        {
            editor_one.putString("language",language_val);
        }
        // commit writes synchronously, so the language is in preferences before the user moves on.
        editor_one.commit();

        edit_el.setVisibility(View.GONE);
    }

    // The two name icons are glyphs drawn with the Font Awesome font bundled as an asset.
    Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
    firstname_icon.setTypeface(myTypeface);
    lastname_icon.setTypeface(myTypeface);

    otp1_et.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Fires on every edit. Once the box holds one character, that character is appended and
        // focus moves to the next box. Clearing a box does not shorten entered_otp, but VerifyCode
        // rebuilds the code from the boxes, so the watchers matter mainly for moving focus.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // append the digit and move focus to the next box
            if (otp1_et.getText().toString().length()==1)
            {
                entered_otp = entered_otp +otp1_et.getText().toString();
                otp2_et.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    otp2_et.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (otp2_et.getText().toString().length()==1)
            {
                entered_otp = entered_otp +otp2_et.getText().toString();
                otp3_et.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    });

    otp3_et.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (otp3_et.getText().toString().length()==1)
            {
                entered_otp = entered_otp +otp3_et.getText().toString();
                otp4_et.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    otp4_et.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The last box has no next box, so its digit is only appended.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (otp4_et.getText().toString().length()==1)
            {
                entered_otp = entered_otp +otp4_et.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    // Returns to WelcomeActivity and finishes this screen so that it does not stay on the back
    // stack.
    back_tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginVerifyActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    });

    submit_tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            VerifyCode();
        }
    });

    // The code's SMS arrives through the SMS Retriever broadcast; its four digits go into the four
    // boxes, whose watchers build the entered code as if it had been typed.
    customOtpBroadcast = new CustomOtpBroadcast();
    customOtpBroadcast.initSmsListener(new CustomOtpBroadcast.SMSListenerCustom() {
        @Override
        public void onOTPReceived(String otp) {
            // Takes the first standalone run of exactly four digits. For example, "Your code is
            // 4821." yields "4821", while "12345" does not match because of the word boundaries.
            // If nothing matches, the boxes are left as they are.
            Matcher digits = Pattern.compile("\\b\\d{4}\\b").matcher(otp);
            if (digits.find()) {
                String code = digits.group();
                // Each setText fires that box's watcher, which moves focus along just as typing
                // would.
                otp1_et.setText(code.substring(0, 1));
                otp2_et.setText(code.substring(1, 2));
                otp3_et.setText(code.substring(2, 3));
                otp4_et.setText(code.substring(3, 4));
            }
        }

        @Override
        public void onOTPTimeOut() {
            // After a timeout, manual entry still works because the boxes stay editable.
            Toast.makeText(LoginVerifyActivity.this, "Timed out waiting for the SMS, please enter the code", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onOTPReceivedError(String msg) {
            Toast.makeText(LoginVerifyActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    });
    // Registered here and paired with unregisterReceiver in onDestroy.
    registerReceiver(customOtpBroadcast, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
    try {
        SmsRetriever.getClient(this).startSmsRetriever();
    } catch (RuntimeException e) {
        // Without Google Play services the code is typed in by hand.
    }

}


    /**
     * Posts the dismissal to the calling thread's looper after time milliseconds; d must be
     * non-null when the delay runs.
     */
    public void timerDelayRemoveDialog(long time, final Dialog d)
    {
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                d.dismiss();
            }
        }, time);
    }


    private void TimerCount()
    {
        // Counts down 30 seconds, ticking once a second.
        new CountDownTimer(30000,1000)
        {
            @Override
            public void onTick(long millisUntilFinished) {

                // Shows whole seconds with no padding. For example, 25400 ms left shows "00:25"
                // and 9000 ms shows "00:9".
                timer_tv.setText("00:"+millisUntilFinished / 1000);

            }
            @Override
            public void onFinish()
            {
                // When the countdown ends, the timer row is hidden and the resend option is shown.
                timer_tv.setText("00:00");
                timer_ll.setVisibility(View.INVISIBLE);
                resend_tv.setVisibility(View.VISIBLE);
            }
        }.start();
    }


    /**
     * Removes every key in the app's preferences file, isLogin and userId included.
     */
    private void clearSharePrefs()
    {
        SharedPreferences prefs= getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    /**
     * Returns true only when the isLogin key exists and holds true; a missing key counts as logged
     * out.
     */
    private Boolean checkLogin()
    {
        if (prefs.contains("isLogin"))
        {
            if (prefs.getBoolean("isLogin", false))
            {
                return true;
            }
            else
            {
                return false;
            }

        }
        return false;
    }


    private void VerifyCode()
    {
        // The code is read from the four boxes as they stand, whatever order they were filled in.
        entered_otp = otp1_et.getText().toString() + otp2_et.getText() + otp3_et.getText() + otp4_et.getText();
        // For example, an expected code of "4821" with boxes 4, 8, 2 and 1 matches. Because the
        // codes are digits, ignoring case changes nothing.
        if (otp_val.equalsIgnoreCase(entered_otp))
        {
            if (type_val.equalsIgnoreCase("New User")) {

                newUserProfile();
            }
            else
            {
                setLoginSharedPreferences();
            }
        }
        else
        {
            // A wrong code empties all four boxes, so the user starts again from the first box.
            ClearTextVal();
            Toast.makeText(LoginVerifyActivity.this,"Please enter the correct OTP", Toast.LENGTH_LONG).show();
        }
    }


    private void ClearTextVal()
    {
        otp1_et.setText("");
        otp2_et.setText("");
        otp3_et.setText("");
        otp4_et.setText("");
        entered_otp = "";
    }


    /**
     * commit finishes writing isLogin before MainActivity starts, so that activity sees the user
     * as logged in. finish removes this screen from the back stack.
     */
    private void setLoginSharedPreferences()
    {
        SharedPreferences.Editor editor_one = prefs.edit();
        editor_one.putBoolean("isLogin",true);
        editor_one.commit();
        Intent intent = new Intent(LoginVerifyActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void newUserProfile()
    {
        // The first name must be longer than two characters: "Ann" passes and "Al" is refused. The
        // last name is not checked.
        if (firstname_tv.getText().toString().length() >2)
        {
            String url = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/SaveUserDetails";
            if(NetworkDetails.isNetworkAvailable(LoginVerifyActivity.this))
            {
                // The order of the arguments must match the params indices read in doInBackground:
                // url, first name, last name, mobile.
                new PostMyData().execute(url,firstname_tv.getText().toString(),lastname_tv.getText().toString(),mobile_val);
            }
            else
            {
                Toast.makeText(LoginVerifyActivity.this,getString(R.string.no_working_internet_msg),Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(LoginVerifyActivity.this,"Please enter first name",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Assigned in onCreate; the null check in onDestroy covers the case where onCreate ends before
     * assignment.
     */
    CustomOtpBroadcast customOtpBroadcast = null;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (customOtpBroadcast != null)
        {
            unregisterReceiver(customOtpBroadcast);
        }
    }


    /**
     * Posts the new user's details as a UTF-8 URL-encoded form on a background thread, with a
     * progress dialog shown from before the request until the reply is handled.
     */
    private class PostMyData extends AsyncTask<String, Void, String>
    {
        String response_data;
        private ProgressDialog pd = new ProgressDialog(LoginVerifyActivity.this);

        @Override
        protected void onPreExecute()
        {
            pd.setMessage("Please wait..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String url = params[0];
            String first_name = params[1];
            String last_name = params[2];
            String mobileno = params[3];
            // Starts empty so that any exception below returns "", which onPostExecute treats as
            // failure.
            String result = "";
            try
            {
                ArrayList<NameValuePair> nameValue = new ArrayList<NameValuePair>();
                nameValue.add(new BasicNameValuePair("FirstName", first_name));
                nameValue.add(new BasicNameValuePair("LastName",last_name));
                nameValue.add(new BasicNameValuePair("MobileNo",mobileno));

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost HttpPost  = new HttpPost(url);
                HttpPost.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
                HttpResponse response = httpClient.execute(HttpPost);
                result = EntityUtils.toString(response.getEntity());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result)
        {
            pd.dismiss();
            // Accepts the reply both as bare Success and as the JSON string "\"Success\"", in any
            // case. Anything else, including an empty reply, shows the generic error.
            if (result.equalsIgnoreCase("\"Success\"") || result.equalsIgnoreCase("Success"))
            {
                setLoginSharedPreferences();
            }
            else
            {
                Toast.makeText(LoginVerifyActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Sends a POST with no body to the URL in params[0]. It then reads the "oTp" field of the JSON
     * reply into otp_val, so a later submit compares against the new code.
     */
    private class ResendOTPAysnc extends AsyncTask<String, Void, String>
    {
        String data = "";
        String response_data;
        private ProgressDialog pd = new ProgressDialog(LoginVerifyActivity.this);

        @Override
        protected void onPreExecute()
        {
            pd.setMessage("Please wait..");
            pd.show();
        }


        @Override
        protected String doInBackground(String... params)
        {
    /************************************************
     * Start Post Data to Server
     ***********************************************/

            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                data = EntityUtils.toString(resEntity);
                response_data =data;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return data;
        }
        /*****************************************************
         * Start Parse Response JSON Data
         *****************************************************/
        protected void onPostExecute(String result)
        {
            pd.dismiss();
            try
            {
                JSONObject json = new JSONObject(result);
                // An empty or non-JSON reply, or one without "oTp", throws here and leaves the
                // previous expected code in place.
                otp_val = json.getString("oTp");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Runs the duration upload through AppDurationAysn, passing this activity and the prepared
     * URL.
     */
    private void PostDuration(String url)
    {
        new AppDurationAysn(this).execute(url);
    }
}
