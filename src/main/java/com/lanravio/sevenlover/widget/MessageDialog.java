/*
 * A popup dialog placed above or below an anchor view, with an arrow on the side facing it. growUp
 * chooses the window style, which arrow is visible and the side show(View) places it on. A tap on
 * the ripple content goes to onPopViewClickedListener and then dismisses the dialog; touching
 * outside cancels it.
 */
package com.lanravio.sevenlover.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;

public class MessageDialog extends Dialog implements OnRippleCompleteListener {
    private LinearRippleView popView;
    public View.OnClickListener onPopViewClickedListener;
    private ImageView upArrow,downArrow;
    private boolean growUp;

    public MessageDialog(Context context, boolean growUp) {
        super(context, growUp ? R.style.NoDimAnimBottomGrow : R.style.NoDimAnimTopGrow);
        this.growUp = growUp;
        setContentView(R.layout.dialog_pop_up);
        popView = (LinearRippleView) findViewById(R.id.pop_view);
        popView.setOnRippleCompleteListener(this);
        upArrow=(ImageView)findViewById(R.id.up_arrow);
        downArrow=(ImageView)findViewById(R.id.down_arrow);
        if (growUp) {
            upArrow.setVisibility(View.GONE);
            downArrow.setVisibility(View.VISIBLE);
        } else {
            downArrow.setVisibility(View.GONE);
            upArrow.setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(true);
    }

    public void show(View parent) {
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        int left = loc[0];
        int top =loc[1];
        int x;
        int y;
        if(growUp) {
            // Left edge sits the w60 dimension left of the anchor's center: left 100, width 200
            // and w60 of 60px give 140.
            x = (int)(left + parent.getMeasuredWidth()/2.0f - ViewUtils.getDimenPx(R.dimen.w60));
            // Above the anchor: its top minus the fixed popup height, plus the h20 offset so the
            // popup overlaps the anchor slightly; top 500, h97 194 and h20 40 give 346.
            y = -getMesureHeight()+top+offsetY();
        } else {
            x = (int)(left + parent.getMeasuredWidth()/2.0f - ViewUtils.getDimenPx(R.dimen.w60));
            // Below the anchor: its bottom edge, pulled back up by the same h20 overlap.
            y = parent.getMeasuredHeight()+top-offsetY();
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TOP|LEFT gravity makes lp.x and lp.y offsets from the screen's top-left, the same origin
        // as getLocationOnScreen.
        dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
        lp.y = y;
        lp.x = x;
        dialogWindow.setAttributes(lp);

        super.show();
    }

    /**
     * A fixed dimension rather than a measured size, so placement above the anchor is only right
     * when the popup really is this tall.
     */
    public int getMesureHeight(){
        return ViewUtils.getDimenPx(R.dimen.h97);
    }
    
    private int offsetY(){
        return ViewUtils.getDimenPx(R.dimen.h20);
    }
    @Override
    public void onComplete(View v) {
        if (onPopViewClickedListener != null) {
            onPopViewClickedListener.onClick(v);
        }
        // The listener runs before dismissal, while the dialog is still showing.
        dismiss();
    }

    public void setOnPopViewClickedListener(View.OnClickListener onPopViewClickedListener) {
        this.onPopViewClickedListener = onPopViewClickedListener;
    }
}
