/*
 * Feeds a ViewPager from a fixed list of ImageViews, one page each, adding a view to the pager
 * when its page is built and removing it when the page is dropped.
 */
package com.lanravio.sevenlover.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One intro page per ImageView; the views are added to the pager as they are needed.
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> views;

    public GuidePagerAdapter(List<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a comparison by identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removal is needed because a view can have only one parent, and instantiateItem adds
        // the same list item again when its page comes back.
        container.removeView((View) object);
    }
}
