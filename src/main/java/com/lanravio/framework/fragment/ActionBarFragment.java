package com.lanravio.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanravio.framework.widget.ActionBar;
import com.lanravio.framework.widget.ActionBarHost;

/**
 * A fragment with its own ActionBar above the layout of getContentViewId(). Order: onPreInflate,
 * onInflateView, then onPrepareData once the view exists; onRefreshData each time the fragment is
 * shown again after being hidden.
 */
public abstract class ActionBarFragment extends Fragment {

    private ActionBarHost mActionBarHost;
    private boolean actionBarSupported = true;

    private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {

        @Override
        public void onActionBarItemClicked(int id) {
            if (id == -1) {
                onActionBarItemClick(getSupportedActionBar().getLeftView(), id);
            } else if (id == 1) {
                onActionBarItemClick(getSupportedActionBar().getRightView(), id);
            } else if (id == 0) {
                onActionBarItemClick(getSupportedActionBar().getMiddleView(), id);
            }
        }
    };

    protected abstract int getContentViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPreInflate(inflater, container, savedInstanceState);
        mActionBarHost = new ActionBarHost(getActivity());
        mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
        mActionBarHost.getActionBar().setVisibility(actionBarSupported ? View.VISIBLE : View.GONE);
        FrameLayout contentFrame = mActionBarHost.getContentView();
        View contentView = inflater.inflate(getContentViewId(), contentFrame, false);
        contentFrame.addView(contentView);
        onInflateView(contentView);
        return mActionBarHost;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPrepareData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onRefreshData();
        }
    }

    /**
     * Runs before the view is built, e.g. to call setActionBarSurrported.
     */
    protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    public void onInflateView(View contentView) {
    }

    public void onPrepareData() {
    }

    public void onRefreshData() {
    }

    /**
     * @param position -1 left, 0 title, 1 right
     */
    public void onActionBarItemClick(View view, int position) {
    }

    /**
     * false hides the fragment's ActionBar. Takes effect when the view is built (call it from
     * onPreInflate).
     */
    public void setActionBarSurrported(boolean supported) {
        actionBarSupported = supported;
    }

    public ActionBar getSupportedActionBar() {
        return mActionBarHost.getActionBar();
    }

    public void setTitle(String title) {
        getSupportedActionBar().setTitle(title);
    }
}
