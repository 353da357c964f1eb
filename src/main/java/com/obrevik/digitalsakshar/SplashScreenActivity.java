/*
 * Shows a splash layout for a fixed delay and then opens MainActivity when the stored "isLogin"
 * flag is true, or WelcomeActivity when it is false or missing.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obrevik.digitalsakshar.custom.GenericManager;

public class SplashScreenActivity extends Activity {

    private SharedPreferences prefs;
    private ImageView splashscreen;
    private GenericManager gManager;
    /**
     * Delay in milliseconds before routing, here 2.5 seconds.
     */
    private static int SPLASH_TIME_OUT = 2500;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        gManager = new GenericManager();
        gManager.changeStatusBarColor(SplashScreenActivity.this);
        // The manager is needed only for the one status bar call.
        gManager = null;

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
        splashscreen = findViewById(R.id.splashscreen);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing key and a false value both lead to WelcomeActivity.
                if(prefs.contains("isLogin")){
                    Boolean isLogin = prefs.getBoolean("isLogin", false);
                    if (isLogin){
                        Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(main);
                    } else{
                        Intent welcome = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                        startActivity(welcome);
                    }
                }else{
                    Intent welcome = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(welcome);
                }
                // Finishing the splash keeps Back from returning to it.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
