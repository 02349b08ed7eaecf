/*
 * Lays out a main content view (child 0) and switches the area below it between nothing, the soft
 * keyboard and function panels that the PanelCallback creates on demand. showExternalPanel and
 * hideAllPanel only record a pending status and an animation start, then request a layout.
 * onLayout works out from the current height whether the keyboard is up, places the main view and
 * the current panel, and commits the status through setStatus, which notifies the listener. While
 * a slide is unfinished, onLayout posts this Runnable, and run asks for the next layout.
 * bindInputer and setOnPanelChangeListener must be called before showing a panel, because neither
 * field is checked for null there.
 */
package com.lanravio.sevenlover.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanravio.sevenlover.utils.AnimateUtils;

public class XPanelContainer extends FrameLayout implements Runnable {
    private static final String TAG = XPanelContainer.class.getSimpleName();
    /**
     * Panel ids: 0 means nothing is shown and 1 means the keyboard; any larger id is a function
     * panel created by the listener.
     */
    public static final int NONE = 0, SOFT_INPUT_PANEL = 1;
    /**
     * -1 marks that no transition is pending; onConfigurationChanged also writes it into
     * orientation and mNormalSize.
     */
    private static final int NO_CHANGED = -1;
    private static final int ANIMATION_DURATION = 0;
    private int mStatus = NONE;
    /**
     * Target of a transition in progress: NONE means a hide animation and an id above 1 means a
     * show animation.
     */
    private int mPendingStatus = NO_CHANGED;
    private View mCurPanel;
    /**
     * Tallest layout height seen so far, used as the baseline for keyboard detection; -1 until the
     * first positive layout.
     */
    private int mNormalSize = -1;
    /**
     * Panels by id, each created once and kept as a GONE child while it is not current.
     */
    private SparseArray<View> mPanels = new SparseArray<View>(4);
    private PanelCallback mListener;
    private int orientation = -1, screenWidthDp = -1, screenHeightDp = -1;
    private int mExternalPanelheight;
    /**
     * Pixels of panel slide still to go; 0 means finished, and new slides start only when this is
     * 0 or less.
     */
    private int mAnimationPosition = 0;
    private long mAnimationStart = -1;

    private static final long FRAME_DELAY = 1;

    private TextView messageInputer;

