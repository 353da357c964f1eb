/*
 * Shows the downloaded videos for one component in a vertical list and times how long a logged-in
 * user stays in the app. onCreate wires the views, reads compId from the launching intent and
 * hands it to VideoDownloadedAdapter, which supplies the rows. onResume stamps a start time on the
 * shared DigitalSakshar application object. When the whole app leaves the foreground, onStop sends
 * the accumulated duration to the server and resets the stored duration once the server answers
 * Success. prefs is loaded in onCreate, so it is set before either lifecycle hook reads it.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.VideoDownloadedAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.VideosData;

import java.util.ArrayList;

public class VideosDownloadedActivity extends Activity
{
	private VideoView videoView;
	private RecyclerView videosRecycleView;
	private ArrayList<VideosData> dataList;
	private TextView title_tv,empty_view;
	private Button back_btn,tv_play_click;
	private SharedPreferences prefs;
	private String chk_userId = "";
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private ImageView banner_img;
	private DigitalSakshar appState;
	
	
	 @Override
	    protected void onResume(){
	    	super.onResume();
	        if(checkLogin())
	        {
	        	// The application object holds a start time shared across screens, and this
	        	// screen sets it only when the session has none yet.
	        	appState = ((DigitalSakshar)getApplicationContext());
	        	appState.setStartTime(System.currentTimeMillis());
	        }
	    }
	 
	 
	    @Override
	    protected void onStop()
	    {
	    	if(checkLogin())
	        {
	    	String chk_userId = prefs.getString("userId","");
	    	// An empty user id means there is no one to report for, so nothing is sent.
	    	if(!"".equals(chk_userId))
	    	{
	    		// Report the usage time only when the whole app goes to the background
	    		if (Utility.isApplicationSentToBackground(this))
	    		{
	    			String duration = appState.GetAppDuration(); 
	    			// With userId "42" the request becomes <main url><value
	    			// url>/appduration?userid=42&duration=<duration>, with the duration passed exactly
	    			// as GetAppDuration returns it.
	    			String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)+"/appduration?userid="+chk_userId+"&duration="+duration;
	    			PostDuration(url);
	    		}
	    	}
	        }
	    	 super.onStop();
	    }
	    
	    private void PostDuration(String url)
	    {
	    	new AppDurationAysn(this).execute(url);
	    }
	 
	 
		private Boolean checkLogin()
		{
			// Returns true only when the isLogin key exists and holds true; a missing key counts
			// as logged out.
			if(prefs.contains("isLogin"))
			{
				Boolean isLoged = prefs.getBoolean("isLogin", false);
				if(isLoged==true)
					return true;
				else
					return false;
			}
			else
			return false;
		}

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) 
  {
	  
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_videos_downloaded);
  
    VideoView videoView = (VideoView)findViewById(R.id.videoView1);
    
    
    videosRecycleView = (RecyclerView) findViewById(R.id.recycleview_videos);
	empty_view = (TextView)findViewById(R.id.empty_view);
	     
	     title_tv = (TextView)findViewById(R.id.title_tv);
		 back_btn = (Button)findViewById(R.id.back_btn);
	
		 Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf" );
		 back_btn.setTypeface(font);
		 title_tv.setText(getResources().getString(R.string.my_downloaded_courses));
		
		// The onResume and onStop hooks read prefs, and onCreate always runs before them, so the
		// field is set by then.
		prefs = getSharedPreferences(getResources().getString(
					R.string.prefs), MODE_PRIVATE);
		
		
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		mLayoutManager.setStackFromEnd(false);

		videosRecycleView.setLayoutManager(mLayoutManager);

		
		
		// The launching intent must carry extras, because getExtras() is dereferenced directly; a
		// missing compId becomes an empty string.
		String compId = getIntent().getExtras().getString("compId","");
		
		
		
		// The adapter receives only the context and compId, so it gathers the downloaded videos
		// itself and this activity keeps no list of its own.
		VideoDownloadedAdapter videodownloadedAdapter = new VideoDownloadedAdapter(this,compId);
		videosRecycleView.setAdapter(videodownloadedAdapter);
		
		
		
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	
	
  }

}
