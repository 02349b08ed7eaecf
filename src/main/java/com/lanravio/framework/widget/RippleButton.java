/*
 * Extends Button in two ways. performClick runs the normal click handling and then the optional
 * listener. show and hide move the view up and down through translationY, either animated over
 * SLIDE_DURATION or at once. The layout position itself does not change, so the space the button
 * takes stays reserved.
 */
package com.lanravio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A button that reports each click to its OnRippleCompleteListener, after any OnClickListener. It
 * can also slide out below its parent's bottom edge and back (hide/show).
 */
public class RippleButton extends Button {

    /**
     * Milliseconds.
     */
    private static final int SLIDE_DURATION = 200;

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleButton(Context context) {
        super(context);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            // Returning true marks the click as handled even when no OnClickListener is set.
            return true;
        }
        return handled;
    }

    public void show(boolean animate) {
        slideTo(0, animate);
    }

    public void hide(boolean animate) {
        // Height plus bottom margin moves the button just past the point its margin reaches. For
        // example, a button 120 px tall with a 24 px margin slides by 144 px. Before layout the
        // height is 0, so only the margin counts.
        int offset = getHeight();
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            offset += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        slideTo(offset, animate);
    }

    private void slideTo(float translationY, boolean animate) {
        if (animate) {
            animate().translationY(translationY).setDuration(SLIDE_DURATION);
        } else {
            // Cancels any running slide first, so it cannot later overwrite the translation set
            // here.
            animate().cancel();
            setTranslationY(translationY);
        }
    }
}