    public XPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 196 dp in pixels; e.g. a density of 2.0 gives a 392 px panel.
        mExternalPanelheight = (int) (196 * density);
    }


    public void bindInputer(TextView inputer) {
        this.messageInputer = inputer;
    }

    /**
     * For the keyboard, focuses the bound inputer and asks the IME to show; onLayout notices the
     * height change later. For a function panel, fetches or creates it and makes it the only
     * visible panel. From NONE it then starts a slide-in. From the keyboard it hides the IME and
     * leaves the id pending, so the layout after the keyboard closes animates the panel in. From
     * another panel it switches status at once. Ids below 1 throw.
     */
    public void showExternalPanel(int panelId) {
        if (panelId == SOFT_INPUT_PANEL) { // 显示键盘面板
            messageInputer.requestFocus();
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.showSoftInput(messageInputer, 0);
        } else if (panelId > SOFT_INPUT_PANEL) { // 显示功能面板
            View panelContainer = mPanels.get(panelId);
            if (panelContainer == null) {
                // The new view is added after existing children, so onLayout's getChildAt(0) stays
                // the main view as long as that view was added first.
                panelContainer = mListener.onCreatePanel(panelId);

                addView(panelContainer);
                mPanels.put(panelId, panelContainer);
            }
            if (panelContainer != mCurPanel) {
                if (mCurPanel != null) {
                    mCurPanel.setVisibility(View.GONE);
                }
                panelContainer.setVisibility(View.VISIBLE);
                mCurPanel = panelContainer;
            }
            if (mStatus == NONE) {
                // A show request made while an earlier slide is still running is ignored.
                if (mAnimationPosition <= 0) {
                    mPendingStatus = panelId;
                    mAnimationPosition = mExternalPanelheight;
                    mAnimationStart = AnimationUtils.currentAnimationTimeMillis();
                    requestLayout();
                }

            } else if (mStatus == SOFT_INPUT_PANEL) { //键盘面板就先隐藏
                mPendingStatus = panelId;
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else {
                if (mStatus != panelId) {
                    setStatus(panelId);
                }
            }
        } else {
            throw new IllegalArgumentException("wrong argument..must be SOFT_INPUT,EXTERNAL_EMOTICON,EXTERNAL_INPUT");
        }

    }

    /**
     * Returns true if anything was showing. For the keyboard it only asks the IME to hide, and the
     * next layout sets NONE. For a panel it starts a hide slide with NONE pending; if a slide is
     * already running it returns true without restarting it.
     */
    public boolean hideAllPanel() {
        boolean ret = mStatus > NONE;

        if (mStatus == SOFT_INPUT_PANEL) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        } else if (mStatus > SOFT_INPUT_PANEL) {
            if (mAnimationPosition > 0) {
                return true;
            }

            mPendingStatus = NONE;
            mAnimationPosition = mExternalPanelheight;
            mAnimationStart = AnimationUtils.currentAnimationTimeMillis();
            requestLayout();
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows; children are measured in onLayout instead.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        int finalStatus = mStatus;

        // The first positive layout records the baseline height; any later taller layout, such as
        // after the keyboard closes, raises it.
        if (mNormalSize < 0 && changed && h > 0) {
            Configuration showConf = getResources().getConfiguration();
            orientation = showConf.orientation;


            mNormalSize = h;

        } else if (h > mNormalSize) {
            mNormalSize = h;
        }
        // The keyboard counts as shown when the height is more than 20% below the baseline:
        // baseline 1800 and h 1000 gives 800 > 360, so shown; h 1700 gives 100, so not shown.
        boolean softInputShown = mNormalSize > h && mNormalSize - h > mNormalSize * 0.2f;

        //软键盘面板显示
        View mainView = getChildAt(0);
        // The keyboard is up but the status does not say so yet: the main view fills the reduced
        // height, and the status is committed at the end.
        if (softInputShown && mStatus != SOFT_INPUT_PANEL) {//keyboard出现时 让main位于top
            mainView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            mainView.layout(l, t, r, b);
        } else if (mPendingStatus > SOFT_INPUT_PANEL && (!softInputShown || changed)) {//功能面板显示动画
            calcAnimationPosition();
            int offset = mExternalPanelheight - mAnimationPosition;
            mCurPanel.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mExternalPanelheight, MeasureSpec.EXACTLY));
            mCurPanel.layout(l, b - offset, r, b - offset + mExternalPanelheight);
            mainView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t - offset, MeasureSpec.EXACTLY));
            mainView.layout(l, t, r, b - offset);
            if (mAnimationPosition == 0) {
                setStatus(mPendingStatus);
                mPendingStatus = NO_CHANGED;
            } else {
                postDelayed(this, FRAME_DELAY);
            }
            return;
        } else if (mPendingStatus == NONE && mStatus > SOFT_INPUT_PANEL) {//功能面板隐藏动画
            calcAnimationPosition();
            mCurPanel.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mExternalPanelheight, MeasureSpec.EXACTLY));
            mCurPanel.layout(l, b - mAnimationPosition, r, b - mAnimationPosition + mExternalPanelheight);
            mainView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t - mAnimationPosition, MeasureSpec.EXACTLY));
            mainView.layout(l, t, r, b - mAnimationPosition);
            if (mAnimationPosition == 0) {
                setStatus(mPendingStatus);
                mPendingStatus = NO_CHANGED;
            } else {
                postDelayed(this, FRAME_DELAY);
            }
            return;
        } else if (mStatus > SOFT_INPUT_PANEL && !softInputShown) {
            mCurPanel.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mExternalPanelheight, MeasureSpec.EXACTLY));
            mCurPanel.layout(l, b - mExternalPanelheight, r, b);
            mainView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t - mExternalPanelheight, MeasureSpec.EXACTLY));
            mainView.layout(l, t, r, b - mExternalPanelheight);
        } else {
            mainView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            mainView.layout(l, t, r, b);
        }


        // A size change with the keyboard up commits SOFT_INPUT_PANEL. A size change without it,
        // or a pending hide, commits NONE. Otherwise the current status is kept.
        if (changed && softInputShown) {
            finalStatus = SOFT_INPUT_PANEL;
            mPendingStatus = NO_CHANGED;
        } else if (mPendingStatus == NONE || changed && !softInputShown) {
            finalStatus = NONE;
            mPendingStatus = NO_CHANGED;
        }

        setStatus(finalStatus);
    }

    /**
     * Sets the remaining distance from the time elapsed since mAnimationStart. Once the elapsed
     * time reaches ANIMATION_DURATION it is 0; before that, t is the elapsed fraction and the
     * position is the height minus viscousFluid(t) times the height. With the duration at 0, the
     * first branch applies from the start time onward.
     */
    private void calcAnimationPosition() {
        long time = AnimationUtils.currentAnimationTimeMillis();
        long duration = ANIMATION_DURATION;
        if (time >= mAnimationStart + duration) {
            mAnimationPosition = 0;
        } else {
            float t = (AnimationUtils.currentAnimationTimeMillis() - mAnimationStart) / (float) ANIMATION_DURATION;
            mAnimationPosition = (int) (mExternalPanelheight - AnimateUtils.viscousFluid(t) * mExternalPanelheight);
        }
    }

    /**
     * Moves every child vertically by offset and redraws, without a layout pass.
     */
    public void offsetChildTopAndBottom(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
        invalidate();
    }

    /**
     * Acts only on a real change. It notifies the listener with the old and new ids. When the new
     * status is NONE or the keyboard, it also hides and forgets the current panel, so the next
     * showExternalPanel makes a panel visible again.
     */
    private void setStatus(int status) {
        if (status != mStatus) {
            int prev = mStatus;
            mStatus = status;
            if (mListener != null) {
                mListener.onPanelChanged(prev, mStatus);
            }
            if (mCurPanel != null && status <= SOFT_INPUT_PANEL) {
                mCurPanel.setVisibility(View.GONE);
                mCurPanel = null;
            }

        }
    }

    public void setOnPanelChangeListener(PanelCallback listener) {
        this.mListener = listener;
    }

    public int getCurrentPanel() {
        return mStatus;
    }

    public interface PanelCallback {
        public View onCreatePanel(int panelId);

        public void onPanelChanged(int pre, int cur);
    }

    /**
     * Posted by onLayout for each animation frame; every run triggers another onLayout, which
     * recomputes the position.
     */
    @Override
    public void run() {
        requestLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = NO_CHANGED;
            mNormalSize = NO_CHANGED;
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Ends any panel or keyboard state at once, with no slide: clears the pending transition,
     * hides the IME, sets NONE (hiding the current panel) and lays out again.
     */
    public void reset() {
        mPendingStatus = NO_CHANGED;
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(), 0);
        setStatus(NONE);
        requestLayout();
    }

    public int getPanelState() {
        return mStatus;
    }


}
