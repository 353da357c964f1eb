package com.obrevik.digitalsakshar.custom;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Reports the app usage time: params[0] is the appduration address, which carries the user id and
 * the duration in its query. Returns the reply body, or "error" and the exception when the call
 * fails; callers compare the result with Success.
 */
public class AppDurationAysn extends AsyncTask<String, Void, String> {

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
}
