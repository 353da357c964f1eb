/*
 * Lists the courses downloaded for offline use, from the local database through MyCoursesAdapter;
 * a row opens the downloaded videos of that competency.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.adapter.MyCoursesAdapter;

public class MyCoursesActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourses);

        Button back_btn = (Button) findViewById(R.id.back_btn);
        TextView empty_view = (TextView) findViewById(R.id.empty_view);
        RecyclerView myCoursesRecycleView = (RecyclerView) findViewById(R.id.recycleview_mycourses);

        Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        back_btn.setTypeface(font);

        myCoursesRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        MyCoursesAdapter adapter = new MyCoursesAdapter(this);
        myCoursesRecycleView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            myCoursesRecycleView.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
