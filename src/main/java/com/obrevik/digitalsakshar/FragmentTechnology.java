/*
 * Shows technology courses in a two-column grid, or an empty-state text when there are none.
 * onCreateView wires the views and calls getDataTechnology, which builds a URL from the stored
 * language, checks the network, and starts a PrefetchData task. The task downloads the response in
 * the background and then, on the main thread, parses it as a JSON array into HomeDataNew items
 * for the adapter. Offline or on any parse failure the content is hidden and the try-again panel
 * is shown; its button repeats the same fetch.
 */
package com.obrevik.digitalsakshar;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.TechnologyAdapter;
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

public class FragmentTechnology extends Fragment {

    private TextView empty_view;
    private RecyclerView techRecycleView;
    private ArrayList<HomeDataNew> dataList;
    private SharedPreferences prefs;
    private Button m_try_again_btn;
    private RelativeLayout m_try_again_rl, m_layout;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_technology, container, false);

        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        techRecycleView = (RecyclerView) rootView.findViewById(R.id.technology_recycle);


        m_try_again_rl = (RelativeLayout)rootView.findViewById(R.id.try_again_rl_tech);
        m_layout = (RelativeLayout)rootView.findViewById(R.id.activity_main_tech);
        m_try_again_btn = (Button)rootView.findViewById(R.id.try_again_btn_tech);

        // Two columns scrolling vertically, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        techRecycleView.setLayoutManager(mLayoutManager);
        techRecycleView.setItemAnimator(new DefaultItemAnimator());
        dataList = new ArrayList<HomeDataNew>();

        // Preferences are opened by the name in a string resource before the first fetch, which
        // reads "language" from them.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.prefs), getActivity().MODE_PRIVATE);
        getDataTechnology();


        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataTechnology();
            }
        });

        return rootView;
    }


    private void getDataTechnology(){
        // Falls back to the default language resource when no language is stored. For "en" the URL
        // is main + value + courses + "?coursetype=technology&language=en". A stored empty string
        // leaves api_string null.
        String language = prefs.getString("language", getResources().getString(R.string.api_default_language));
        String api_string = null;
        if(!"".equals(language))
        api_string = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) +
                getResources().getString(R.string.api_courses_url) + "?coursetype=technology"  + "&language=" + language;

        // Offline, the grid area is hidden and only the try-again panel shows; no task is started.
        if(!NetworkDetails.isNetworkAvailable(getActivity())){
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
        else{
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new PrefetchData().execute(api_string);
        }
    }

    private class PrefetchData extends AsyncTask<String, String, String> {

        /**
         * Created with the task on the main thread, so getActivity() must be non-null when
         * getDataTechnology runs.
         */
        private ProgressDialog pd = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... param) {
            // Lines are concatenated without separators. On any exception "error" plus its text is
            // appended, which makes the JSONArray constructor throw and shows the try-again panel.
            StringBuilder data=new StringBuilder();
            try {

                //Start Http Call
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(param[0]));
                HttpResponse httpResponse = httpClient.execute(httpGet);


                BufferedReader bf = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String line = null;
                while ((line = bf.readLine() )!=null) {
                    data.append(line );
                }
            } catch (Exception e) {
                data.append("error" + e);
            }
            return data.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment whose screen was left or rotated away has no activity to show this on.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();
            try {

                // The response must be a top-level JSON array; an object or error text throws, and
                // the try-again panel is shown.
                JSONArray technology_array = new JSONArray(result);
                // An empty array hides the grid, shows empty_view, and returns before any adapter
                // is set.
                if(technology_array.length() == 0){
                    techRecycleView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                    return;
                }
                else{
                    techRecycleView.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }
                //loop the array
                for (int i = 0; i < technology_array.length(); i++) {

                    JSONObject object=technology_array.getJSONObject(i);
                    HomeDataNew hdn = new HomeDataNew();
                    // optString gives "" for a missing key, so each item's fields are non-null.
                    hdn.setCourseId(object.optString("CourseId").toString());
                    hdn.setCourseName(object.optString("CourseName").toString());
                    hdn.setCourseImageUrl(object.optString("CourseImg_Back").toString());
                    dataList.add(hdn);

                }
                // A new adapter is attached over the accumulated dataList each time a fetch
                // succeeds.
                TechnologyAdapter technologyAdapter = new TechnologyAdapter(getActivity(), dataList);
                techRecycleView.setAdapter(technologyAdapter);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Technology", "onPostExecute: " + e.getMessage());
                // Any failure, including non-JSON error text from doInBackground, swaps the
                // content for the try-again panel.
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }
        }
    }
}
