package com.lanravio.framework.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanravio.framework.R;
import com.lanravio.framework.utils.ViewUtils;

/**
 * Vertical layout of an ActionBar above a FrameLayout (id gd_action_bar_content_view) that holds
 * the screen's content.
 */
public class ActionBarHost extends InterceptLinearLayout {

    private ActionBar actionBar;
    private FrameLayout contentView;
    private int actionBarHeight;

    public ActionBarHost(Context context) {
        super(context);
        setOrientation(VERTICAL);
        actionBarHeight = ViewUtils.dip2px(48);
        actionBar = new ActionBar(context);
        addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, actionBarHeight));
        contentView = new FrameLayout(context);
        contentView.setId(R.id.gd_action_bar_content_view);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public FrameLayout getContentView() {
        return contentView;
    }

    /**
     * Height of the bar in pixels, 0 while it is hidden.
     */
    public int getActionBarHeight() {
        return actionBar.getVisibility() == GONE ? 0 : actionBarHeight;
    }
}
