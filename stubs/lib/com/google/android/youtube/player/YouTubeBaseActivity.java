/*
 * Stand-in for the YouTube Android Player API (a player of another service that no registry serves):
 * only the members this app calls. The activity that hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
