/*
 * Turns vertical finger moves at the top of the list into a pull-down header, and reaching the end
 * of the rows or tapping the footer button into a request for the next page. The header's top
 * padding follows half the finger's travel and steps through normal, pull, release and refreshing
 * states; letting go in release calls the drop-down listener and leaves the header open until
 * onDropDownComplete. Loading and failed flags, set from outside, plus hasMore feed updateFooter,
 * which picks the button text, the spinner and whether the footer frame is in the list at all. The
 * view is its own scroll listener and forwards scroll events to the one set from outside.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.sevenlover.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that loads the next page,
 * either when the list is scrolled to its end or when the footer button is tapped (also to retry a
 * failed page). The owner reports back through onDropDownComplete and the onBottom* methods.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * NORMAL is hidden, PULL is partly pulled out, RELEASE is pulled at least the header's full
     * height, and REFRESHING keeps the header open and makes onTouchEvent ignore pulls until
     * onDropDownComplete.
     */
    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_PULL = 1;
    private static final int HEADER_RELEASE = 2;
    private static final int HEADER_REFRESHING = 3;

    private boolean isDropDownStyle = true;
    private boolean isOnBottomStyle = true;
    private boolean hasMore = true;
    /**
     * When true, the footer stays in the list with the no-more text after hasMore turns false;
     * otherwise it is taken out.
     */
    private boolean isShowFooterWhenNoMore;
    /**
     * True while a page loads; onBottom refuses to start another load and the button is disabled.
     */
    private boolean isOnBottomLoading;
    /**
     * True after a failed page; onScroll then stops asking for pages, so only a tap on the footer
     * button retries.
     */
    private boolean isOnBottomFailed;

    private LinearLayout headerLayout;
    private TextView headerText;
    private ProgressBar headerProgressBar;
    /**
     * Measured once in init; it is both the negative top padding that hides the header and the
     * pull distance that switches to RELEASE.
     */
    private int headerHeight;
    private int headerState = HEADER_NORMAL;
    /**
     * Touch start Y, or -1 while no gesture is tracked; a move with no tracked start takes its own
     * Y as the start.
     */
    private float downY = -1;

    private FrameLayout footerLayout;
    /**
     * Whether footerLayout is currently added as a footer view, kept so updateFooter never adds or
     * removes it twice.
     */
    private boolean footerInList;
    private View footerView;
    private Button footerButton;
    private ProgressBar footerProgressBar;
    private String footerDefaultText;
    private String footerLoadingText;
    private String footerNoMoreText;
    private String footerFailedText;

    private OnDropDownListener onDropDownListener;
    private View.OnClickListener onBottomListener;
    private AbsListView.OnScrollListener onScrollListener;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Goes to the superclass, because the override below only stores the outside listener; the
        // list must report to this view so onScroll can trigger paging.
        super.setOnScrollListener(this);

        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgressBar.setVisibility(View.GONE);
        headerLayout.addView(headerProgressBar);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding(20, 0, 20, 0);
        // the text, not the layout, is 50 dp high, so the negative top padding can hide the header
        headerText.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.addView(headerText);
        // Unspecified specs give the header's natural height before any layout pass, which
        // headerHeight needs at once.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        // Hides the header before it enters the list, so the first layout does not show it.
        resetHeader();
        // Not selectable, so the header row never takes clicks or focus.
        addHeaderView(headerLayout, null, false);

        // The footer row sits in a wrapping frame, so it takes no room while the footer is hidden.
        footerLayout = new FrameLayout(context);
        footerView = LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, footerLayout, false);
        footerLayout.addView(footerView);
        footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
        footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
        footerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottom();
            }
        });
        footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
        footerLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
        footerNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
        footerFailedText = context.getString(R.string.load_faild);
        // The frame, not the inflated row, is the footer view; hiding the row leaves an empty
        // frame.
        addFooterView(footerLayout, null, false);
        footerInList = true;
        updateFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, every touch goes straight to the list, so a new pull cannot restart
        // the header.
        if (isDropDownStyle && headerState != HEADER_REFRESHING) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Half the finger travel: with a header 150 px high, a 120 px drag gives pull 60,
                // padding -90 and PULL; a 320 px drag gives pull 160, padding 10 and RELEASE.
                int pull = (int) ((ev.getY() - downY) / 2);
                // Starts only at the top of the list with a downward pull; once the header is out,
                // upward moves keep driving it, clamped at 0 where it resets.
                if (getFirstVisiblePosition() == 0 && (pull > 0 || headerState != HEADER_NORMAL)) {
                    pull = Math.max(0, pull);
                    headerLayout.setPadding(0, pull - headerHeight, 0, 0);
                    if (pull >= headerHeight) {
                        setHeaderState(HEADER_RELEASE, "松开刷新");
                    } else if (pull > 0) {
                        setHeaderState(HEADER_PULL, "下拉刷新");
                    } else {
                        resetHeader();
                    }
                    // Consumes the move while the header is out, so the list does not scroll as
                    // well.
                    if (headerState != HEADER_NORMAL) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Letting go in RELEASE starts a refresh; in PULL the header snaps back hidden.
                if (headerState != HEADER_NORMAL) {
                    if (headerState == HEADER_RELEASE) {
                        beginDropDown();
                    } else {
                        resetHeader();
                    }
                    // the list saw no move, so it must not take this as a tap on a row
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            }
        }
        // Touches with no header involved reach the list unchanged, including the down that starts
        // a pull.
        return super.onTouchEvent(ev);
    }

    private void setHeaderState(int state, String text) {
        headerState = state;
        headerText.setText(text);
    }

    private void resetHeader() {
        setHeaderState(HEADER_NORMAL, "下拉刷新");
        headerProgressBar.setVisibility(View.GONE);
        headerLayout.setPadding(0, -headerHeight, 0, 0);
    }

    private void beginDropDown() {
        setHeaderState(HEADER_REFRESHING, "正在刷新...");
        headerProgressBar.setVisibility(View.VISIBLE);
        // Zero padding shows the whole header while the refresh runs.
        headerLayout.setPadding(0, 0, 0, 0);
        if (onDropDownListener != null) {
            onDropDownListener.onDropDown();
        }
    }

    /**
     * Must be called once the refresh ends; until then the header stays open and pull gestures are
     * ignored.
     */
    public void onDropDownComplete() {
        resetHeader();
    }

    public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
        this.onDropDownListener = onDropDownListener;
    }

    /**
     * Adds or removes the pull-down header.
     */
    public void setDropDownStyle(boolean isDropDownStyle) {
        // Early return keeps the header from being added twice or removed when absent.
        if (this.isDropDownStyle == isDropDownStyle) {
            return;
        }
        this.isDropDownStyle = isDropDownStyle;
        // Resets before adding or removing, so a header put back later starts hidden and not in
        // the refreshing state.
        resetHeader();
        if (isDropDownStyle) {
            addHeaderView(headerLayout, null, false);
        } else {
            removeHeaderView(headerLayout);
        }
    }

    /**
     * Adds or removes the load-more footer.
     */
    public void setOnBottomStyle(boolean isOnBottomStyle) {
        if (this.isOnBottomStyle == isOnBottomStyle) {
            return;
        }
        this.isOnBottomStyle = isOnBottomStyle;
        if (isOnBottomStyle) {
            addFooterView(footerLayout, null, false);
        } else {
            removeFooterView(footerLayout);
        }
        // After adding, updateFooter may take the frame out again at once when there is nothing to
        // show.
        footerInList = isOnBottomStyle;
        updateFooter();
    }

    /**
     * Has no view argument, unlike ListView's removeFooterView(View); it turns the load-more
     * footer off.
     */
    public void removeFooterView() {
        setOnBottomStyle(false);
    }

    /**
     * Leaves room below the footer, so the last rows can scroll clear of buttons floating over the
     * bottom of the list.
     */
    public void enableSpace() {
        // Other paddings are kept; the 60 dp bottom sits on the frame, so it remains while the
        // footer row is GONE, as long as the frame is in the list.
        footerLayout.setPadding(footerLayout.getPaddingLeft(), footerLayout.getPaddingTop(),
                footerLayout.getPaddingRight(), (int) (60 * getResources().getDisplayMetrics().density));
    }

    public void setOnBottomListener(View.OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /**
     * Starts loading the next page: the footer shows loading unless it is retrying a failed page,
     * in which case the listener resets it.
     */
    private void onBottom() {
        // Does nothing without a listener, while loading, or with the footer turned off; a failed
        // retry calls the listener without marking loading first.
        if (isOnBottomStyle && !isOnBottomLoading && onBottomListener != null) {
            if (!isOnBottomFailed) {
                onBottomBegin();
            }
            onBottomListener.onClick(footerButton);
        }
    }

    public void onBottomBegin() {
        isOnBottomLoading = true;
        isOnBottomFailed = false;
        updateFooter();
    }

    public void onBottomComplete() {
        isOnBottomLoading = false;
        isOnBottomFailed = false;
        updateFooter();
    }

    public void onBottomLoadingFailed() {
        isOnBottomLoading = false;
        isOnBottomFailed = true;
        updateFooter();
    }

    public boolean isOnBottomFailed() {
        return isOnBottomFailed;
    }

    private void updateFooter() {
        // Example: not loading, not failed, hasMore false and isShowFooterWhenNoMore false gives
        // show false, so the row is GONE and the frame leaves the list.
        boolean show = isOnBottomLoading || isOnBottomFailed || hasMore || isShowFooterWhenNoMore;
        footerView.setVisibility(show ? View.VISIBLE : View.GONE);
        // A hidden footer leaves the list, so the rows at its end are the last ones it counts.
        if (isOnBottomStyle && show != footerInList) {
            if (show) {
                addFooterView(footerLayout, null, false);
            } else {
                removeFooterView(footerLayout);
            }
            footerInList = show;
        }
        footerProgressBar.setVisibility(isOnBottomLoading ? View.VISIBLE : View.GONE);
        // Loading disables the button so a tap cannot start a second load; failed re-enables it
        // for a retry; no more disables it.
        if (isOnBottomLoading) {
            footerButton.setText(footerLoadingText);
            footerButton.setEnabled(false);
        } else if (isOnBottomFailed) {
            footerButton.setText(footerFailedText);
            footerButton.setEnabled(true);
        } else if (hasMore) {
            footerButton.setText(footerDefaultText);
            footerButton.setEnabled(true);
        } else {
            footerButton.setText(footerNoMoreText);
            footerButton.setEnabled(false);
        }
    }

    /**
     * Only stores the flag; the footer reflects it on the next call that runs updateFooter, such
     * as onBottomComplete.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
        this.isShowFooterWhenNoMore = isShowFooterWhenNoMore;
        updateFooter();
    }

    public void setFooterNoMoreText(String footerNoMoreText) {
        this.footerNoMoreText = footerNoMoreText;
        updateFooter();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        onScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only once rows have arrived, so an empty list does not ask for a second page.
        if (hasMore && !isOnBottomFailed && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            // Fires on every scroll event at the end, but onBottom ignores it while a page loads.
            // Example: with one header and one footer and no rows, totalItemCount is 2, not above
            // 2, so nothing is requested.
            onBottom();
        }
        // Forwarded after the paging check, with the counts including header and footer.
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnDropDownListener {
        void onDropDown();
    }
}
