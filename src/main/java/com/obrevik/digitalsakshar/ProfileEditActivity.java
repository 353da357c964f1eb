/*
 * Lets a logged-in user edit their profile and send it to the server, and reports how long the app
 * was in use when the app goes to the background. onCreate finds the views, applies the icon font
 * and fills the form from the extras of the starting intent. The Save button hands the form values
 * to PostMyData, which posts them as a URL-encoded form and then returns to ProfileActivity.
 * onResume and onStop share the application object and the "isLogin" and "userId" preferences to
 * time each visit and send the elapsed duration.
 */
package com.obrevik.digitalsakshar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ProfileEditActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView firstname_icon, lastname_icon, mobile_icon, email_icon, language_icon, city_icon, birthdate_icon, gender_icon;
    private EditText firstname_et, lastname_et, mobile_et, email_et, city_et, birthdate_et;
    private Spinner language_spn, gender_spn;
    private Button back_btn, save_btn;
    /**
     * Loaded in onCreate; onResume and onStop read it through checkLogin, which works because
     * onCreate always runs before either of them.
     */
    private SharedPreferences prefs;
    /**
     * Both come from the intent extras in setText and are sent with every save; profilePic cannot
     * be edited on this screen and goes back to the server as it arrived.
     */
    private String userId, profilePic;
    /**
     * Assigned only in onResume when logged in; onStop reads it under the same checkLogin test.
     */
    private DigitalSakshar appState;

    private Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin()){
            //AppDuration Start
            appState = ((DigitalSakshar)getApplicationContext());
            // Stamps the start of this visit on the shared application object; GetAppDuration
            // later reports time measured from this stamp.
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()){
            //AppDuration Register
            String userid = prefs.getString("userId","");
            if (!userid.equals("")){
                // The duration is sent only when this check passes for this activity.
                if (Utility.isApplicationSentToBackground(ProfileEditActivity.this)){
                    String duration = appState.GetAppDuration();
                    // The URL is built by plain concatenation, so userid and duration go into the
                    // query string without encoding.
                    String url = getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/appduration?userid="+userid+"&duration="+duration;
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
     * Returns true only when the "isLogin" key exists and holds true; a missing key counts as
     * logged out.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
        // Must be set before a date can be picked; Locale.US keeps the digits ASCII whatever the
        // device language.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Order matters: setFontAwesome and setText use the fields that findViewsById assigns.
        findViewsById();
        setFontAwesome();
        setText();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full endpoint is the main, value and profile-post URL resources joined in
                // that order.
                String url = getResources().getString(R.string.api_main_url).toString()+getResources().getString(R.string.api_value_url).toString()+getResources().getString(R.string.api_profile_post_url).toString();
                boolean isNetwrok = NetworkDetails.isNetworkAvailable(ProfileEditActivity.this);
                if (isNetwrok){
                    // Argument order must match the indices PostMyData reads: 0 is the URL, 1–8
                    // are first name, last name, mobile, email, birth date, city, language and
                    // gender, and 9 is userId.
                    new PostMyData().execute(url, firstname_et.getText().toString(),
                            lastname_et.getText().toString(),
                            mobile_et.getText().toString(),
                            email_et.getText().toString(),
                            birthdate_et.getText().toString(),
                            city_et.getText().toString(),
                            language_spn.getSelectedItem().toString(),
                            gender_spn.getSelectedItem().toString(), userId);

                }else {
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The activity is the listener itself, and its onClick reacts only to this field.
        birthdate_et.setOnClickListener(this);
    }

    private void findViewsById() {


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no up arrow; back_btn handles leaving the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        firstname_icon = (TextView) findViewById(R.id.firstname_icon);
        lastname_icon = (TextView) findViewById(R.id.lastname_icon);
        mobile_icon = (TextView) findViewById(R.id.mobile_icon);
        email_icon = (TextView) findViewById(R.id.email_icon);
        language_icon = (TextView) findViewById(R.id.language_icon);
        city_icon = (TextView) findViewById(R.id.city_icon);
        birthdate_icon = (TextView) findViewById(R.id.birthdate_icon);
        gender_icon = (TextView) findViewById(R.id.gender_icon);
        firstname_et = (EditText) findViewById(R.id.firstname_tv);
        lastname_et = (EditText) findViewById(R.id.lastname_tv);
        mobile_et = (EditText) findViewById(R.id.mobile_tv);
        email_et = (EditText) findViewById(R.id.email_tv);
        language_spn = (Spinner) findViewById(R.id.language_spn);
        city_et = (EditText) findViewById(R.id.city_tv);
        birthdate_et = (EditText) findViewById(R.id.birthdate_tv);
        // TYPE_NULL keeps the soft keyboard from opening, so the date picker opened in onClick is
        // the way to change the date.
        birthdate_et.setInputType(InputType.TYPE_NULL);
        gender_spn = (Spinner) findViewById(R.id.gender_spn);
        back_btn = (Button) findViewById(R.id.back_btn);
        save_btn = (Button) findViewById(R.id.save_btn);
    }

    private void setFontAwesome() {
        // The font asset renders the icon glyphs in these labels and buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        firstname_icon.setTypeface(typeface);
        lastname_icon.setTypeface(typeface);
        mobile_icon.setTypeface(typeface);
        email_icon.setTypeface(typeface);
        language_icon.setTypeface(typeface);
        city_icon.setTypeface(typeface);
        birthdate_icon.setTypeface(typeface);
        gender_icon.setTypeface(typeface);
        back_btn.setTypeface(typeface);
        save_btn.setTypeface(typeface);
    }

    private void setText() {
        // Expects the starting intent to carry extras under these keys; the spinners fall back to
        // position 0 when a value is not among their items.
        Bundle data = getIntent().getExtras();
        profilePic = data.getString("profilepic");
        firstname_et.setText(data.getString("firstname"));
        lastname_et.setText(data.getString("lastname"));
        mobile_et.setText(data.getString("mobileno"));
        email_et.setText(data.getString("email"));
        birthdate_et.setText(data.getString("dob"));
        city_et.setText(data.getString("location"));
        userId = data.getString("userid");
        language_spn.setSelection(
                getIndex(language_spn, data.getString("language")));
        gender_spn.setSelection(
                getIndex(gender_spn, data.getString("gender")));
    }

    private void finishActivity() {
        // Goes back by starting a new ProfileActivity and then finishing this one.
        Intent backintent = new Intent(ProfileEditActivity.this, ProfileActivity.class);
        startActivity(backintent);
        finish();
    }

    private DatePickerDialog datePickerDialog;

    private SimpleDateFormat dateFormatter;

    /**
     * A new dialog is built on every click and always opens on today's date, not on the date
     * already in the field.
     */
    private void setDateTimeField() {
        final Calendar newCalendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Both DatePicker and Calendar use zero-based months, so year 1990, month 4, day 7
                // is formatted as "07/05/1990".
                newDate.set(year, monthOfYear, dayOfMonth);
                birthdate_et.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        if (view == birthdate_et) {
            setDateTimeField();
            datePickerDialog.show();
        }
    }

    /**
     * Posts the profile form in the background and reports success on the UI thread.
     */
    private class PostMyData extends AsyncTask<String, Void, String> {

        String response_data;

        @Override
        protected String doInBackground(String... postData) {
            try {
                List<NameValuePair> postvalue = new ArrayList<NameValuePair>();
                // ProfilePicture is read from the activity field, not from postData.
                postvalue.add(new BasicNameValuePair("ProfilePicture", profilePic));
                postvalue.add(new BasicNameValuePair("FirstName", postData[1]));
                postvalue.add(new BasicNameValuePair("LastName", postData[2]));
                postvalue.add(new BasicNameValuePair("MobileNo", postData[3]));
                postvalue.add(new BasicNameValuePair("Email", postData[4]));
                postvalue.add(new BasicNameValuePair("DOB", postData[5]));
                postvalue.add(new BasicNameValuePair("Location", postData[6]));
                postvalue.add(new BasicNameValuePair("Language", postData[7]));
                postvalue.add(new BasicNameValuePair("gender", postData[8]));
                postvalue.add(new BasicNameValuePair("Userid", postData[9]));

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(postData[0]);
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(postvalue, "UTF-8");
                httpPost.setEntity(urlEncodedFormEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntitiy = httpResponse.getEntity();
                // If any step throws, response_data stays null and null is returned.
                response_data = EntityUtils.toString(httpEntitiy);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return response_data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The screen closes only once the server has saved the record.
            if (s == null || !(s.equalsIgnoreCase("\"Success\"") || s.equalsIgnoreCase("Success"))) {
                Toast.makeText(ProfileEditActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ProfileEditActivity.this, "Record saved successfully!!!", Toast.LENGTH_LONG).show();
            finishActivity();
        }
    }

    /**
     * Returns the position of the first item whose text matches myString, ignoring case, or 0 when
     * none matches. For example, with items "Male" and "Female", "female" gives 1. A null myString
     * matches nothing and gives 0.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


}
