/*
 * Hosts the app's tabbed home screen: a ViewPager of five category fragments linked to a
 * TabLayout, and a toolbar menu whose entries depend on the "isLogin" flag in the app's private
 * preferences. The same preferences hold the chosen language, the user id and the app duration.
 * onCreate opens the language dialog whenever no usable language is stored. A choice is saved
 * locally and, for a user with a stored id, posted by PostMyData, which then restarts this
 * activity; a guest's choice restarts it through refreshApp. onResume and onStop bracket a usage
 * session whose duration is sent to the server when the app goes to the background.
 */
package com.obrevik.digitalsakshar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.obrevik.digitalsakshar.adapter.ViewPagerAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Application object that keeps the session start time; it is assigned only in onResume and
     * only for a signed-in user, and onStop reads it under the same login check.
     */
    private DigitalSakshar appState;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView lang_icon;
    private TextView lang_selected;
    private Dialog languageDialog;
    private TextView cancel_btn;
    /**
     * Language picked in the dialog; PostMyData.onPostExecute reads it later for its toast, so it
     * must be set before that task is started.
     */
    private String selectedLanguage;
    private ImageView logo;
    private ListView lang_list;
    private TextView main_title_tv;
    private TextView main_title_tagline;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Iconify.with(new FontAwesomeModule());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // prefs is first assigned here, and checkLogin and the menu callbacks all read it, so
        // nothing that uses them may run before this point.
        String prefs_key = getResources().getString(R.string.prefs);
        prefs = getSharedPreferences(prefs_key, MODE_PRIVATE);
        // The dialog is forced in three cases: the key is absent, it is an empty string, or it
        // holds the literal text "null" in any letter case; any other stored value skips it.
        if (!prefs.contains("language")){
           language_clicked();
        } else if (prefs.getString("language","").isEmpty()){
           language_clicked();
        } else if (prefs.getString("language","").equalsIgnoreCase("null")){
            language_clicked();
        }
    }

    /**
     * Tab order follows the order of addFragment calls, and each title string becomes the label
     * that setupWithViewPager puts on the matching tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentHome(), "Home");
        adapter.addFragment(new FragmentAcademics(), "Academics");
        adapter.addFragment(new FragmentTechnology(), "Technology");
        adapter.addFragment(new FragmentBusiness(), "Business");
        adapter.addFragment(new FragmentDesigningTools(), "Designing Tools");
        viewPager.setAdapter(adapter);
    }

    /**
     * Both branches set the same five items, so the login state fully decides which entries show
     * and whether the last item reads as logout or login.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Search Menu Icon
        menu.findItem(R.id.action_search).setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_search).
                        colorRes(R.color.colorWhite).actionBarSize());
        menu.findItem(R.id.empty).setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_ellipsis_v).
                        colorRes(R.color.colorWhite).actionBarSize());

        // The menu is built from the flag at inflate time, so a login change made elsewhere shows
        // here only after the menu is rebuilt or the activity restarts.
        if (checkLogin()) {
            menu.findItem(R.id.action_dashboard).setVisible(true);
            menu.findItem(R.id.action_courses).setVisible(true);
            menu.findItem(R.id.action_profile).setVisible(true);
            menu.findItem(R.id.action_lang).setVisible(true);
            menu.findItem(R.id.action_logout).setTitle(getResources().getString((R.string.logout_toggle)));
        } else {
            menu.findItem(R.id.action_dashboard).setVisible(false);
            menu.findItem(R.id.action_courses).setVisible(false);
            menu.findItem(R.id.action_profile).setVisible(false);
            menu.findItem(R.id.action_lang).setVisible(false);
            menu.findItem(R.id.action_logout).setTitle(getResources().getString((R.string.login_toggle)));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The checks are separate ifs rather than a chain; only one id matches, and the login-only
     * actions check checkLogin again in case the item was reached while hidden.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_dashboard)
            if (checkLogin()) {
                dashboard_clicked();
            }
        if (item.getItemId() == R.id.action_courses)
            if (checkLogin()) {
                courses_clicked();
            }

        if (item.getItemId() == R.id.action_search) {
            search_clicked();
        }
        if (item.getItemId() == R.id.action_lang) {
            if (checkLogin()) {
                language_clicked();
            }
        }
        if (item.getItemId() == R.id.action_profile) {
            if (checkLogin()) {
                profile_clicked();
            }
        }
        // This one item handles both cases: logout_clicked clears the preferences and opens
        // WelcomeActivity whatever the current login state.
        if (item.getItemId() == R.id.action_logout) {
            logout_clicked();
        }
        if (item.getItemId() == R.id.action_watchlist) {
            watchList_clicked();
        }
        if (item.getItemId() == R.id.action_policy) {
            privacyPolicy_clicked();
        }
        if (item.getItemId() == R.id.action_terms) {
            termsOfUse_clicked();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Progress dialog shown while downloading
         */
        ProgressDialog pDialog;

        /**
         * Sets up a horizontal 0–100 progress dialog on the UI thread before doInBackground
         * starts; onProgressUpdate and onPostExecute use the same pDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // f_url[0] is the source address; any further arguments are ignored.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream("/sdcard/downloadedfile.jpg");

                // The file is copied in 1024-byte chunks read from an 8192-byte buffered stream.
                byte data[] = new byte[1024];

                long total = 0;

                // Percent is the bytes received so far times 100, divided by the reported length.
                // For example, with a length of 2048, after the first 1024-byte chunk it publishes
                // "50" and after the second "100"; the value travels as a String and is parsed
                // back in onProgressUpdate.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure in opening, reading or writing ends up here and is only logged; the
                // method still returns null and the dialog is then dismissed as usual.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();

        }

    }

    /**
     * Starts a new timing session each time the activity comes to the front, but only for a
     * signed-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin()) {
            appState = ((DigitalSakshar) getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * The duration is reported only when the user is signed in, a user id is stored, and the whole
     * app, not just this screen, is going to the background.
     */
    @Override
    protected void onStop() {
        if (checkLogin()) {
            String loginid = prefs.getString("userId", "");

            if (!loginid.isEmpty()) {
                if (Utility.isApplicationSentToBackground(this)) {
                    String appDurs = appState.GetAppDuration();
                    // The user id and the duration string are placed directly into the query of a
                    // GET-style address built from the two API base resources.
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)
                            + "/appduration?userid=" + loginid + "&duration=" + appDurs;
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    /**
     * Sends the duration and, on success, resets the stored "appDuration" to the default resource
     * value; on failure the stored value is left as it was.
     */
    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    /**
     * Returns true only when the "isLogin" key exists and holds true; a missing key and a stored
     * false both give false.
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

    /**
     * This activity is finished after the launch, so going back from search does not return here;
     * the fade animations replace the default transition.
     */
    private void search_clicked() {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Profile also finishes this activity, unlike dashboard and courses, which leave it on the
     * back stack.
     */
    private void profile_clicked() {
        Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
        startActivity(intent);
        finish();

    }

    private void dashboard_clicked() {
        Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
        startActivity(intent);

    }

    private void courses_clicked() {
        Intent intent = new Intent(MainActivity.this, MyCoursesActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a fresh dialog on every call and stores its views in fields, so the listeners below
     * always act on the dialog currently shown.
     */
    private void language_clicked() {
        languageDialog = new Dialog(MainActivity.this);
        languageDialog.setContentView(R.layout.dailog_language);
        lang_icon = (TextView) languageDialog.findViewById(R.id.lang_icon);
        lang_selected = (TextView) languageDialog.findViewById(R.id.lang_selected);
        cancel_btn = (TextView) languageDialog.findViewById(R.id.cancel_btn);
        lang_list = (ListView) languageDialog.findViewById(R.id.lang_list);

        // The cancel button is offered only when a language key already exists; on first selection
        // the user must pick an item because the dialog is also not cancelable.
        if (prefs.contains("language")) {
            cancel_btn.setVisibility(View.VISIBLE);
            String language = prefs.getString("language", "English)");
            lang_selected.setText(language);
        } else {
            cancel_btn.setVisibility(View.GONE);
        }

        // The icon TextView shows a glyph from the FontAwesome font loaded from assets.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        lang_icon.setTypeface(iconFont);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageDialog.dismiss();
            }
        });

        lang_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The adapter's item at the tapped position is taken as the language name and
                // committed at once, before any network call, so the local choice holds even if
                // the post fails.
                selectedLanguage = (String) adapterView.getAdapter().getItem(position);
                editor = prefs.edit();
                editor.putString("language", selectedLanguage);
                editor.commit();
                languageDialog.dismiss();
                // Without a stored user id the choice is only saved locally, and refreshApp
                // restarts the activity so that the tabs load in that language.
                String loginid = prefs.getString("userId", "");
                if (!loginid.isEmpty()) {
                    String postUrl = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)
                            + "/UserLanguage";
                    if (NetworkDetails.isNetworkAvailable(MainActivity.this)) {
                        // Arguments are positional: PostMyData reads the address as params[0], the
                        // user id as params[1] and the language as params[2].
                        new PostMyData().execute(postUrl, loginid, selectedLanguage);
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    refreshApp();
                }
            }
        });

        // Back presses and outside touches cannot close the dialog; only a list selection or the
        // cancel button does.
        languageDialog.setCancelable(false);
        languageDialog.show();
    }

    /**
     * Signed-in users go to the watch list and others to WelcomeActivity; in both cases this
     * activity finishes.
     */
    private void watchList_clicked() {
        if (checkLogin()) {
            Intent intent = new Intent(MainActivity.this, WatchListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
            startActivity(intent);
        }
        finish();

    }

    private void privacyPolicy_clicked() {
        Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    private void termsOfUse_clicked() {
        Intent intent = new Intent(MainActivity.this, TermsOfUseActivity.class);
        startActivity(intent);
    }

    /**
     * Clearing removes every key in the preferences file, including "language", so the next
     * MainActivity onCreate prompts for a language again.
     */
    private void logout_clicked() {
        String prefs_key = getResources().getString(R.string.prefs);
        SharedPreferences settings = getSharedPreferences(prefs_key, MODE_PRIVATE);
        settings.edit().clear().commit();
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the user id and language as a form body, then restarts MainActivity so the new choice
     * is picked up.
     */
    private class PostMyData extends AsyncTask<String, String, String> {
        private ProgressDialog pd = new ProgressDialog(MainActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // If the request throws, the stack trace is printed and an empty string is returned.
            String result = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Form field names are "UserId" and "Language"; the values come from params[1] and
                // params[2].
                nameValuePairs.add(new BasicNameValuePair("UserId", params[1]));
                nameValuePairs.add(new BasicNameValuePair("Language", params[2]));
                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                result = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The server reply is not examined; the toast and the restart happen whether the post
         * succeeded, failed or returned nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            Toast.makeText(MainActivity.this, "You selected " + selectedLanguage + " language", Toast.LENGTH_SHORT).show();
            // Starting a new MainActivity and finishing this one reloads the screen, so onCreate
            // runs again and reads the stored language.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restarts this activity in the same way PostMyData.onPostExecute does.
     */
    private void refreshApp() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

}
