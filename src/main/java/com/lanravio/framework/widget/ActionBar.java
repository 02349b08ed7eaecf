/*
 * Builds its three items in the constructor and reports clicks through a single listener with the
 * item's position code; without a listener clicks are dropped. The left item is a fixed 48 dp
 * image, the title sits centred between 48 dp margins, and the right item is a TextView showing
 * either a drawable or text. Owners reach the items through the getters, for example to enable the
 * right one.
 */
package com.lanravio.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravio.framework.utils.ViewUtils;

/**
 * Title bar built in code: an image on the left, the title in the middle and an image or text on
 * the right. Clicks are reported with id -1 (left), 0 (title) and 1 (right); the right item stays
 * disabled until its owner enables it.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

    private ImageView leftView;
    private TextView middleView;
    private TextView rightView;
    private OnActionBarListener onActionBarListener;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // 48 dp for the side items and title margins, 12 dp inner padding, e.g. 144 and 36 px at
        // density 3.
        int itemWidth = ViewUtils.dip2px(48);
        int padding = ViewUtils.dip2px(12);

        leftView = new ImageView(context);
        leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, params);

        middleView = new TextView(context);
        middleView.setSingleLine(true);
        middleView.setEllipsize(TextUtils.TruncateAt.END);
        middleView.setGravity(Gravity.CENTER);
        middleView.setTextColor(0xFF333333);
        middleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        middleView.setCompoundDrawablePadding(ViewUtils.dip2px(4));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        // Margins equal to the side item width keep the centred title off the left image; a title
        // too long for the space is cut with an ellipsis.
        params.leftMargin = itemWidth;
        params.rightMargin = itemWidth;
        addView(middleView, params);

        rightView = new TextView(context);
        // At least as wide as the left item, growing with its text.
        rightView.setMinWidth(itemWidth);
        rightView.setGravity(Gravity.CENTER);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setTextColor(0xFF333333);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A disabled view does not run its click listener, so right-item clicks reach onClick only
        // after setEnabled(true) on getRightView().
        rightView.setEnabled(false);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(rightView, params);

        leftView.setOnClickListener(this);
        middleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onActionBarListener == null) {
            return;
        }
        if (v == leftView) {
            onActionBarListener.onActionBarItemClicked(-1);
        } else if (v == middleView) {
            onActionBarListener.onActionBarItemClicked(0);
        } else if (v == rightView) {
            onActionBarListener.onActionBarItemClicked(1);
        }
    }

    public View getLeftView() {
        return leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public View getRightView() {
        return rightView;
    }

    public void setOnActionBarListener(OnActionBarListener listener) {
        onActionBarListener = listener;
    }

    public void setTitle(CharSequence title) {
        middleView.setText(title);
    }

    /**
     * The drawable is shown right of the title.
     */
    public void setTitle(CharSequence title, Drawable drawable) {
        middleView.setText(title);
        // A null drawable removes any icon set earlier.
        middleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftDrawable(int resId) {
        leftView.setImageResource(resId);
    }

    public void setRightDrawable(int resId) {
        // The icon takes the left compound slot; the text is cleared so only the icon shows.
        rightView.setText(null);
        rightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setRightText(int resId) {
        // Removes any icon first so only the text shows.
        rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightView.setText(resId);
    }

    public interface OnActionBarListener {
        /**
         * @param id -1 left, 0 title, 1 right
         */
        void onActionBarItemClicked(int id);
    }
}
