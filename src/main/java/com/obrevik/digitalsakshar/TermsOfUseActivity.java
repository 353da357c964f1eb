/*
 * Shows the terms of use from a bundled asset in a WebView and lets the user leave with a back
 * button. Like the other screens, it stamps a start time on the application object in onResume. In
 * onStop it sends the elapsed duration for the stored userId when the app goes to the background,
 * and resets the stored appDuration after a successful reply.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;


public class TermsOfUseActivity extends Activity {

    private SharedPreferences prefs;
    private Button back_btn;
    private WebView wv_terms;
    /**
     * Set only in onResume while logged in; onStop uses it under the same login check.
     */
    private DigitalSakshar appState;

    @Override
    protected void onResume() {
        super.onResume();
        // prefs is already loaded here because onCreate runs before onResume.
        if (checkLogin()){
            //AppDuration Start
            appState = ((DigitalSakshar)getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()){
            //AppDuration Register
            String userId = prefs.getString("userId","");
            if (!userId.equals("")){
                // The duration is reported only when this check passes for this activity.
                if (Utility.isApplicationSentToBackground(TermsOfUseActivity.this)) {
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
     * Logged in only when the "isLogin" key exists and is true.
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
        setContentView(R.layout.activity_terms_use);

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);

        back_btn = findViewById(R.id.back_btn);
        wv_terms = findViewById(R.id.wv_terms);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        // The icon font lets the button text render as a glyph.
        back_btn.setTypeface(typeface);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this screen; no other activity is started on the way back.
                TermsOfUseActivity.this.finish();
            }
        });

        wv_terms.getSettings().setStandardFontFamily("verdana");
        // Loads the bundled doc_terms.txt asset into the WebView, rendered in the standard font
        // family set just above.
        wv_terms.loadUrl("file:///android_asset/doc_terms.txt");
    }
}
