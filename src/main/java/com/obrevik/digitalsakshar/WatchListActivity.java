/*
 * Loads the signed-in user's watchlist from the server and shows it as a vertical list. It shows
 * an empty message when there are no entries and a try-again panel when offline. onCreate loads
 * preferences and calls getDataWatchList, which checks the user id and network before starting
 * PrefetchData. PrefetchData fetches a JSON array off the main thread, turns each entry into a
 * HomeDataNew in dataList and attaches a WatchListAdapter. Leaving by the back button or system
 * back opens MainActivity before finishing. The same resume/stop pair as the downloaded-videos
 * screen records a start time and uploads the session duration when the app goes to the
 * background.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.WatchListAdapter;
import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class WatchListActivity extends Activity
{
    private RecyclerView watchlistRecycleView;
	private ArrayList<HomeDataNew> dataList;
	private TextView title_tv,empty_view;
	private Button back_btn,m_try_again_btn;
	private RelativeLayout m_try_again_rl;
	private LinearLayout m_layout;
	private SharedPreferences prefs;
	private DigitalSakshar appState;
	
	
	 @Override
	    protected void onResume(){
	    	super.onResume();
	        if(checkLogin())
	        {
	        	appState = ((DigitalSakshar)getApplicationContext());
	        	// Starts the shared session timer on the application object unless it already runs,
	        	// but only for a logged-in user.
	        	appState.setStartTime(System.currentTimeMillis());
	        }
	    }
	 
	 
	    @Override
	    protected void onStop()
	    {
	    	if(checkLogin())
	        {
	    	String chk_userId = prefs.getString("userId","");
	    	if(!"".equals(chk_userId))
	    	{
	    		// Report the usage time only when the whole app goes to the background
	    		if (Utility.isApplicationSentToBackground(this))
	    		{
	    			String duration = appState.GetAppDuration(); 
	    			// For userId "42" this yields <main url><value
	    			// url>/appduration?userid=42&duration=<duration>.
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
			// A missing isLogin key and a false value both mean logged out.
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
	setContentView(R.layout.activity_watchlist);
	
	empty_view = (TextView)findViewById(R.id.empty_view);
	title_tv = (TextView)findViewById(R.id.title_tv);
	back_btn = (Button)findViewById(R.id.back_btn);
	watchlistRecycleView = (RecyclerView) findViewById(R.id.recycleview_watchlist);
	m_try_again_rl = (RelativeLayout) findViewById(R.id.try_again_rl_watchlist);
	m_layout = (LinearLayout) findViewById(R.id.layout_watchlist);
	m_try_again_btn = (Button) findViewById(R.id.try_again_btn_watchlist);

	Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf" );
	back_btn.setTypeface(font);
	
	// The list is created once per activity, and every successful fetch appends its entries to it.
	dataList  = new ArrayList<HomeDataNew>();
	
	LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
	mLayoutManager.setStackFromEnd(false);

	watchlistRecycleView.setLayoutManager(mLayoutManager);
	

	



	title_tv.setText(getResources().getString(R.string.my_watchlist));
	
	// prefs must be assigned before getDataWatchList runs, because that method reads userId from
	// it.
	prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);
	


	getDataWatchList();

	// Retrying repeats the full user-id and network check, so the panel stays up until a
	// connection is available.
	m_try_again_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getDataWatchList();
		}
	});
	
	back_btn.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finishActivity();	
		}
	});
}


private void getDataWatchList()
{
	String chk_userId = prefs.getString("userId","");
	// With no stored userId nothing is requested, and both layouts keep the visibility set in the
	// layout file.
	if(!"".equals(chk_userId))
	{
		if(NetworkDetails.isNetworkAvailable(this))
		{
		    // For userId "42" the request path ends in /GetWatchList/42.
		    String br_url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url)+"/GetWatchList/"+chk_userId;
		    m_layout.setVisibility(View.VISIBLE);
		    m_try_again_rl.setVisibility(View.GONE);
		    // The list layout is shown before the request starts, and the progress dialog from
		    // PrefetchData covers it while loading.
		    new PrefetchData().execute(br_url);
		}
		else
		{
			m_layout.setVisibility(View.GONE);
			m_try_again_rl.setVisibility(View.VISIBLE);
		}
	}
}

@Override
public void onBackPressed() {
	// super.onBackPressed already finishes this activity, and finishActivity then also starts
	// MainActivity so back leads there.
	super.onBackPressed();
	finishActivity();
}

private void finishActivity()
{
	startActivity(new Intent(WatchListActivity.this, MainActivity.class));
	finish();
}

private class PrefetchData extends AsyncTask<String, String, String> {
	/**
	 * The dialog is built when the task object is created, which is on the main thread in
	 * getDataWatchList.
	 */
	ProgressDialog pd = new ProgressDialog(WatchListActivity.this);

	@Override
	protected void onPreExecute() {
		pd.setMessage("Loading..please wait");
		pd.show();
		// Not cancelable, so the user cannot dismiss it while the request is running.
		pd.setCancelable(false);
	}

	@Override
	protected String doInBackground(String... strings) {
		StringBuilder jsonResponse = new StringBuilder();
		try {

			HttpClient httpclient = new DefaultHttpClient();
		    HttpGet httpget = new HttpGet();
		    httpget.setURI(URI.create(strings[0]));
		    HttpResponse response = httpclient.execute(httpget);
	            // Lines are joined without separators, which leaves the JSON text intact for
	            // parsing.
	            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            String inputLine;
	            while ((inputLine = in.readLine()) != null)
	                jsonResponse.append(inputLine);

		} catch (Exception e)
		{
			// On any failure, "error" and the exception text are appended after whatever was read.
			// onPostExecute then receives a string that is not a JSON array.
			jsonResponse.append("error"+e);
		}
		return jsonResponse.toString();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The dialog is dismissed before parsing, so it closes even when the result cannot be
		// parsed.
		pd.dismiss();
		try {
			// A result that is not a JSON array throws here. The catch below offers the try-again
			// panel and leaves dataList as it was.
			JSONArray watchList = new JSONArray(result);			
		    
			// An empty array hides the list and shows the empty message, and no adapter is set.
			if(watchList.length()==0)
			{
				watchlistRecycleView.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
				return;
			}
			watchlistRecycleView.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
			for (int j = 0; j < watchList.length(); j++)
			{
				HomeDataNew data = new HomeDataNew();
				JSONObject entry = watchList.getJSONObject(j);
				
				// optString returns an empty string for a missing key, so an entry lacking fields
				// still becomes a row. The Topicid value is stored as the course description.
				String courseId = entry.optString("CompId").toString();
				String courseDescription = entry.optString("Topicid").toString();
				String courseName = entry.optString("TopicName").toString();
				String viewCount = entry.optString("ViewCount").toString();
				String description = entry.optString("description").toString();
				String courseImageUrl = entry.optString("Thumbnail").toString();
				String videoUrl = entry.optString("URL").toString();
				
				data.setCourseId(courseId);
				data.setCourseDescription(courseDescription);
				data.setCourseName(courseName);
				data.setViewCount(viewCount);
				data.setDescription(description);
				data.setCourseImageUrl(courseImageUrl);
				data.setVideoUrl(videoUrl);
				
				dataList.add(data);
			}
			// A new adapter is attached over the whole accumulated dataList on each successful
			// load.
			WatchListAdapter adapter = new WatchListAdapter(WatchListActivity.this, dataList);
			watchlistRecycleView.setAdapter(adapter);
			
		} catch (Exception e)
		{
			e.printStackTrace();
			m_layout.setVisibility(View.GONE);
			m_try_again_rl.setVisibility(View.VISIBLE);
		}
	}
}


}
