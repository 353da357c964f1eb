/*
 * Lists the modules of a course as cards with a banner, a title and a description, and opens
 * CompetencyActivity for the tapped module. Cards are inflated in onCreateViewHolder, and their
 * views are cached by CardViewHolder. onBindViewHolder fills a card from the HomeDataNew at that
 * position and attaches a click handler. The handler passes the module's id, its title and its raw
 * banner path to the next screen.
 */
package com.obrevik.digitalsakshar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.CompetencyActivity;
import com.obrevik.digitalsakshar.R;
import com.obrevik.digitalsakshar.model.HomeDataNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ModuleCourseAdapter extends RecyclerView.Adapter<ModuleCourseAdapter.CardViewHolder> {

    private ArrayList<HomeDataNew> moduleList;
    private Activity activity;

    public ModuleCourseAdapter(Activity activity, ArrayList<HomeDataNew> moduleList) {
        this.activity = activity;
        this.moduleList = moduleList;
    }

    @Override
    public ModuleCourseAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_module_item, parent, false);
        final ModuleCourseAdapter.CardViewHolder viewHolder = new ModuleCourseAdapter.CardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ModuleCourseAdapter.CardViewHolder holder, final int position) {
        final HomeDataNew item = moduleList.get(position);
        final String banner_img = item.getCourseImageUrl();

        // Module banners come from api_module_back_image_url, not the course image base used by
        // the course adapters, so the paths in this list must be relative to the module base.
        Picasso.with(activity)
                .load(activity.getResources().getString(R.string.api_module_back_image_url) + banner_img)
                .into(holder.mImageHolder);

        holder.mTextTitle.setText(item.getCourseName().toString());
        // getCourseDescription is called without a null check, so a module with no description
        // throws when its card is bound.
        holder.desc_tv.setText(item.getCourseDescription().toString());

        holder.new_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CompetencyActivity.class);
                intent.putExtra("moduleId", item.getCourseId().toString());
                intent.putExtra("moduleTitle", item.getCourseName().toString());
                // Only the relative banner path is passed, so CompetencyActivity must prefix it
                // with a base URL itself to display it.
                intent.putExtra("banner_img", banner_img);
                // isDashboard is always false from this list, which tells CompetencyActivity it
                // was opened by browsing modules.
                intent.putExtra("isDashboard",false);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moduleList.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageHolder;
        TextView mTextTitle,desc_tv;
        LinearLayout new_item_ll;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImageHolder = (ImageView) itemView.findViewById(R.id.image_holder);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            desc_tv = (TextView) itemView.findViewById(R.id.desc_tv);
            new_item_ll = (LinearLayout) itemView.findViewById(R.id.new_item_ll);
        }
    }
}
