/*
 * A RelativeLayout form of the same click reporting. Setting the listener makes the view
 * clickable, and performClick runs the ordinary click handling before it calls the listener.
 */
package com.lanravio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable container that reports each click to its OnRippleCompleteListener, after any
 * OnClickListener.
 */
public class RippleView extends RelativeLayout {

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
        // Lets taps reach performClick even when no OnClickListener is set.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            // Reports the click as handled whenever a listener exists.
            return true;
        }
        return handled;
    }
}
