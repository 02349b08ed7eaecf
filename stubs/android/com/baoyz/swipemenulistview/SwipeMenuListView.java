/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): a small replacement
 * written for the members the app calls, including setDisableSwipePositions.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide left under a horizontal swipe to show the menu the creator built for
 * them. Tapping a menu button calls the menu item listener; the menu closes unless it returns true.
 * Tapping an open row, or touching another row, closes the open menu.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int[] disableSwipePositions = new int[0];

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean swiping;
    private boolean closeOnUp;
    private MenuLayout touchView;
    private MenuLayout openView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Adapter positions whose rows cannot be swiped.
     */
    public void setDisableSwipePositions(int... positions) {
        disableSwipePositions = positions;
    }

    private boolean isSwipeDisabled(int position) {
        for (int disabled : disableSwipePositions) {
            if (disabled == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!swiping && isSwipeStart(ev)) {
                startSwipe(ev);
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (!swiping && isSwipeStart(ev)) {
                startSwipe(ev);
            }
            if (swiping) {
                touchView.setOffset((int) (startOffset + downX - ev.getX()), false);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // Only the distance decides here: a row opens when dragged past half the menu's
                // width and closes otherwise. The library's row also opens on a fast fling, so in
                // this stub a quick short flick closes it.
                if (touchView.offset > touchView.menuWidth() / 2) {
                    touchView.setOffset(touchView.menuWidth(), true);
                    openView = touchView;
                } else {
                    touchView.setOffset(0, true);
                    if (openView == touchView) {
                        openView = null;
                    }
                }
                return true;
            }
            if (closeOnUp) {
                closeOnUp = false;
                closeOpenView();
                cancelList(ev);
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Every gesture's down passes through onInterceptTouchEvent, so it is noted there.
     */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        View child = getChildAt(position - getFirstVisiblePosition());
        touchView = child instanceof MenuLayout
                && !isSwipeDisabled(((MenuLayout) child).position) ? (MenuLayout) child : null;
        startOffset = touchView != null ? touchView.offset : 0;
        closeOnUp = openView != null && openView == touchView;
        if (openView != null && openView != touchView) {
            closeOpenView();
        }
    }

    private boolean isSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return touchView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startSwipe(MotionEvent ev) {
        swiping = true;
        closeOnUp = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        cancelList(ev);
    }

    /**
     * The list drops its own handling of this gesture (no row tap, no long press).
     */
    private void cancelList(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void closeOpenView() {
        if (openView != null) {
            openView.setOffset(0, true);
            openView = null;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Returns true to leave the menu open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view, with the menu laid out just beyond its right edge; both slide left
     * by offset.
     */
    private class MenuLayout extends FrameLayout {
        private View content;
        private LinearLayout menuView;
        private int position;
        private int offset;

        MenuLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        void bind(int position, View content, final SwipeMenu menu) {
            this.position = position;
            if (this.content != content) {
                if (this.content != null) {
                    removeView(this.content);
                }
                this.content = content;
                addView(content, 0);
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(MenuLayout.this.position, menu, index)) {
                            setOffset(0, true);
                            if (openView == MenuLayout.this) {
                                openView = null;
                            }
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            if (openView == this) {
                openView = null;
            }
            setOffset(0, false);
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        void setOffset(int offset, boolean animate) {
            this.offset = Math.max(0, Math.min(offset, menuWidth()));
            if (animate) {
                content.animate().translationX(-this.offset);
                menuView.animate().translationX(-this.offset);
            } else {
                content.animate().cancel();
                menuView.animate().cancel();
                content.setTranslationX(-this.offset);
                menuView.setTranslationX(-this.offset);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) > 0 ? MeasureSpec.getSize(widthMeasureSpec)
                    : content.getMeasuredWidth(), height);
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            content.layout(0, 0, width, content.getMeasuredHeight());
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), bottom - top);
        }
    }

    /**
     * Wraps each row of the caller's adapter in a MenuLayout; everything else is passed through.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
            View content = adapter.getView(position, layout != null ? layout.content : null, parent);
            // This stub calls the creator with the position on every getView and rebuilds the
            // buttons of a recycled row each time. The library's creator takes only the menu and
            // is called once, by view type, when a new row view is made.
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(position, menu);
            }
            if (layout == null) {
                layout = new MenuLayout(getContext());
            }
            layout.bind(position, content, menu);
            return layout;
        }
    }
}
