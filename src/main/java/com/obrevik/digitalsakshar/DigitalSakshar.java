/*
 * Holds the current session's start time, from its first screen until it is reported, for the
 * whole application and keeps the running app-usage total as an HH:mm:ss string in the DsPref
 * preferences.
 */
package com.obrevik.digitalsakshar;

import android.app.Application;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DigitalSakshar extends Application {
    private long startTime = 0L;

    public String getTime;

    /**
     * Only the first screen of a session sets the start, which holds until GetAppDuration reports
     * the session, so the time spent on earlier screens is kept.
     */
    public void setStartTime(long startTime) {
        if (this.startTime == 0L) {
            this.startTime = startTime;
        }
    }

    public long getStartTime(){
        return startTime;
    }

    /**
     * Formats the time since startTime, so 3,725,000 ms gives 01:02:05. If appDuration is stored,
     * both strings are parsed as UTC clock times and their millis are added, so 00:30:00 plus
     * 01:02:05 gives 01:32:05. The result is saved back as the new stored total and returned.
     */
    public String GetAppDuration(){

        long millis = (System.currentTimeMillis() - getStartTime());
        // The session is reported: the next screen to resume starts a new one.
        startTime = 0L;
        String result = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
        SharedPreferences shared = getSharedPreferences("DsPref",MODE_PRIVATE);
        // Add the stored duration to the current session's duration
        if (shared.contains("appDuration")){
            String storedDuration = shared.getString("appDuration","00:00:00");
            SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm:ss");
            fmt1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date Dura = null;
            Date Stored = null;
            try {
                Dura = fmt1.parse(result);
                Stored = fmt1.parse(storedDuration);
            } catch (ParseException e) {
            }
            long durationMillis = Dura.getTime() + Stored.getTime();
            // Formatted as a count of hours, not a time of day, so a total of a day or more is kept.
            result = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(durationMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1));
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("appDuration", result);
        editor.commit();
        return result;
    }
}
