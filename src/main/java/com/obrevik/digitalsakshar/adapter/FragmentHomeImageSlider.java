/*
 * Pages through a list of image paths in a ViewPager, with one full-page image per path.
 * instantiateItem inflates a page, starts loading its image, adds the page to the pager and
 * returns the page view as the page key. isViewFromObject matches pages to keys by equality, and
 * destroyItem removes the page when the pager lets it go.
 */
package com.obrevik.digitalsakshar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrevik.digitalsakshar.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentHomeImageSlider extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> images;
    private Context context;

    public FragmentHomeImageSlider(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent, so the layout params of its root are not applied
        // before addView places it in the pager.
        View view = layoutInflater.inflate(R.layout.fragment_home_image_slider, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Picasso.with(context)
                .load(context.getResources().getString(R.string.api_course_back_image_url) + images.get(position))
                .into(imageView);

        ViewPager vp = (ViewPager) container;
        // Adding at index 0 puts each new page first among the pager's children, and the pager
        // arranges the pages by position on its own.
        vp.addView(view, 0);
        // The view itself is the key returned to the pager, which is why isViewFromObject can
        // compare the view with the key directly.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
