/*
 * Lists graded test questions, one row per TestData, showing the serial number, the question and
 * four options. It colors the option backgrounds to mark the correct answer and a wrong pick.
 * Options are numbered 1 to 4 for A to D, both in the student's choice and in the correct-answer
 * string. Each position gets its own view type, so a row holder is reused only for the same
 * position.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.TestData;

import java.util.ArrayList;

public class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.CardViewHolder> {

    private ArrayList<TestData> testResultList;
    private Activity activity;

    public TestResultAdapter(Activity activity, ArrayList<TestData> testResultList) {
        this.activity = activity;
        this.testResultList = testResultList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_test_result_item, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int listPosition) {

        // Concatenating with an empty string passes text to setText, so the serial number is shown
        // as its value whatever its type.
        holder.tv_srno.setText("" + testResultList.get(listPosition).getSr_no());
        holder.tv_quest.setText(testResultList.get(listPosition).getQuestion());
        holder.tv_optionA.setText(testResultList.get(listPosition).getOption1());
        holder.tv_optionB.setText(testResultList.get(listPosition).getOption2());
        holder.tv_optionC.setText(testResultList.get(listPosition).getOption3());
        holder.tv_optionD.setText(testResultList.get(listPosition).getOption4());

        // Only a wrong answer marks the student's own pick, in colorMarron; a choice outside 1 to
        // 4 marks nothing.
        if (!testResultList.get(listPosition).isCorrect()) {
            if (testResultList.get(listPosition).getStudOpt() == 1) {
                holder.tv_optionA_color.setBackgroundColor(activity.getResources().getColor(R.color.colorMarron));
            } else if (testResultList.get(listPosition).getStudOpt() == 2) {
                holder.tv_optionB_color.setBackgroundColor(activity.getResources().getColor(R.color.colorMarron));
            } else if (testResultList.get(listPosition).getStudOpt() == 3) {
                holder.tv_optionC_color.setBackgroundColor(activity.getResources().getColor(R.color.colorMarron));
            } else if (testResultList.get(listPosition).getStudOpt() == 4) {
                holder.tv_optionD_color.setBackgroundColor(activity.getResources().getColor(R.color.colorMarron));
            }
        }


        // The correct option is colored after the wrong pick, so colorAnswer wins if both fall on
        // the same option. The string is compared against "1" to "4" ignoring case, and any other
        // value colors nothing. Example: the student chose 2 and the answer is "3", so B turns
        // colorMarron and C turns colorAnswer.
        if (testResultList.get(listPosition).getCorrectanswer().equalsIgnoreCase("1")) {
            holder.tv_optionA_color.setBackgroundColor(activity.getResources().getColor(R.color.colorAnswer));
        } else if (testResultList.get(listPosition).getCorrectanswer().equalsIgnoreCase("2")) {
            holder.tv_optionB_color.setBackgroundColor(activity.getResources().getColor(R.color.colorAnswer));
        }

        if (testResultList.get(listPosition).getCorrectanswer().equalsIgnoreCase("3")) {
            holder.tv_optionC_color.setBackgroundColor(activity.getResources().getColor(R.color.colorAnswer));
        } else if (testResultList.get(listPosition).getCorrectanswer().equalsIgnoreCase("4")) {
            holder.tv_optionD_color.setBackgroundColor(activity.getResources().getColor(R.color.colorAnswer));
        }

    }

    @Override
    public int getItemCount() {
        return testResultList.size();
    }

    /**
     * The id is just the position, so a row's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row a distinct view type. The RecyclerView pool then
     * recycles a holder only into the same position, so the backgrounds set above, which are never
     * reset, cannot carry over to another question. The cost is that no holder is shared between
     * rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView tv_quest, tv_optionA, tv_optionB, tv_optionC, tv_optionD, tv_srno, tv_optionA_color, tv_optionB_color, tv_optionC_color, tv_optionD_color, result_val_tv;

        public CardViewHolder(View itemView) {
            super(itemView);

            tv_quest = (TextView) itemView.findViewById(R.id.tv_quest);
            tv_srno = (TextView) itemView.findViewById(R.id.tv_srno);
            tv_optionA = (TextView) itemView.findViewById(R.id.tv_optionA);
            tv_optionB = (TextView) itemView.findViewById(R.id.tv_optionB);
            tv_optionC = (TextView) itemView.findViewById(R.id.tv_optionC);
            tv_optionD = (TextView) itemView.findViewById(R.id.tv_optionD);

            // These views hold the option backgrounds that onBindViewHolder recolors, and they are
            // separate from the option text views above.
            tv_optionA_color = (TextView) itemView.findViewById(R.id.tv_optionA_color);
            tv_optionB_color = (TextView) itemView.findViewById(R.id.tv_optionB_color);
            tv_optionC_color = (TextView) itemView.findViewById(R.id.tv_optionC_color);
            tv_optionD_color = (TextView) itemView.findViewById(R.id.tv_optionD_color);

        }
    }

}
