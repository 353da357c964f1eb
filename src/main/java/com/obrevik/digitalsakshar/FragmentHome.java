/*
 * Builds the home screen, which shows three horizontal course lists and an auto-advancing image
 * slider filled from one JSON request. onCreateView wires the views and calls getDataHome, which
 * picks a URL from the stored login state, checks the network, and starts a PrefetchData task. The
 * task downloads on a background thread, then parses on the main thread, fills the lists and calls
 * SliderImages, which adds the page dots and a timer. The flag chk_dot is set by onResume and
 * onPause and decides whether page changes redraw the dots. onDestroyView cancels the timer, and
 * the "more" links open MoreActivity with the section name.
 */
package com.obrevik.digitalsakshar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrevik.digitalsakshar.adapter.FragmentHomeImageSlider;
import com.obrevik.digitalsakshar.adapter.NewCourseAdapter;
import com.obrevik.digitalsakshar.adapter.PopularCourseAdapter;
import com.obrevik.digitalsakshar.adapter.RecommendedCourseAdapter;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.obrevik.digitalsakshar.model.HomeDataPopular;
import com.obrevik.digitalsakshar.model.HomeDataRecommended;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

    ViewPager viewPager;
    RecyclerView popularRecycleView, recommmRecycleView, newRecycleView;
    LinearLayout sliderDotspanel, title_new, title_popular, title_recomm;
    TextView lang_icon, new_more, popular_more, recomm_more;
    ArrayList<HomeDataNew> newList;
    ArrayList<HomeDataPopular> popularList;
    ArrayList<HomeDataRecommended> recommList;
    /**
     * Number of slider pages, taken from the slider adapter in SliderImages; both the dot loop and
     * the timer's wrap-around use it.
     */
    private int dotscount;
    private ImageView[] dots;
    ArrayList<String> slider_images;
    LinearLayoutManager new_llm, popular_llm, recomm_llm;
    int NUM_PAGES = 3;
    /**
     * Index of the page the next timer tick will show; it is post-incremented and reset to 0 once
     * it reaches dotscount.
     */
    int currentPage = 0;
    Timer timer;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.
    /**
     * True only between onResume and onPause, so slider page changes recolour the dots only while
     * the fragment is resumed.
     */
    Boolean chk_dot;
    Dialog d;
    TextView cancel_btn;
    private Button m_try_again_btn;
    private RelativeLayout m_try_again_rl, m_layout;
    private SharedPreferences prefs;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        //Code Started for slider images
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        popularRecycleView = (RecyclerView) rootView.findViewById(R.id.recycleview_popular);
        recommmRecycleView = (RecyclerView) rootView.findViewById(R.id.recycleview_recommended);
        newRecycleView = (RecyclerView) rootView.findViewById(R.id.recycleview_new);
        sliderDotspanel = (LinearLayout) rootView.findViewById(R.id.SliderDots);
        title_new = (LinearLayout) rootView.findViewById(R.id.title_New);
        title_popular = (LinearLayout) rootView.findViewById(R.id.title_popular);
        title_recomm = (LinearLayout) rootView.findViewById(R.id.title_recommended);
        new_more = (TextView) rootView.findViewById(R.id.new_more);
        popular_more = (TextView) rootView.findViewById(R.id.popular_more);
        recomm_more = (TextView) rootView.findViewById(R.id.recomm_more);


        m_try_again_rl = (RelativeLayout)rootView.findViewById(R.id.try_again_rl_home);
        m_layout = (RelativeLayout)rootView.findViewById(R.id.activity_main_home);
        m_try_again_btn = (Button)rootView.findViewById(R.id.try_again_btn_home);

        // Section titles start hidden, and onPostExecute reveals each one only when its array has
        // a first element, so an empty section keeps no header.
        title_new.setVisibility(View.GONE);
        title_popular.setVisibility(View.GONE);
        title_recomm.setVisibility(View.GONE);
        popularList = new ArrayList<HomeDataPopular>();
        newList = new ArrayList<HomeDataNew>();
        recommList = new ArrayList<HomeDataRecommended>();
        slider_images = new ArrayList<String>();


        // Each list gets its own horizontal, non-reversed layout manager, because a layout manager
        // can serve only one RecyclerView.
        popular_llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycleView.setLayoutManager(popular_llm);
        recomm_llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recommmRecycleView.setLayoutManager(recomm_llm);
        new_llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        newRecycleView.setLayoutManager(new_llm);

        // Preference file named by a string resource; getDataHome reads "isLogin" and "userId"
        // from it, so it must be set before the first fetch.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.prefs), getActivity().MODE_PRIVATE);

        // Kept false until onResume runs, so page selections before the fragment is resumed leave
        // the dots alone.
        chk_dot = false;

        getDataHome();


        // Retrying repeats the same network check and, if online, starts a fresh task.
        m_try_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataHome();
            }
        });

        // Each "more" link passes its section label under the "more" extra, for MoreActivity to
        // read.
        new_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick("New");
            }
        });

        popular_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick("Popular");
            }
        });

        recomm_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreClick("Recommended");
            }
        });

        return rootView;
    }


    /**
     * Chooses the course URL and starts the fetch. A logged-in user gets the course path plus
     * "?id=" and the stored user id: for userId "42" the URL is main + value + course + "?id=42".
     * Otherwise the language path with the default language resource is appended.
     */
    private void getDataHome(){

        String api_string = null;
        // When no "isLogin" key is stored, neither branch runs and api_string stays null.
        if(prefs.contains("isLogin")){
            Boolean isLogin = prefs.getBoolean("isLogin",false);
            String userid = prefs.getString("userId","");
            if(isLogin == true)
                api_string = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) +
                        getResources().getString(R.string.api_course_url) + "?id=" + userid;
            else
                api_string = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) +
                        getResources().getString(R.string.api_course_url) + getResources().getString(R.string.api_language_url) +
                        getResources().getString(R.string.api_default_language);
        }

        // Offline, the content is hidden behind the try-again panel and no request is made.
        if(!NetworkDetails.isNetworkAvailable(getActivity())){
            m_layout.setVisibility(View.GONE);
            m_try_again_rl.setVisibility(View.VISIBLE);
        }
        else{
            m_layout.setVisibility(View.VISIBLE);
            m_try_again_rl.setVisibility(View.GONE);
            new FragmentHome.PrefetchData().execute(api_string);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        chk_dot = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        chk_dot = false;
    }

    /**
     * The slider's timer belongs to this view; the next view's fetch starts a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void moreClick(String type) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("more", type);
        startActivity(intent);
    }

    /**
     * A new instance is created for each fetch, because an AsyncTask can run only once.
     */
    private class PrefetchData extends AsyncTask<String, String, String> {

        /**
         * Built when the task is created, on the main thread, so getActivity() must not
         * be null at that point.
         */
        private ProgressDialog pd = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, so it stays until onPostExecute
            // dismisses it.
            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... param) {
            // Lines are joined without separators, which JSON parsing tolerates. Any exception
            // appends "error" plus its text, so the result no longer parses as JSON and
            // onPostExecute falls into its catch.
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

                // The top-level object must hold the arrays PopularCourses, NewCourses,
                // RecommededCourses (spelled as here) and SliderImage. A missing array gives null
                // from optJSONArray, so the loop throws and parsing stops at that section, which
                // the catch only logs.
                JSONObject myJson = new JSONObject(result);
                String img = myJson.optString("ImageUrl");

                JSONArray popular_array = myJson.optJSONArray("PopularCourses");
                //loop the array
                for (int i = 0; i < popular_array.length(); i++) {
                    // The header is shown on the first element only, so it appears exactly when
                    // the array is non-empty.
                    if(i == 0)
                        title_popular.setVisibility(View.VISIBLE);
                    JSONObject object=popular_array.getJSONObject(i);
                    HomeDataPopular hdp = new HomeDataPopular();
                    // optString yields "" for a missing key, so each model field is non-null.
                    hdp.setCourseId(object.optString("CourseId").toString());
                    hdp.setCourseName(object.optString("CourseName").toString());
                    hdp.setCourseImageUrl(object.optString("CourseImg_Back").toString());
                    popularList.add(hdp);
                }
                PopularCourseAdapter popularCourseAdapter = new PopularCourseAdapter(getActivity(), popularList);
                popularRecycleView.setAdapter(popularCourseAdapter);


                JSONArray new_array = myJson.optJSONArray("NewCourses");
                //loop the array
                for (int i = 0; i < new_array.length(); i++) {
                    if(i == 0)
                        title_new.setVisibility(View.VISIBLE);
                    JSONObject object=new_array.getJSONObject(i);
                    HomeDataNew hdn = new HomeDataNew();
                    hdn.setCourseId(object.optString("CourseId").toString());
                    hdn.setCourseName(object.optString("CourseName").toString());
                    hdn.setCourseImageUrl(object.optString("CourseImg_Back").toString());
                    newList.add(hdn);
                }
                NewCourseAdapter newCourseAdapter = new NewCourseAdapter(getActivity(), newList);
                newRecycleView.setAdapter(newCourseAdapter);

                JSONArray recomm_array = myJson.optJSONArray("RecommededCourses");
                //loop the array
                for (int i = 0; i < recomm_array.length(); i++) {
                    if(i == 0)
                        title_recomm.setVisibility(View.VISIBLE);
                    JSONObject object=recomm_array.getJSONObject(i);
                    HomeDataRecommended hdr = new HomeDataRecommended();
                    hdr.setCourseId(object.optString("CourseId").toString());
                    hdr.setCourseName(object.optString("CourseName").toString());
                    hdr.setCourseImageUrl(object.optString("CourseImg_Back").toString());
                    recommList.add(hdr);
                }
                RecommendedCourseAdapter recommendedCourseAdapter = new RecommendedCourseAdapter(getActivity(), recommList);
                recommmRecycleView.setAdapter(recommendedCourseAdapter);


                JSONArray slider_array = myJson.optJSONArray("SliderImage");
                //loop the array
                for (int i = 0; i < slider_array.length(); i++) {
                    JSONObject object=slider_array.getJSONObject(i);
                    slider_images.add(object.optString("CourseImageBackground").toString());
                }
                // The slider is built last, so it only appears when all three course arrays
                // parsed.
                SliderImages();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Sets the slider adapter, adds one dot view per page, highlights the first, and hooks a
         * page listener and a timer. The dots reflect the current page and the timer advances
         * pages every PERIOD_MS.
         */
        private void SliderImages()
        {
            FragmentHomeImageSlider sliderAdapter = new FragmentHomeImageSlider(getActivity(), slider_images);
            viewPager.setAdapter(sliderAdapter);

            // The dot count follows the adapter's page count, not NUM_PAGES.
            dotscount = sliderAdapter.getCount();
            dots = new ImageView[dotscount];

            for(int i = 0; i < dotscount; i++){

                dots[i] = new ImageView(getActivity());
                dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the dots are spaced 8 px either side regardless of
                // screen density.
                params.setMargins(8, 0, 8, 0);

                sliderDotspanel.addView(dots[i], params);
            }

            // Assumes at least one slider page exists; with zero pages dots[0] throws, which the
            // catch in onPostExecute swallows.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Every dot is reset and then only the selected one is marked, so exactly one
                    // dot is active after each change.
                    if(chk_dot) {
                        for (int i = 0; i < dotscount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_active_dot));
                        }
                        dots[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active_dot));
                    }
                }

                @Override
                public void onPageScrollStateChanged( final int state) {

                }
            });




            /*After setting the adapter use the timer */
            final Handler handler = new Handler();
            // Runs on the main thread via the handler. With dotscount 3, successive ticks show
            // pages 0, 1 and 2, then currentPage reaches 3, is reset, and page 0 shows again.
            final Runnable Update = new Runnable() {
                public void run() {
                    if (currentPage == dotscount) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage++, true);
                }
            };
            // The TimerTask runs on the timer's own thread, so it only posts Update to the
            // handler. The handler was created on the main thread in onPostExecute, so
            // setCurrentItem touches the view from the UI thread. The first tick comes after
            // DELAY_MS.
            timer = new Timer(); // This will create a new Thread
            timer .schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, DELAY_MS, PERIOD_MS);


        }

    }
}
