/*
 * Lists academic courses in a two-column grid. onCreateView binds the views, sets up the grid and
 * calls getDataAcademics. That method starts PrefetchData when the network is up, or shows the
 * retry panel when it is not. PrefetchData parses the returned JSON array into dataList and hands
 * it to a BusinessAdapter, or shows the empty message when the array has no entries.
 */
package com.obrevik.digitalsakshar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.obrevik.digitalsakshar.adapter.BusinessAdapter;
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

public class FragmentAcademics extends Fragment {

    private RecyclerView academicsRecycleView;
    private ArrayList<HomeDataNew> dataList;
    private TextView empty_view;
    private RelativeLayout m_try_again_rl;
    private RelativeLayout m_layout;
    private Button m_try_again_btn;
    private SharedPreferences prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_academics, container, false);
        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        academicsRecycleView = (RecyclerView) rootView.findViewById(R.id.academics_recycle);
        m_try_again_rl = (RelativeLayout)rootView.findViewById(R.id.try_again_rl_academics);
        m_layout = (RelativeLayout)rootView.findViewById(R.id.activity_main_academics);
        m_try_again_btn = (Button) rootView.findViewById(R.id.try_again_btn_academics);

        // Two spans, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2,GridLayoutManager.VERTICAL,false);
        academicsRecycleView.setLayoutManager(gridLayoutManager);
        academicsRecycleView.setItemAnimator(new DefaultItemAnimator());

        dataList = new ArrayList<>();
        // prefs must be set before getDataAcademics runs, since that method reads the language
        // from it.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.prefs),Context.MODE_PRIVATE);
        getDataAcademics();
        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataAcademics();
            }
        });
        return  rootView;
    }

    /**
     * Builds the course-list URL from the base, value and courses paths, with coursetype=academic
     * and the stored language, which defaults to the language resource. The retry button calls
     * this again, and each run starts a new task.
     */
    private void getDataAcademics(){
        String lang = prefs.getString("language",getResources().getString(R.string.api_default_language));
        String url=null;
        if (!lang.equals("")){
            url = getResources().getString(R.string.api_main_url)
                    +getResources().getString(R.string.api_value_url)
                    +getResources().getString(R.string.api_courses_url)
                    +"?coursetype=academic&language="+lang;
        }
        if(NetworkDetails.isNetworkAvailable(getActivity())){

            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            // If url stayed null, URI.create fails inside the task and the error text is
            // returned, so nothing new is shown.
            new PrefetchData().execute(url);
        }else{
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the course JSON in the background behind a non-cancelable dialog, which is created
     * when the task is constructed.
     */
    private class PrefetchData extends AsyncTask<String, String, String> {

        private ProgressDialog pd= new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {

            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(final String... args) {
            // Joins the body's lines without separators. On any exception it returns "error" plus
            // the exception text, which the JSONArray parse then rejects.
            StringBuilder builder = new StringBuilder();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(args[0]));
                HttpResponse response = client.execute(httpGet);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Exception e) {
                builder.append("error" + e);
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String jsonBus) {
            // A fragment whose screen was left or rotated away has no activity to show this on.
            if (getActivity() == null) {
                return;
            }
            pd.dismiss();

            try {
                // The body must be a top-level JSON array. Anything else, including the error
                // text, throws and is caught, showing the try-again panel once the dialog is
                // dismissed.
                JSONArray jArray  = new JSONArray(jsonBus);
                if(jArray.length() == 0){
                    academicsRecycleView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                }
                else{
                    academicsRecycleView.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);

                    // Each entry's CourseId, CourseName and CourseImg_Back become a HomeDataNew
                    // appended to dataList, which is not cleared between fetches.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        HomeDataNew hdn = new HomeDataNew();
                        hdn.setCourseId(jObject.optString("CourseId").toString());
                        hdn.setCourseName(jObject.optString("CourseName").toString());
                        hdn.setCourseImageUrl(jObject.optString("CourseImg_Back").toString());

                        dataList.add(hdn);
                    }
                    // A new adapter is set after every successful fetch, over the same accumulated
                    // list.
                    BusinessAdapter businessAdapter = new BusinessAdapter(getActivity(), dataList);
                    academicsRecycleView.setAdapter(businessAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }
        }
    }
}
