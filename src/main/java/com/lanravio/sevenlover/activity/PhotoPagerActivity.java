/*
 * Shows a pager of pictures from the "photo_urls" extra, starting at "position", with a page label
 * such as "3/5". launch builds that intent from parallel lists of full and thumbnail addresses.
 * The thumbnail at each index loads as Glide's thumbnail request for the picture at the same
 * index. Each page is a new ImageView, added in instantiateItem and cleared and removed in
 * destroyItem, so only pages the pager still holds keep a load.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.sevenlover.R;

import java.util.ArrayList;

/**
 * Full-screen pictures, one per page, each given by URL or local path. The thumbnail at the same
 * index shows while the picture loads. A tap closes the screen.
 */
public class PhotoPagerActivity extends BaseActivity {
    private ArrayList<String> urls;
    private ArrayList<String> thumbUrls;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        // With no urls the pager is empty; thumbUrls may stay null and is checked for each page.
        urls = getIntent().getStringArrayListExtra("photo_urls");
        thumbUrls = getIntent().getStringArrayListExtra("thumb_urls");
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        indexView = (TextView) findViewById(R.id.photo_pager_index);
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // The listener reports only changes, so position 0 gets its label from the explicit call
        // that follows.
        pager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Position 2 of 5 reads "3/5"; a single picture gets an empty label.
        indexView.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoPagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            DrawableRequestBuilder<String> request = Glide.with(PhotoPagerActivity.this).load(urls.get(position));
            // The thumbnail is used only when the list reaches this index and holds a non-null
            // entry there.
            if (thumbUrls != null && position < thumbUrls.size() && thumbUrls.get(position) != null) {
                request = request.thumbnail(Glide.with(PhotoPagerActivity.this).load(thumbUrls.get(position)));
            }
            request.fitCenter().into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels the page's load before removing the page, so a late request does not touch a
            // page the pager has dropped.
            Glide.clear((View) object);
            container.removeView((View) object);
        }
    }

    public static void launch(Context context, ArrayList<String> urls, ArrayList<String> thumbUrls, int position) {
        Intent intent = new Intent(context, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photo_urls", urls);
        intent.putStringArrayListExtra("thumb_urls", thumbUrls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Wraps one picture in one-element lists; with a single url the label stays empty.
     */
    public static void launch(Context context, String url, String thumbUrl) {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        ArrayList<String> thumbUrls = new ArrayList<String>();
        thumbUrls.add(thumbUrl);
        launch(context, urls, thumbUrls, 0);
    }
}
