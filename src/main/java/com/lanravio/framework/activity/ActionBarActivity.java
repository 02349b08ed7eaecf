/*
 * Wraps every activity layout in an ActionBarHost, which holds an action bar and a content
 * FrameLayout. Each setContentView variant first makes sure the host exists, then empties the
 * content frame, puts the new view in it and installs the host as the window content. Clicks on
 * the action bar arrive as -1 (left), 1 (right) or 0 (title) and are passed to
 * onActionBarItemClick with the matching view. By default only the left item does anything,
 * calling back(). Titles set through setTitle are copied into the action bar.
 */
package com.lanravio.framework.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lanravio.framework.R;
import com.lanravio.framework.widget.ActionBar;
import com.lanravio.framework.widget.ActionBarHost;
import com.lanravio.framework.widget.InterceptLinearLayout;

@SuppressLint("Override")
public class ActionBarActivity extends BaseActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, InterceptLinearLayout.OnInterceptTouchListener {

    private ActionBarHost mActionBarHost;
    /**
     * Any id other than -1, 0 or 1 is dropped without a call to onActionBarItemClick.
     */
    private ActionBar.OnActionBarListener mActionBarListener = new ActionBar.OnActionBarListener() {

        public void onActionBarItemClicked(int id) {
            // -1: 左侧返回, 1: 右侧按钮, 0: 标题
            if (id == -1) {
                onActionBarItemClick(getSupportedActionBar().getLeftView(), id);
            } else if (id == 1) {
                onActionBarItemClick(getSupportedActionBar().getRightView(), id);
            } else if (id == 0) {
                onActionBarItemClick(getSupportedActionBar().getMiddleView(), id);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must exist before any title is set, because setTitle and the annotation-driven
        // title in BaseActivity both reach it through getSupportedActionBar.
        ensureLayout();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportedActionBar().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Delegates to the CharSequence overload, which is the one that updates the action bar.
        super.setTitle(titleId);
        setTitle(getString(titleId));
    }

    protected void setTitle(CharSequence title, Drawable drawable) {
        super.setTitle(title);
        getSupportedActionBar().setTitle(title, drawable);
    }

    public ActionBar getSupportedActionBar() {
        return mActionBarHost.getActionBar();
    }

    public FrameLayout getContentView() {
        return mActionBarHost.getContentView();
    }

    public ActionBarHost getActionBarHost() {
        return mActionBarHost;
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureLayout();
        FrameLayout contentView = getContentView();
        // Clearing first makes a repeated setContentView replace the previous layout instead of
        // stacking on top of it.
        contentView.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentView);
        // Installing the host triggers onContentChanged, where BaseActivity applies the
        // NavigationConfig title to the action bar.
        super.setContentView(mActionBarHost);
    }

    private void ensureLayout() {
        // The null check builds the host and attaches its listeners only once, whichever of
        // onCreate or setContentView runs first.
        if (mActionBarHost == null) {
            mActionBarHost = new ActionBarHost(this);
            mActionBarHost.getActionBar().setOnActionBarListener(mActionBarListener);
            mActionBarHost.getActionBar().setLeftDrawable(R.drawable.appback);
            mActionBarHost.setOnInterceptTouchListener(this);
            mActionBarHost.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureLayout();
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view, params);
        super.setContentView(mActionBarHost);
    }

    @Override
    public void setContentView(View view) {
        ensureLayout();
        FrameLayout contentView = getContentView();
        contentView.removeAllViews();
        contentView.addView(view);
        super.setContentView(mActionBarHost);
    }

    protected void onActionBarItemClick(View view, int id) {
        if (id == -1) {
            back();
        }
    }

    protected void setLeftActionItem(int resId) {
        getSupportedActionBar().setLeftDrawable(resId);
    }

    protected void setRightActionItem(int resId) {
        getSupportedActionBar().setRightDrawable(resId);
        // Enables the right view, so a view disabled earlier becomes usable again once an item is
        // set.
        getSupportedActionBar().getRightView().setEnabled(true);
    }

    protected void setRightActionText(int resId) {
        getSupportedActionBar().setRightText(resId);
        getSupportedActionBar().getRightView().setEnabled(true);
    }

    public void onGlobalLayout() {
        // Removes itself on the first layout pass, so this callback runs only once per host.
        mActionBarHost.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    public int getActionBarHeight() {

        return mActionBarHost.getActionBarHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means touches are never intercepted and always reach the child views.
        return false;
    }

    public int getContentViewHeight() {
        // Finds the content frame by id in the window; its height is 0 until layout has run. This
        // replaces the fixed value in BaseActivity.
        View contentview = getWindow().findViewById(R.id.gd_action_bar_content_view);
        return contentview.getHeight();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the intercept listener so the host no longer points back at the destroyed
        // activity.
        if (mActionBarHost != null)
            mActionBarHost.setOnInterceptTouchListener(null);
    };
}
