/*
 * A full-screen image viewer. onCreate reads the "urls" list and the "current" url from its intent
 * and builds a black ViewPager. Its adapter creates one Fresco SimpleDraweeView for each url as
 * the page is needed and removes it when it is paged away. A tap on any image finishes the
 * activity.
 */
package com.lantalio.hy.plugin.photo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a page's images ("urls": local paths or web urls), one a screen, starting at "current";
 * a tap closes it.
 */
public class ImgPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put a "urls" list in the intent, because the adapter reads it directly.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view, as instantiateItem returns it, so pages are
                // matched by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String url = urls.get(position);
                SimpleDraweeView image = new SimpleDraweeView(ImgPreviewActivity.this);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // indexOf gives -1 when "current" is missing or not in the list, and max turns that into
        // the first page. For example, current equal to urls[2] opens page 2.
        pager.setCurrentItem(Math.max(0, urls.indexOf(getIntent().getStringExtra("current"))));
        setContentView(pager);
    }
}
