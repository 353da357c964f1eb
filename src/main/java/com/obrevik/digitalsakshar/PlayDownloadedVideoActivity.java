/*
 * Plays a video downloaded for offline use: the encrypted file of the "videoId" extra is decrypted
 * into a clear copy in the app's private cache, which the VideoView plays and which is deleted when
 * the screen closes, so that offline videos stay encrypted.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.obrevik.digitalsakshar.custom.EncryptDecryptAlgo;
import com.obrevik.digitalsakshar.custom.FileDownloader;

import java.io.File;

public class PlayDownloadedVideoActivity extends Activity {
    private File clearCopy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_downloaded_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView1);

        String videoId = getIntent().getStringExtra("videoId");
        clearCopy = new File(getCacheDir(), videoId + getResources().getString(R.string.videoExtension));
        try {
            new EncryptDecryptAlgo().decryptfile(FileDownloader.offlineVideoPath(this, videoId), clearCopy.getPath());
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(clearCopy.getPath());
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        clearCopy.delete();
        super.onDestroy();
    }
}
