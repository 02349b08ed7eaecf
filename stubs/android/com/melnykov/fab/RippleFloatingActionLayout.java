/*
 * Stand-in for the floating action layout of the FloatingActionButton library (com.melnykov.fab):
 * a small replacement, on the app framework's RippleView, with the members the app calls.
 */
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lanravio.framework.widget.RippleView;

/**
 * A clickable floating layout that slides down out of sight with hide() and back with show().
 */
public class RippleFloatingActionLayout extends RippleView {
    private boolean hidden;

    public RippleFloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        toggle(false, true);
    }

    public void hide(boolean animate) {
        toggle(true, animate);
    }

    private void toggle(boolean hide, boolean animate) {
        if (hidden == hide) {
            return;
        }
        hidden = hide;
        int bottomMargin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
        float translationY = hide ? getHeight() + bottomMargin : 0;
        if (animate) {
            animate().translationY(translationY).setDuration(200);
        } else {
            animate().cancel();
            setTranslationY(translationY);
        }
    }
}
