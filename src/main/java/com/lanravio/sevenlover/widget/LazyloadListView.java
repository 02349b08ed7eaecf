/*
 * Wraps a DropDownListView, which has pull-down refresh and bottom load-more, in a ListViewHolder
 * that switches between loading, retry, no-data and content states. Paging code drives it through
 * the DropDownLazyLoadListView callbacks. onLoadingStart shows loading while the list is empty,
 * then onFooterRefreshComplete, onAllFooterRefreshComplete or onLoadingFailed choose a state from
 * the adapter count and mEmptyViewEnable. Retry and bottom-footer clicks both request the next
 * page through onRefresh. setAdapter must run before the completion callbacks, because they read
 * mAdapter's count without a null check.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.toolbox.DropDownLazyLoadListView;
import org.fans.http.frame.toolbox.LazyLoadListView;

public class LazyloadListView extends FrameLayout implements DropDownLazyLoadListView{
    private DropDownListView mListView;
    private ListViewHolder mHolder;
    private ListAdapter<?> mAdapter;
    private boolean mEmptyViewEnable = true;
    private LazyLoadListView.OnFooterRefreshListener mFooterRefreshListener;
    private DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener;
    private int footerState;
    private OnScrollPortraitListener onScrollPortraitListener;
    private LoadingFaildListener loadingFaildListener;

    /**
     * Retry shows the spinner only when the empty view is enabled, then asks the footer listener
     * to load again.
     */
    private OnRippleCompleteListener onRetryClick = new OnRippleCompleteListener() {

        @Override
        public void onComplete(View v) {
            if (mEmptyViewEnable) {
                showLoading();
            }
            onRefresh();
        }
    };

    public LazyloadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * A subclass overriding this must supply a layout holding both list_view_holder and list_view,
     * since init looks up list_view right after.
     */
    protected ListViewHolder inflateLayout(Context context) {
        return (ListViewHolder) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_list_view, this).findViewById(
                R.id.list_view_holder);
    }

    /**
     * Replaces onRetryClick, so the loading state and onRefresh no longer run on retry unless the
     * new listener does that itself.
     */
    public void setRetryListener(OnRippleCompleteListener l) {
        mHolder.setRetryListener(l);
    }

    protected void init(Context context, AttributeSet attrs) {
        mHolder = inflateLayout(context);
        mListView = (DropDownListView) (findViewById(R.id.list_view));
        mListView.setShowFooterWhenNoMore(false);
        mListView.setFooterNoMoreText(getResources().getString(R.string.drop_down_list_footer_no_more_text));
        // This internal listener feeds the direction tracking below; setOnScrollListener replaces
        // it and stops those callbacks.
        mListView.setOnScrollListener(scrollListener);
        mHolder.setRetryListener(onRetryClick);
        mListView.setOnBottomListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a failed page, the footer is reset to its loading state before the next
                // page is requested.
                if (mListView.isOnBottomFailed()) {
                    mListView.onBottomBegin();
                }

                onRefresh();
            }
        });
    }

    public void setAdapter(ListAdapter<?> adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    public void disableEmptyView() {
        mEmptyViewEnable = false;
    }

    public void enableEmptyView() {
        mEmptyViewEnable = true;
    }

    @Override
    public void setOnFooterRefreshListener(LazyLoadListView.OnFooterRefreshListener l) {
        mFooterRefreshListener = l;
    }

    /**
     * Does nothing when no footer listener is set.
     */
    private void onRefresh() {
        if (mFooterRefreshListener != null) {
            mFooterRefreshListener.onRefresh(this);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mListView.setOnItemClickListener(l);
    }
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mListView.setOnScrollListener(l);
    }
    @Override
    public void onFooterRefreshComplete() {
        mListView.onBottomComplete();

        // An empty adapter shows no-data only while the empty view is enabled; otherwise the
        // plain, possibly empty, list is shown.
        if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
            showNoData();
        } else {
            showContent();
        }
    }

    public void showContent() {
        mHolder.showContent();
    }

    public void showNoData() {
        mHolder.showNoData();
    }

    /**
     * 设置无数据时显示的文字信息
     *
     * @param noDataText
     *            显示的提示文字信息
     */
    public void setNoDataText(String noDataText) {
        mHolder.setNoDataText(noDataText);
    }

    public void showLoading() {
        mHolder.showLoading();
    }

    public void showRetry() {
        mHolder.showRetry();
    }

    @Override
    public void onAllFooterRefreshComplete() {
        // Marks the last page so the footer stops loading more; the footer is hidden then, since
        // init sets setShowFooterWhenNoMore(false).
        mListView.setHasMore(false);
        mListView.onBottomComplete();

        if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
            showNoData();
        } else {
            showContent();
        }
    }

    @Override
    public ListAdapter<?> getListAdapter() {
        return mAdapter;
    }

    @Override
    public void reset() {
        // Re-enables load-more, undoing setHasMore(false) from onAllFooterRefreshComplete or
        // hideFooterView.
        mListView.setHasMore(true);
    }

    @Override
    public void onLoadingFailed(int failedPage) {
        // With nothing loaded the retry screen replaces the list; otherwise the items stay and, if
        // pages remain, the footer shows a failure that a click retries.
        if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
            showRetry();
        } else {
            showContent();
            if (mListView.isHasMore()) {
                mListView.onBottomLoadingFailed();
            }
        }

        // The failure listener is told in both branches.
        if(loadingFaildListener != null){
            loadingFaildListener.onLoadingFailed(failedPage);
        }
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    public void hideFooterView() {
        mListView.setHasMore(false);
        mListView.onBottomComplete();
    }

    public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
        mListView.setShowFooterWhenNoMore(isShowFooterWhenNoMore);
    }

    public void setLoadingFaildListener(LoadingFaildListener loadingFaildListener) {
        this.loadingFaildListener = loadingFaildListener;
    }

    @Override
    public void onLoadingStart() {
        // Unlike the completion callbacks, a null adapter is treated as empty here.
        if (mEmptyViewEnable && (mAdapter == null || mAdapter.isEmpty())) {
            showLoading();
        }
    }

    @Override
    public void setOnDropDownListener(DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener) {
        setOnHeaderRefreshListener(onHeaderRefreshListener);
        // The outer listener is stored and then forwarded through this wrapper, which resets the
        // footer before the refresh starts.
        mListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                mListView.onBottomBegin();
                LazyloadListView.this.onHeaderRefreshListener.onDropDown(LazyloadListView.this);
            }
        });
    }

    protected void setOnHeaderRefreshListener(DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener) {
        this.onHeaderRefreshListener = onHeaderRefreshListener;
    }

    protected DropDownLazyLoadListView.OnDropDownListener getOnHeaderRefreshListener() {
        return this.onHeaderRefreshListener;
    }


    @Override
    public void onDropDownComplete() {
        mListView.onDropDownComplete();
    }

    @Override
    public void setDropDownEnable(boolean refreshable) {
        mListView.setDropDownStyle(refreshable);
    }

    public void setLoadingMoreEnable(boolean loadingMoreEnable) {
        mListView.setOnBottomStyle(loadingMoreEnable);
    }

    public void setDivider(Drawable divider) {
        mListView.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        mListView.setDividerHeight(height);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, true);
    }

    public void removeFooterView(){
        mListView.removeFooterView();
    }

    /**
     * Adding a header always turns off pull-down refresh; the one-argument overload also disables
     * the empty view, so an empty adapter shows the content state.
     */
    public void addHeaderView(View v, boolean disableEmptyView) {
        if (disableEmptyView) {
            disableEmptyView();
        }

        mListView.setDropDownStyle(false);
        mListView.addHeaderView(v);
    }

    public DropDownListView getListView() {
        return mListView;
    }


    /**
     * Last first-visible position and its screen Y, the baseline that each onScroll compares
     * against and updates.
     */
    private int mListViewFirstItem = 0;
    private int mScreenY = 0;
    /**
     * Last reported direction, passed to scrollStateChange.
     */
    private boolean scrollUp;
    // Tracks the scroll direction from the first visible item and its on-screen position
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onScrollPortraitListener!=null)
            {
                onScrollPortraitListener.scrollStateChange(scrollState,scrollUp);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With no children there is no view to measure, so nothing is reported.
            if (mListView.getChildCount() > 0) {
                boolean isScrollToUp = false;
                int count = mListView.getChildCount();
                // getChildAt takes a child index, not an adapter position, so the position is
                // clamped: firstVisibleItem 12 with 5 children reads child 4.
                int indexChild = firstVisibleItem;
                if (firstVisibleItem >= count) {
                    indexChild = count - 1;
                }
                View firstView = mListView.getChildAt(indexChild);
                int[] location = new int[2];
                firstView.getLocationOnScreen(location);
                // When the first position changes, a larger position means content moved up, for
                // example 3 to 4 is up; both baselines are reset.
                if (firstVisibleItem != mListViewFirstItem) {
                    if (firstVisibleItem > mListViewFirstItem) {
                        isScrollToUp = true;
                    } else {
                        isScrollToUp = false;
                    }
                    mListViewFirstItem = firstVisibleItem;
                    mScreenY = location[1];
                } else {
                    // On the same position, a smaller Y means up: 300 then 280 is up. Equal Y at
                    // the end of a list longer than the screen, such as first 10, visible 5, total
                    // 15, also counts as up.
                    if (mScreenY > location[1]) {
                        isScrollToUp = true;
                    } else if (mScreenY < location[1]) {
                        isScrollToUp = false;
                    } else if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount != totalItemCount){
                        isScrollToUp = true;
                    }
                    mScreenY = location[1];
                }

                if (onScrollPortraitListener != null) {
                    if (isScrollToUp) {
                        scrollUp=true;
                        // Reports the last visible position, for example 10 + 5 - 1 = 14.
                        onScrollPortraitListener.scrollUp(firstVisibleItem + visibleItemCount -1);
                    } else {
                        scrollUp=false;
                        onScrollPortraitListener.scrollDown(firstVisibleItem + visibleItemCount -1);
                    }
                }
            }

        }
    };

    public void enableFooterPadding(){
        mListView.enableSpace();
    }

    public void enableRetryInNoData(boolean retryInNoData){
        mHolder.enableRetryInNoData(retryInNoData);
    }

    public void setOnScrollPortraitListener(
            OnScrollPortraitListener onScrollPortraitListener) {
        this.onScrollPortraitListener = onScrollPortraitListener;
    }

    public interface OnScrollPortraitListener{
        public void scrollUp(int lastVisibleItem);
        public void scrollDown(int lastVisibleItem);
        public void scrollStateChange(int scrollState,boolean scrollUp);
    }

    public interface LoadingFaildListener{
        public void onLoadingFailed(int failedPage);
    }
}
