/*
 * Where signed-out users land: the splash screen, logout and every "login needed" branch open it.
 * A new user gives the mobile number here and goes on to LoginActivity with it; an existing user
 * goes to LoginAlreadyActivity; skip browses as a guest.
 */
package com.obrevik.digitalsakshar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {

    private EditText mobile_tv;
    private TextView new_user_tv, already_user_tv, skip_tv;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mobile_tv = (EditText) findViewById(R.id.mobile_tv);
        new_user_tv = (TextView) findViewById(R.id.new_user_tv);
        already_user_tv = (TextView) findViewById(R.id.already_user_tv);
        skip_tv = (TextView) findViewById(R.id.skip_tv);

        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);

        new_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobile_tv.getText().length() > 9) {
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.putExtra("mobile_num", mobile_tv.getText().toString());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WelcomeActivity.this, "Please enter Mobile Number.", Toast.LENGTH_LONG).show();
                }
            }
        });

        already_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, LoginAlreadyActivity.class);
                startActivity(intent);
                finish();
            }
        });

        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isLogin", false);
                editor.commit();
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
