/*
 * Shows the privacy policy text bundled in the app's assets inside a WebView, with a back button
 * that closes the screen. While the user is logged in, onResume stamps a start time on the shared
 * application object. onStop then reads a duration from that object and posts it to the server,
 * but only when the whole app is leaving the foreground.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;


public class PrivacyPolicyActivity extends Activity {
    private Button back_btn;
    private WebView wv_policy;
    private SharedPreferences prefs;
    private DigitalSakshar appState;
    /**
     * Runs on every return to this screen, so a logged-in session is timed from the latest resume.
     * Screens opened while logged out leave appState unset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin() == true){
            appState = ((DigitalSakshar)getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * The duration is only sent when the user is logged in, a stored userId is non-empty, and
     * Utility reports that the app itself is going to the background. Moving to another screen of
     * the app sends nothing.
     */
    @Override
    protected void onStop() {
        if (checkLogin() == true){
            String userid = prefs.getString("userId", "");
            if (!userid.equals("")) {
                if (Utility.isApplicationSentToBackground(this)) {
                    String duration = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url)
                            + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userid + "&duration=" + duration;
                    //Call Post Services
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    /**
     * Returns true only when the isLogin key exists and holds true. It depends on prefs, which
     * onCreate sets before onResume or onStop can run.
     */
    private Boolean checkLogin() {
        if(prefs.contains("isLogin")){
            if(prefs.getBoolean("isLogin", false)==true){
                return true;
            }
            else {
                return false;
            }
        }
        else return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);

        back_btn=(Button)findViewById(R.id.back_btn);
        wv_policy=(WebView)findViewById(R.id.wv_policy);

        // The back button's label is drawn with the icon font from assets, so its text is a glyph
        // of that font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(font);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wv_policy.getSettings().setStandardFontFamily("sans-serif");
        // The policy is a plain text asset, rendered as text by the WebView.
        wv_policy.loadUrl("file:///android_asset/doc_privacy_policy.txt");

    }
}
