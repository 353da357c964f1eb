package com.obrevik.digitalsakshar.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obrevik.digitalsakshar.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Reports the app usage time: params[0] is the appduration address, which carries the user id and
 * the duration in its query. Returns the reply body, or "error" and the exception when the call
 * fails. Only a reply of Success, with or without JSON quotes and in any letter case, resets the
 * stored appDuration to its default; any other reply leaves it as it was.
 */
public class AppDurationAysn extends AsyncTask<String, Void, String> {

    private final Context context;

    public AppDurationAysn(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        String result;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(params[0]));
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            result = "error" + e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equalsIgnoreCase("\"Success\"") || result.equalsIgnoreCase("Success")) {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE).edit();
            editor.putString("appDuration", context.getString(R.string.app_duration_default));
            editor.commit();
        }
    }
}
