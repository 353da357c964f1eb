/*
 * Loads the list of designing-tool courses and shows it in a two-column grid. onCreateView binds
 * the views, sets up the grid and preferences, then calls getDataDesignTool, which the try-again
 * button also calls. getDataDesignTool builds the request URL from the saved language and string
 * resources. If the network is up it starts a PrefetchData task; otherwise it shows the retry
 * panel. The task reads the response body in the background, then on the main thread parses it
 * into HomeDataNew rows for DesigningToolAdapter, or switches to the empty view or the retry
 * panel.
 */
package com.obrevik.digitalsakshar;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.DesigningToolAdapter;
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

public class FragmentDesigningTools extends Fragment {

    /**
     * Must be set before the first load, because getDataDesignTool reads the saved language from
     * it.
     */
    private SharedPreferences prefs;
    private TextView empty_view;
    private RecyclerView dtRecycleView;
    private ArrayList<HomeDataNew> dataList;
    /**
     * m_layout wraps the list content and m_try_again_rl the retry panel; the load steps toggle
     * between the two.
     */
    private RelativeLayout m_try_again_rl, m_layout;
    private Button m_try_again_btn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_designing_tool, container, false);
        empty_view = view.findViewById(R.id.empty_view);
        dtRecycleView = view.findViewById(R.id.designing_recycle);
        m_try_again_rl = view.findViewById(R.id.try_again_rl_design);
        m_layout = view.findViewById(R.id.activity_main_design);
        m_try_again_btn = view.findViewById(R.id.try_again_btn_design);

        // Two columns, vertical scrolling, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        dtRecycleView.setLayoutManager(mLayoutManager);
        dtRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Each successful parse appends to this single list, and no code here empties it.
        dataList = new ArrayList<>();
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.prefs), getActivity().MODE_PRIVATE);
        // The first fetch starts while the view is still being built and finishes after it has
        // been returned.
        getDataDesignTool();


        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh load with a new task, because an AsyncTask instance cannot be
                // executed twice.
                getDataDesignTool();

            }
        });

        return view;
    }

    private void getDataDesignTool() {
        // Uses the default language resource if no language is stored.
        String lang = prefs.getString("language", getResources().getString(R.string.api_default_language));

        String url = null;
        // If the language is empty, url stays null, the request in the task fails inside its try
        // block, and the retry panel appears.
        if (!lang.equals("")) {
            // %20 encodes the space in the course type "designing Tool"; with language hi the
            // query ends in language=hi.
            url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + getResources().getString(R.string.api_courses_url) + "?coursetype=designing%20Tool&language=" + lang;
        }

        // When there is no network, no task runs and the retry panel stays until the button is
        // pressed again.
        if (NetworkDetails.isNetworkAvailable(getActivity())) {
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new PrefetchData().execute(url);
        } else {
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
    }


    private class PrefetchData extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, so it uses the activity that exists at that time.
         */
        private ProgressDialog pd = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            // Not cancelable, so the user cannot dismiss it before onPostExecute does.
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... urls) {

            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            try {
                // Define the HTTP request
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();

                // urls[0] is the url passed in by getDataDesignTool.
                httpGet.setURI(URI.create(urls[0]));
                HttpResponse httpResponse=httpClient.execute(httpGet);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                // Line breaks are dropped when the lines are joined; the JSON parser does not need
                // them.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (Exception exception) {
                // This text is not a JSON array, so parsing in onPostExecute throws and the try-again
                // panel is shown.
                stringBuilder.append("error" + exception);
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment whose screen was left or rotated away has no activity to show this on.
            if (getActivity() == null) {
                return;
            }

            pd.dismiss();
            JSONArray jArray;

            try {
                // Fails on the error text from doInBackground or on any body that is not a
                // top-level array, jumping to the catch below.
                jArray = new JSONArray(result);

                // An empty array shows the empty view in place of the grid while the main layout
                // stays visible.
                if (jArray.length() == 0) {
                    dtRecycleView.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);

                } else {
                    dtRecycleView.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);

                    for (int i = 0; i < jArray.length(); i++) {

                        // getJSONObject throws on an element that is not an object, while
                        // optString returns an empty string when a key is absent.
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        HomeDataNew designToolData = new HomeDataNew();
                        designToolData.setCourseId(jsonObject.optString("CourseId").toString());
                        designToolData.setCourseName(jsonObject.optString("CourseName").toString());
                        designToolData.setCourseImageUrl(jsonObject.optString("CourseImg_Back").toString());

                        dataList.add(designToolData);

                    }
                    // A new adapter over the full list replaces the previous one after each load.
                    DesigningToolAdapter designingToolAdapter = new DesigningToolAdapter(getActivity(), dataList);
                    dtRecycleView.setAdapter(designingToolAdapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure, even after some rows were already added, hides the list area
                // and shows the retry panel.
                m_layout.setVisibility(View.GONE);
                m_try_again_rl.setVisibility(View.VISIBLE);
            }


        }
    }

}
