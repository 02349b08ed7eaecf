/*
 * Setting the listener also makes the layout clickable, so a tap reaches performClick.
 * performClick runs the ordinary click handling first and then the listener.
 */
package com.lanravio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable LinearLayout that reports each click to its OnRippleCompleteListener, after any
 * OnClickListener.
 */
public class LinearRippleView extends LinearLayout {

    private OnRippleCompleteListener onRippleCompleteListener;

    public LinearRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
        // Without this, a layout that has no OnClickListener would not take taps, and performClick
        // would not run.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            // Returning true marks the click as handled even when no OnClickListener was set.
            return true;
        }
        return handled;
    }
}
