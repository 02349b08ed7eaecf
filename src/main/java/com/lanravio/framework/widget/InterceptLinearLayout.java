/*
 * Lets an outside listener take a touch gesture away from this layout's children. When the
 * listener returns true, the layout intercepts. The children then get a cancel, and the rest of
 * the gesture goes to this layout.
 */
package com.lanravio.framework.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that lets a listener take touch events away from its children.
 */
public class InterceptLinearLayout extends LinearLayout {

    private OnInterceptTouchListener onInterceptTouchListener;

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        onInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener, or one that returns false, LinearLayout decides as usual.
        if (onInterceptTouchListener != null && onInterceptTouchListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnInterceptTouchListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }
}
