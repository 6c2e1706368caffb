/*
 * Shows a black full-screen pager with one picture per list entry. Each page's image view is made
 * only when the pager asks for it, loaded by Glide, and removed when the pager drops the page. A
 * missing list becomes an empty one, so the pager then has no pages instead of failing.
 */
package com.albetia.youguang.im.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** Pictures to swipe through (extras images: paths or URLs, position: the first shown); tap closes it. */
public class MultiImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getIntent().getStringArrayListExtra("images") == null ? new ArrayList<String>()
                : getIntent().getStringArrayListExtra("images");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so a page matches only the view that
                // instantiateItem returned for it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MultiImagePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                Glide.with(MultiImagePreviewActivity.this).load(images.get(position)).into(image);
                // The view must be added to the container here, because the pager shows only views
                // its adapter has added.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Set after the adapter, so the pager clamps it to the pages that exist; position 5 with 3
        // images shows the last one, and a negative position shows the first.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
