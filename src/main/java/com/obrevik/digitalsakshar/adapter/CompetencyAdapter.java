package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.PDFReadActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.TestActivity;
import com.obrevik.digitalsakshar.VideosActivity;
import com.obrevik.digitalsakshar.WelcomeActivity;
import com.obrevik.digitalsakshar.model.CompetencyData;

import java.util.ArrayList;

/**
 * Lists the competencies of a module, each with its counts of videos, PDFs and MCQs, and routes
 * taps to the matching screen. onBindViewHolder writes the numbered name and the three counts,
 * then attaches a listener to each count and to the go icon. A count of "0" turns its tap into a
 * no-op. The MCQ path also reads a login flag from the app's private SharedPreferences through
 * checkLogin. The go icon opens the same videos screen as the video count.
 */
public class CompetencyAdapter extends RecyclerView.Adapter<CompetencyAdapter.CardViewHolder> {

    private Activity activity;
    private ArrayList<CompetencyData> competencyList;
    /**
     * Opened once in the constructor from the file named by the prefs string resource, and read
     * again on every MCQ tap, so a login made after the list was built is still seen.
     */
    private SharedPreferences prefs;

    public CompetencyAdapter(Activity activity, ArrayList<CompetencyData> competencyList) {
        this.activity = activity;
        this.competencyList = competencyList;
        prefs = activity.getSharedPreferences(activity.getResources().getString(R.string.prefs), Activity.MODE_PRIVATE);
    }

    @Override
    public CompetencyAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_competency_item, parent, false);
        final CompetencyAdapter.CardViewHolder viewHolder = new CompetencyAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CompetencyAdapter.CardViewHolder holder, final int position) {
        final CompetencyData item = competencyList.get(position);
        Log.d("Object", item.toString());

        holder.compid_tv.setText(String.valueOf(item.getCompId()));
        // The title is prefixed with the serial number, for example an sr_no of 3 and the name
        // Basics give "3. Basics".
        holder.comp_name_tv.setText(String.valueOf(item.getSr_no()) + ". " + item.getCompName().toString());
        holder.text_videos.setText(item.getVideocount().toString() + " Videos");
        holder.text_pdf.setText(item.getPdfcount().toString() + " PDF");
        holder.text_mcqs.setText(item.getMCQcount().toString() + " MCQs");

        holder.text_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is compared as text, so only the exact string "0" blocks navigation. A
                // value such as "00" or an empty string would still open the screen.
                if (!"0".equals(item.getVideocount().toString())) {
                    Intent intent = new Intent(activity, VideosActivity.class);
                    intent.putExtra("compId", item.getCompId().toString());
                    intent.putExtra("compTitle", item.getCompName().toString());
                    activity.startActivity(intent);
                }
            }
        });

        holder.text_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"0".equals(item.getPdfcount().toString())) {
                    Intent intent = new Intent(activity, PDFReadActivity.class);
                    intent.putExtra("compId", item.getCompId().toString());
                    intent.putExtra("compTitle", item.getCompName().toString());
                    activity.startActivity(intent);
                }
            }
        });

        holder.text_mcqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An MCQ tap with a nonzero count either starts the test, when the user is logged
                // in, or sends the user to WelcomeActivity.
                if (!"0".equals(item.getMCQcount().toString())) {

                    if (checkLogin()) {
                        Intent intent = new Intent(activity, TestActivity.class);
                        intent.putExtra("type", "test");
                        intent.putExtra("compId", item.getCompId().toString());
                        intent.putExtra("title", item.getCompName().toString());
                        // Unlike the other extras, mcqcount is passed as whatever type getMCQcount
                        // returns rather than as a string, so TestActivity must read it with the
                        // matching getter.
                        intent.putExtra("mcqcount", item.getMCQcount());
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // The go icon repeats the video path: it opens VideosActivity only when the video count is
        // not "0".
        holder.go_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("List Competency", "onClick: " + item.getVideocount() + "dashboard : " + item.getDashboard());
                if (!"0".equals(item.getVideocount().toString())) {
                    Intent intent = new Intent(activity, VideosActivity.class);
                    intent.putExtra("compId", item.getCompId().toString());
                    intent.putExtra("compTitle", item.getCompName().toString());
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns true only when the isLogin key exists and is stored as true. A missing key and a
     * stored false both give false.
     */
    private Boolean checkLogin() {
        if (prefs.contains("isLogin")) {
            if (prefs.getBoolean("isLogin", false)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return competencyList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView videos_icon_tv, pdf_icon_tv, mcqs_icon_tv, go_tv, compid_tv;
        TextView text_videos, text_pdf, text_mcqs;
        TextView comp_name_tv;

        public CardViewHolder(View itemView) {
            super(itemView);

            videos_icon_tv = (TextView) itemView.findViewById(R.id.tv_videos_icon);
            pdf_icon_tv = (TextView) itemView.findViewById(R.id.tv_pdf_icon);
            mcqs_icon_tv = (TextView) itemView.findViewById(R.id.tv_mcqs_icon);
            go_tv = (TextView) itemView.findViewById(R.id.tv_go);
            compid_tv = (TextView) itemView.findViewById(R.id.compid_tv);
            comp_name_tv = (TextView) itemView.findViewById(R.id.comp_name_tv);
            text_videos = (TextView) itemView.findViewById(R.id.text_videos);
            text_pdf = (TextView) itemView.findViewById(R.id.text_pdf);
            text_mcqs = (TextView) itemView.findViewById(R.id.text_mcqs);

            // Each holder loads the icon font from assets again and applies it to the three icon
            // labels and the go label, so their text renders as font glyphs.
            Typeface fontFamily = Typeface.createFromAsset(itemView.getContext().getAssets(), "fontawesome-webfont.ttf");
            videos_icon_tv.setTypeface(fontFamily);
            pdf_icon_tv.setTypeface(fontFamily);
            mcqs_icon_tv.setTypeface(fontFamily);
            go_tv.setTypeface(fontFamily);
        }
    }
}
