package com.obrevik.digitalsakshar.custom;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obrevik.digitalsakshar.R;

/**
 * Small screen helpers shared by the activities.
 */
public class GenericManager {

    /**
     * Paints the status bar in the app's primary colour.
     */
    public void changeStatusBarColor(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
