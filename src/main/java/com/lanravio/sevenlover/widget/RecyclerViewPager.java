package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A horizontal RecyclerView that settles on one card at a time, centred. Dragging on past the last
 * card asks the right-refresh listener for more while hasMore is set and nothing is loading. The
 * loader keeps isLoading and hasMore up to date.
 */
public class RecyclerViewPager extends RecyclerView {
    public boolean isLoading;
    public boolean hasMore;
    private OnRightRefreshListener onRightRefreshListener;
    private int touchSlop;
    private float downX;
    private boolean refreshAsked;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /**
     * Adapter position of the card nearest the centre; 0 while there is none.
     */
    public int getCurrentPosition() {
        int center = getWidth() / 2;
        int position = 0;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            int childPosition = getChildAdapterPosition(child);
            if (distance < nearest && childPosition != NO_POSITION) {
                nearest = distance;
                position = childPosition;
            }
        }
        return position;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            refreshAsked = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!refreshAsked && hasMore && !isLoading && onRightRefreshListener != null
                    && downX - ev.getX() > touchSlop && !canScrollHorizontally(1)) {
                refreshAsked = true;
                onRightRefreshListener.onRefresh(this);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public OnRightRefreshListener getOnRightRefreshListener() {
        return onRightRefreshListener;
    }

    public void setOnRightRefreshListener(OnRightRefreshListener onRightRefreshListener) {
        this.onRightRefreshListener = onRightRefreshListener;
    }

    public interface OnRightRefreshListener {
        void onRefresh(RecyclerViewPager pager);
    }
}
