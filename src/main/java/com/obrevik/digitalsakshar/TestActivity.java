/*
 * Runs a multiple-choice quiz screen in one of two modes, chosen by the "type" extra: "test" shows
 * a segmented progress bar sized by "mcqcount", and "exam" shows an answered/total counter.
 * PrefetchData downloads the questions as JSON into dataList. The field count is the index that
 * every display and answer method reads, and the Next and Previous buttons move it. answerClicked
 * stores the tapped option and whether it is correct on the current TestData, and checkIfAnswered
 * redraws a stored choice when the user returns to a question. Submitting counts the correct
 * entries and passes the list to TestResultActivity, while onResume and onStop track and report
 * usage time for a logged-in user.
 */
package com.obrevik.digitalsakshar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.model.TestData;
import com.obrevik.digitalsakshar.network.NetworkDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {

    private String comp_id;
    private String type;
    private String title;
    TextView tv_srno, tv_quest, title_tv, out_of_tot_tv;
    TextView tv_optionA, tv_optionB, tv_optionC, tv_optionD;
    TextView tv_optionA_color, tv_optionB_color, tv_optionC_color, tv_optionD_color;
    LinearLayout ll_optionA, ll_optionB, ll_optionC, ll_optionD;
    Button btn_Next, btn_Previous;
    Button back_btn;
    /**
     * Index into dataList of the question on screen; getTest, checkIfAnswered and answerClicked
     * all read it, so it must be a valid index whenever they run.
     */
    int count;
    private TestData testData;
    private ArrayList<TestData> dataList;
    /**
     * Number of questions with a non-null answer, recounted from scratch in exam mode on every
     * tap.
     */
    int counter = 0;
    LinearLayout progress_ll;
    /**
     * Number of progress segments built in test mode, parsed from the "mcqcount" extra; nothing
     * ties it to the number of questions actually downloaded.
     */
    int progSize = 0;
    Boolean chk_Counter = false;
    /**
     * Assigned in onResume only when logged in; onStop reads it only under the same login check.
     */
    private DigitalSakshar appState;
    private SharedPreferences prefs;

    @Override
    protected void onResume() {
        super.onResume();
        //check if user is logged in or not.
        if (checkLogin()) {
            // The cast works only if DigitalSakshar is the application class; any other class
            // throws ClassCastException here.
            appState = (DigitalSakshar) getApplicationContext();
            // A start time is set unless the session already has one; the duration sent later is
            // measured from it.
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        if (checkLogin()) {

            // An empty userId skips the upload even when the login flag is set.
            String userId = prefs.getString("userId", "");
            if (!userId.equals("")) {
                // The duration is posted only when Utility.isApplicationSentToBackground reports
                // true; any other stop sends nothing.
                if (Utility.isApplicationSentToBackground(this)) {
                    String duration = appState.GetAppDuration();
                    String postDurationUrl = getResources()
                            .getString(R.string.api_main_url) +
                            getResources().getString(R.string.api_value_url) +
                            "/appduration?userid=" + userId + "&duration=" + duration;

                    PostDuration(postDurationUrl);
                }
            }

        }
        super.onStop();
    }

    private void PostDuration(String postDurationUrl) {
        // The URL is the task's only parameter; this method neither waits for nor reads the task's
        // result.
        new AppDurationAysn(this).execute(postDurationUrl);
    }

    /**
     * Returns true only when "isLogin" is stored and true; a missing key and a stored false both
     * give false.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            Boolean isLogin = prefs.getBoolean("isLogin", false);
            if (isLogin) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // prefs must be set here because the lifecycle runs onCreate before onResume, and
        // onResume's checkLogin reads it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), MODE_PRIVATE);

        count = 0;
        dataList = new ArrayList<TestData>();
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_quest = (TextView) findViewById(R.id.tv_quest);
        tv_srno = (TextView) findViewById(R.id.tv_srno);
        out_of_tot_tv = (TextView)findViewById(R.id.out_of_tot_tv);
        tv_optionA = (TextView) findViewById(R.id.tv_optionA);
        tv_optionB = (TextView) findViewById(R.id.tv_optionB);
        tv_optionC = (TextView) findViewById(R.id.tv_optionC);
        tv_optionD = (TextView) findViewById(R.id.tv_optionD);

        tv_optionA_color = (TextView) findViewById(R.id.tv_optionA_color);
        tv_optionB_color = (TextView) findViewById(R.id.tv_optionB_color);
        tv_optionC_color = (TextView) findViewById(R.id.tv_optionC_color);
        tv_optionD_color = (TextView) findViewById(R.id.tv_optionD_color);

        ll_optionA = (LinearLayout) findViewById(R.id.ll_optionA);
        ll_optionB = (LinearLayout) findViewById(R.id.ll_optionB);
        ll_optionC = (LinearLayout) findViewById(R.id.ll_optionC);
        ll_optionD = (LinearLayout) findViewById(R.id.ll_optionD);


        progress_ll = (LinearLayout) findViewById(R.id.progress_ll_prog);
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_Next = (Button) findViewById(R.id.btn_next);
        btn_Previous = (Button) findViewById(R.id.btn_previous);

        Typeface myFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(myFont);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "compId", "type" and "title" default to empty strings; a type other than "test" or
        // "exam" starts no download and leaves the list empty.
        Bundle bundle = getIntent().getExtras();
        comp_id = bundle.getString("compId", "");
        type = bundle.getString("type", "");
        title = bundle.getString("title", "");

        if (type.equalsIgnoreCase("test")) {
            String temp_progSize = bundle.getString("mcqcount", "");
            // An empty or non-numeric "mcqcount" makes parseInt throw NumberFormatException.
            progSize = Integer.parseInt(temp_progSize);
            title_tv.setText(title + " Pre-test");
            out_of_tot_tv.setVisibility(View.GONE);
            progress_ll.setVisibility(View.VISIBLE);
            // Builds one gray 16-pixel-high segment per expected question; weight 1 on each lets
            // the segments share the row's spare width, and answerClicked later recolors the one
            // at the current index.
            for (int i = 1; i <= progSize; i++) {
                TextView tv1 = new TextView(getApplicationContext());
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 16, 1);
                lparam.setMarginStart(5);
                tv1.setBackgroundColor(Color.parseColor("#e2dfdf"));
                tv1.setLayoutParams(lparam);
                progress_ll.addView(tv1);
            }
            String test_url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/Test/" + comp_id;
            // Test mode starts the download without the network check that exam mode performs.
            new PrefetchData().execute(test_url);
        } else if (type.equalsIgnoreCase("exam")) {
            title_tv.setText(title + " Test");
            out_of_tot_tv.setVisibility(View.VISIBLE);
            // dataList is still empty at this point, so this shows "0/0" until onPostExecute
            // writes the real total.
            out_of_tot_tv.setText("0/"+dataList.size());
            progress_ll.setVisibility(View.GONE);

            if (NetworkDetails.isNetworkAvailable(TestActivity.this)) {
                String exam_url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.api_value_url) + "/CourseTest/" + comp_id;
                new PrefetchData().execute(exam_url);
            } else {
                Toast.makeText(TestActivity.this, getString(R.string.no_working_internet_msg), Toast.LENGTH_LONG).show();
            }
        }

        btn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button tag doubles as a mode flag: 0 moves forward, and 1 means the last
                // question is showing and the tap submits.
                if (Integer.parseInt(btn_Next.getTag().toString()) == 0) {
                    // Example with 5 questions: from count 3 a tap moves to 4, and because 4
                    // equals size-1 the button becomes SUBMIT with tag 1. With a single question
                    // count stays 0, so the first tap only redisplays it and switches to SUBMIT.
                    if (count != dataList.size() - 1) {
                        count += 1;
                    }
                    if (count < dataList.size()) {
                        if (count > 0) {
                            btn_Previous.setVisibility(View.VISIBLE);
                        }
                        getTest();
                        // getTest sets only texts, so checkIfAnswered must follow to reset or
                        // restore the option highlights for the new question.
                        checkIfAnswered();
                    }

                    if (count == dataList.size() - 1) {
                        btn_Next.setText("SUBMIT");
                        btn_Next.setTag(1);
                    }

                }
                else {
                    AlertDialog.Builder submitalert = new AlertDialog.Builder(TestActivity.this);
                    submitalert.setTitle("Submit");
                    submitalert.setMessage("Are you sure? you want to submit?");
                    submitalert.setCancelable(false);
                    submitalert.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    Intent res = new Intent(TestActivity.this, TestResultActivity.class);
                                    Bundle extras = new Bundle();

                                    // The whole list is passed as a Serializable extra, so its
                                    // TestData entries must be serializable for the intent to be
                                    // delivered.
                                    extras.putSerializable("myTestData", dataList);
                                    // The score is the number of entries whose correct flag
                                    // answerClicked set to true; unanswered questions count as
                                    // wrong.
                                    int total = 0;
                                    for (TestData test : dataList) {
                                        if (test.isCorrect() == true) {
                                            total++;
                                        }
                                    }
                                    extras.putInt("total", total);
                                    extras.putString("cid", comp_id);
                                    extras.putString("type", type);
                                    extras.putString("title", title + " Test Result");
                                    res.putExtras(extras);
                                    startActivity(res);
                                    // finish closes the quiz, so Back from the result screen does
                                    // not return to it.
                                    finish();
                                }
                            });
                    // A null listener lets "No" simply close the dialog, and Next stays in submit
                    // mode.
                    submitalert.setNegativeButton("No", null);
                    submitalert.show();
                }
            }
        });

        btn_Previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous is visible only while count is above 0, so this decrement keeps count
                // at 0 or more; reaching 0 hides the button again.
                count = count - 1;
                if (count < 1) {
                    btn_Previous.setVisibility(View.INVISIBLE);
                }
                // After a step back the current question cannot be the last one, so Next returns
                // to forward mode with tag 0.
                if (count < dataList.size()) {

                    btn_Next.setText("NEXT");
                    btn_Next.setTag(0);
                }

                getTest();
                checkIfAnswered();
            }
        });
    }

    /**
     * Copies the texts of the question at count into the views; it throws
     * IndexOutOfBoundsException when count is outside the list, and it never touches the highlight
     * colors.
     */
    private void getTest() {
        tv_srno.setText("" + dataList.get(count).getSr_no());
        tv_quest.setText(dataList.get(count).getQuestion());
        tv_optionA.setText(dataList.get(count).getOption1());
        tv_optionB.setText(dataList.get(count).getOption2());
        tv_optionC.setText(dataList.get(count).getOption3());
        tv_optionD.setText(dataList.get(count).getOption4());
    }

    private void checkIfAnswered() {
        // Restores a stored answer by comparing its text case-insensitively with the four option
        // texts. The first match wins, so two options with identical text both map to the earlier
        // one. If none match, the highlights from the previous question stay as they were.
        if (dataList.get(count).getStudAnswer() != null && dataList.get(count).getStudAnswer() != ""){

            if (tv_optionA.getText().toString().equalsIgnoreCase(dataList.get(count).getStudAnswer())) {
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));

            } else if (tv_optionB.getText().toString().equalsIgnoreCase(dataList.get(count).getStudAnswer())) {
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));

            } else if (tv_optionC.getText().toString().equalsIgnoreCase(dataList.get(count).getStudAnswer())) {
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));

            } else if (tv_optionD.getText().toString().equalsIgnoreCase(dataList.get(count).getStudAnswer())) {
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));

            }
        } else {
            // With no stored answer all four highlights are cleared, so marks from the previously
            // shown question do not carry over.
            tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
            tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
            tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
            tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
        }
    }

    /**
     * Handles a tap on one of the four option rows, identified by view id: it highlights that row,
     * stores the option text and its number 1 to 4 on the current question, and recomputes
     * correctness. Any other view id clears the highlights and stores a null answer with option 0.
     */
    public void answerClicked(View v) {
        String ans = null;
        int option = 0;
        switch (v.getId()) {
            case R.id.ll_optionA:
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                ans = tv_optionA.getText().toString();
                option = 1;

                break;

            case R.id.ll_optionB:
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                ans = tv_optionB.getText().toString();
                option = 2;

                break;
            case R.id.ll_optionC:
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                ans = tv_optionC.getText().toString();
                option = 3;

                break;
            case R.id.ll_optionD:
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorAnswer));
                ans = tv_optionD.getText().toString();
                option = 4;

                break;
            default:
                tv_optionA_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionB_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionC_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                tv_optionD_color.setBackgroundColor(getResources().getColor(R.color.colorTrans));
                break;
        }
        // A new tap overwrites the earlier answer, so only the last choice per question counts.
        dataList.get(count).setStudAnswer(ans);
        dataList.get(count).setStudOpt(option);

        // Correctanswer is compared with the option number as text, so the server must send "1" to
        // "4". For example, Correctanswer "3" and a tap on row C give option 3, which is marked
        // correct. A missing key yields "" from optString and never matches.
        if (dataList.get(count).getCorrectanswer().equalsIgnoreCase("" + option)) {
            dataList.get(count).setCorrect(true);
        } else {
            dataList.get(count).setCorrect(false);
        }

        if (type.equalsIgnoreCase("test")) {
            // Only the segment whose index equals count is colored, the same as getChildAt(count).
            // Segments never turn back to gray, and a count past the last segment colors nothing.
            for (int i = 0; i < progress_ll.getChildCount(); i++) {
                if (count == i) {
                    progress_ll.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
       }
        else {
            // Exam mode counts every question with a non-null answer; for example, 3 answered out
            // of 10 shows "3/10".
            counter = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getStudAnswer() != null) {

                    counter = counter + 1;
                }
            }
            out_of_tot_tv.setText(counter + "/" + dataList.size());
        }
    }

    //Async Task to get the data in background//

    private class PrefetchData extends AsyncTask<String, String, String> {
        /**
         * The dialog is built on the UI thread when the task object is created, then shown before
         * the download and dismissed after it.
         */
        private ProgressDialog pd = new ProgressDialog(TestActivity.this);

        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Response lines are joined without separators, which is fine for the JSON body parsed
            // afterwards.
            StringBuilder content = new StringBuilder();
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                HttpGet hg = new HttpGet();
                hg.setURI(URI.create(params[0]));
                HttpResponse response = hc.execute(hg);
                BufferedReader br = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception ex) {
                // Any failure, such as a bad URL or a lost connection, appends the marker
                // "error^^" and the exception text to whatever was already read, and onPostExecute
                // checks for that marker.
                content.append("error^^" + ex);
            }
            return content.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // The check is a substring search, so a response body that itself contains the marker
            // is also treated as a failure.
            if (s.contains("error^^")) {
                Toast.makeText(TestActivity.this, "Something went wrong, Please try later", Toast.LENGTH_LONG)
                        .show();
                finish();
            } else {
                try {
                    JSONObject root = new JSONObject(s);
                    // optJSONArray returns null when "Exam" is missing or is not an array;
                    // exam_array.length() then throws, and the catch below shows the error toast
                    // and closes the screen.
                    JSONArray exam_array = root.optJSONArray("Exam");

                    for (int i = 0; i < exam_array.length(); i++) {
                        JSONObject exam_obj = exam_array.getJSONObject(i);
                        testData = new TestData();
                        // Serial numbers are 1-based positions in the received array, not values
                        // sent by the server.
                        testData.setSr_no(i + 1);
                        testData.setQuestionid(exam_obj.optString("Questionid").toString());
                        testData.setQuestion(exam_obj.optString("Question").toString());
                        testData.setOption1(exam_obj.optString("Option1").toString());
                        testData.setOption2(exam_obj.optString("Option2").toString());
                        testData.setOption3(exam_obj.optString("Option3").toString());
                        testData.setOption4(exam_obj.optString("Option4").toString());
                        testData.setCorrectanswer(exam_obj.optString("Correctanswer").toString());
                        dataList.add(testData);
                    }
                    out_of_tot_tv.setText("0/"+dataList.size());
                    // An empty "Exam" array leaves dataList empty, so get(0) inside getTest throws
                    // and the catch closes the screen. Only getTest runs here, not
                    // checkIfAnswered, so the first question starts with the layout's default
                    // highlights.
                    getTest();
                } catch (Exception ex) {
                    Toast.makeText(TestActivity.this, "Something went wrong, Please try later", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
