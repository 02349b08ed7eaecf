/*
 * Wraps a grid with header and footer inside a swipe-to-refresh layout and drives page-by-page
 * loading through a footer button and a holder that shows content, loading, no-data or retry
 * views. Scrolling so the last item is visible, or tapping the footer or the holder's retry
 * control, calls the footer refresh listener. The caller then reports back with
 * onFooterRefreshComplete, onAllFooterRefreshComplete or onLoadingFailed, which clear the loading
 * flag, update the footer and pick the holder state from the adapter's count. The isLoading,
 * hasMoreItems and shouldRetryRefresh flags are shared by the scroll listener, both retry
 * listeners and these callbacks. setAdapter must be called before any of those callbacks, since
 * they read the adapter's count.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.toolbox.DropDownLazyLoadListView;
import org.fans.http.frame.toolbox.LazyLoadListView;

public class PagingGridView extends RelativeLayout implements DropDownLazyLoadListView {
	private GridViewWithHeaderAndFooter mGridView;
	private ListAdapter<?> mAdapter;

	/**
	 * True while a page request is outstanding; the scroll listener checks it, so a page is
	 * requested once until a completion or failure callback clears it.
	 */
	private boolean isLoading;
	/**
	 * Starts false, so scrolling requests nothing until reset or onFooterRefreshComplete sets it;
	 * onAllFooterRefreshComplete clears it again.
	 */
	private boolean hasMoreItems;
	private ViewGroup footerView;
	private Button footerButton;
	private ProgressBar footerProgressBar;
	private String footerDefaultText;
	private String footerLoadingText;
	private String footerNoMoreText;
	private String footerFailedText;
	/**
	 * Switches between the content, loading, no-data and retry views, and supplies the retry
	 * control handled by retryRippleListener.
	 */
	private ListViewHolder mHolder;

	protected LazyLoadListView.OnFooterRefreshListener onFooterRefreshListener;
	protected PagingGridView.OnFooterCompleteListener onFooterCompleteListener;

	private SwipeRefreshLayout mRefreshLayout;

	public PagingGridView(Context context) {
		super(context);
		init(context);
	}

	public PagingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the layout attached to this view, so inflate returns this view itself and the
	 * holder is found among its new children; an override must still provide the ids that init
	 * looks up.
	 */
	protected ListViewHolder inflateLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.paging_grid_view, this);
		return (ListViewHolder) view.findViewById(R.id.list_view_holder);
	}

	/**
	 * Must run after inflateLayout, since the refresh layout and grid are found by id among the
	 * inflated children; the footer is inflated unattached and then handed to addFooterView so it
	 * scrolls with the grid.
	 */
	protected void init(Context context) {
		mHolder = inflateLayout(context);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		mRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		mRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
		// Starts the refresh spinner 160 pixels above the top and lets it slide down to 0.
		mRefreshLayout.setProgressViewOffset(false, -160, 0);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		isLoading = false;
		footerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footerView.findViewById(R.id.drop_down_list_footer_button);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setOnClickListener(retryClick);
		mGridView.addFooterView(footerView);

		footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
		footerLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
		footerNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
		footerFailedText = context.getString(R.string.load_faild);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0) {
					// Example: first visible 10 with 6 visible gives 16; with a total of 16 the
					// last row is on screen and the next page is requested.
					int lastVisibleItem = firstVisibleItem + visibleItemCount;

					// 当到达倒数第个item的时候执行此处操作
					if (!isLoading && hasMoreItems && (lastVisibleItem == totalItemCount)) {
						if (null != onFooterRefreshListener) {
							// Set before calling out, so scroll events during the request do not
							// ask for the same page again.
							isLoading = true;
							onFooterRefreshListener.onRefresh(PagingGridView.this);
						}
					}
				}
			}
		});

		mHolder.setRetryListener(retryRippleListener);

	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Only true changes the footer (spinner, loading text, button disabled); false just clears the
	 * flag.
	 */
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (isLoading == true) {
			this.footerProgressBar.setVisibility(View.VISIBLE);
			this.footerButton.setText(footerLoadingText);
			this.footerButton.setEnabled(false);
		}

	}

	/**
	 * Only false changes the footer, to the disabled no-more text; true leaves it as it is.
	 */
	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (this.hasMoreItems == false) {
			this.footerProgressBar.setVisibility(View.GONE);
			this.footerButton.setText(footerNoMoreText);
			this.footerButton.setEnabled(false);
		}

	}

	/**
	 * Re-enables the footer button so a tap reaches retryClick.
	 */
	public void setLoadingFail() {
		this.footerProgressBar.setVisibility(View.GONE);
		this.footerButton.setText(footerFailedText);
		this.footerButton.setEnabled(true);
	}

	public boolean hasMoreItems() {
		return this.hasMoreItems;
	}

	@Override
	public void setOnFooterRefreshListener(LazyLoadListView.OnFooterRefreshListener footerRefreshListener) {
		this.onFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * Called when a page has loaded and more may follow: clears the loading flag, stops the
	 * pull-down spinner and shows the no-data view or the grid depending on the adapter count.
	 */
	@Override
	public void onFooterRefreshComplete() {
		setHasMoreItems(true);
		setIsLoading(false);
		mRefreshLayout.setRefreshing(false);

		if (mAdapter.getCount() == 0) {
			showNoData();
			shouldRetryRefresh = false;
		} else if (mAdapter.getCount() > 0) {
			showContent();
			shouldRetryRefresh = false;
		}
	}

	public void setOnFooterCompleteListener(OnFooterCompleteListener onFooterCompleteListener) {
		this.onFooterCompleteListener = onFooterCompleteListener;
	}

	/**
	 * Called when the last page has arrived: the footer shows the no-more text, the
	 * footer-complete listener receives the adapter, and the holder shows content or no-data.
	 */
	@Override
	public void onAllFooterRefreshComplete() {
		setHasMoreItems(false);
		setIsLoading(false);
		mRefreshLayout.setRefreshing(false);
		if (null != onFooterCompleteListener) {
			onFooterCompleteListener.onFooterComplere(mAdapter);
		}

		if (mAdapter.getCount() == 0) {
			showNoData();
		} else {
			showContent();
		}
		shouldRetryRefresh = false;
	}

	private LoadingFaildListener loadingFaildListener;

	public LoadingFaildListener getLoadingFaildListener() {
		return loadingFaildListener;
	}

	public void setLoadingFaildListener(LoadingFaildListener loadingFaildListener) {
		this.loadingFaildListener = loadingFaildListener;
	}

	/**
	 * On a failed page the footer offers a retry; if the adapter is still empty the holder
	 * switches to its retry view and shouldRetryRefresh is set, which lets the retry listeners
	 * request again even when hasMoreItems is false.
	 */
	@Override
	public void onLoadingFailed(int faildPage) {
		setIsLoading(false);
		setLoadingFail();
		if (null != loadingFaildListener) {
			loadingFaildListener.onLoadingFailed(faildPage);
		}
		if (mAdapter.getCount() == 0) {
			showRetry();
			shouldRetryRefresh = true;
		}
	}

	public void setNoDataTipsText(String str) {
		mHolder.setNoDataText(str);
	}

	public void setAdapter(ListAdapter<?> adapter) {
		this.mGridView.setAdapter(adapter);
		this.mAdapter = adapter;
	}

	@Override
	public ListAdapter<?> getListAdapter() {
		return mAdapter;
	}

	/**
	 * Prepares for a fresh first load; marking the view as loading blocks the scroll trigger until
	 * a completion or failure callback arrives.
	 */
	@Override
	public void reset() {
		setHasMoreItems(true);
		setIsLoading(true);
	}

	public void addHeaderView(View view) {
		mGridView.addHeaderView(view);
	}

	public interface LoadingFaildListener {
		public void onLoadingFailed(int faildPage);
	}

	@Override
	public void setDropDownEnable(boolean enable) {

	}

	/**
	 * Pull-down gestures go to the given listener; the spinner keeps running until
	 * onDropDownComplete or a footer completion call stops it.
	 */
	@Override
	public void setOnDropDownListener(final OnDropDownListener onDropDownListener) {
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onDropDownListener.onDropDown(PagingGridView.this);

			}
		});
	}

	@Override
	public void onDropDownComplete() {
		mRefreshLayout.setRefreshing(false);
	}

	public interface OnFooterCompleteListener {
		public void onFooterComplere(ListAdapter<?> adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mGridView.setOnItemClickListener(l);
	}

	/**
	 * A null listener is ignored, so an earlier one stays in place.
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		if (null != l) {
			mGridView.setOnItemLongClickListener(l);
		}
	}

	public void setNumColumns(int numColumns) {
		mGridView.setNumColumns(numColumns);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		mGridView.setHorizontalSpacing(horizontalSpacing);
	}

	public void setVerticalSpacing(int verticalSpacing) {
		mGridView.setVerticalSpacing(verticalSpacing);
	}

	/**
	 * Shows the full-size loading view and blocks scroll-triggered requests.
	 */
	@Override
	public void onLoadingStart() {
		mHolder.showLoading();
		setIsLoading(true);
	}

	public void showContent() {
		mHolder.showContent();
	}

	public void showNoData() {
		mHolder.showNoData();
	}

	private void showLoading() {
		mHolder.showLoading();
		setIsLoading(true);
	}

	private void showRetry() {
		mHolder.showRetry();
	}

	/**
	 * Set only when a load fails with an empty adapter and cleared by both completion callbacks;
	 * while set, a retry also shows the loading view.
	 */
	private boolean shouldRetryRefresh;

	/**
	 * Retry from the holder's retry control: requests again when more pages remain and a listener
	 * is set, or after an empty failure; otherwise treats paging as finished.
	 */
	private OnRippleCompleteListener retryRippleListener = new OnRippleCompleteListener() {

		@Override
		public void onComplete(View v) {
			// && binds tighter than ||, so this reads (hasMoreItems && listener set) ||
			// shouldRetryRefresh.
			if (hasMoreItems && onFooterRefreshListener != null || shouldRetryRefresh) {
				onFooterRefreshListener.onRefresh(PagingGridView.this);
				if (shouldRetryRefresh) {
					showLoading();
				}
			} else {
				onAllFooterRefreshComplete();
			}
		}
	};

	private OnClickListener retryClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same rule as the ripple retry above, used for taps on the footer button. The page is
			// marked loading first, so scrolling asks for it no second time.
			if (hasMoreItems && onFooterRefreshListener != null || shouldRetryRefresh) {
				setIsLoading(true);
				onFooterRefreshListener.onRefresh(PagingGridView.this);
				if (shouldRetryRefresh) {
					showLoading();
				}
			} else {
				onAllFooterRefreshComplete();
			}

		}
	};

}
