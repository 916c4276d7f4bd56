/*
 * Turns the URL list from the intent into one ImageView page per URL, loads each with Glide, and
 * shows them through CarInfoViewPagerAdapter at the requested index.
 */
package com.velvovex.hirecar.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CarInfoViewPagerAdapter;
import com.velvovex.hirecar.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The station photos full size, one page each, opened at the one tapped (extras "images", the
 * photo URLs, and "pos"). A tap on a photo closes the screen.
 */
public class Act_ImagesPager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_images_pager);

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        List<View> pages = new ArrayList<View>();
        // A missing "images" extra leaves the page list empty, so the pager shows nothing instead
        // of failing.
        if (images != null) {
            for (String image : images) {
                ImageView imageView = new ImageView(this);
                // FIT_CENTER scales the whole photo into the page without cropping and keeps its
                // proportions.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The same drawable is shown while the photo loads and when the load fails.
                Glide.with(this).load(image).placeholder(R.drawable.ic_real_guide)
                        .error(R.drawable.ic_real_guide).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                pages.add(imageView);
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_images);
        viewPager.setAdapter(new CarInfoViewPagerAdapter(pages));
        // Without "pos" the first photo opens; the index counts from 0 in list order.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
