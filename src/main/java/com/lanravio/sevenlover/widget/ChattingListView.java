/*
 * A ListView with pull-down-to-refresh. A header is hidden by negative top padding equal to its
 * measured height. Touch moves drive a state machine: DONE, then PULL_To_REFRESH, then
 * RELEASE_To_REFRESH, then REFRESHING, and the padding tracks the finger. Releasing past the
 * threshold calls OnRefreshListener.onRefresh. The caller must then call onRefreshComplete or
 * reset to hide the header and accept new pulls. Scroll events are fanned out to every registered
 * listener, and pulling is possible only after setOnRefreshListener.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanravio.sevenlover.R;

import java.util.HashSet;

public class ChattingListView extends ListView implements AbsListView.OnScrollListener {

	private static final boolean DEBUG = false;
	/**
	 * The header moves a third of the finger distance. With a 60px header, a 180px drag reaches
	 * RELEASE_To_REFRESH.
	 */
	private static final int RATIO = 3;

	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;

	private String TAG = "AbPullToRefreshListView";

	public LinearLayout.LayoutParams layoutParamsFF = null;
	public LinearLayout.LayoutParams layoutParamsFW = null;
	public LinearLayout.LayoutParams layoutParamsWF = null;
	public LinearLayout.LayoutParams layoutParamsWW = null;

	/**
	 * Kept only by the BaseAdapter overload of setAdapter, so that onRefreshComplete and reset can
	 * notify it.
	 */
	private BaseAdapter mAdapter = null;// 原始的adapter

	private LinearLayout headerView;
	private ProgressBar headerProgressBar;

	private LinearLayout nodataView;

	/**
	 * Measured once in init; all padding math is relative to it.
	 */
	private int headContentHeight;
	private int headContentWidth;

	/**
	 * Screen y where the current pull began, valid only while isRecored is true.
	 */
	private int startY;
	/**
	 * Updated from onScroll. A pull is recorded only when this is 0, i.e. the list is at its top.
	 */
	private int firstItemIndex;

	private boolean isRecored;

	private int state;
	private boolean isBack;

	private OnRefreshListener refreshListener;

	private boolean isRefreshable;
	/**
	 * A set, so adding the same listener twice has no effect; the notification order is not
	 * defined.
	 */
	private HashSet<OnScrollListener> mOnScrollListeners;

	public ChattingListView(Context context) {
		super(context);
		init(context);
	}

	public ChattingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化相关参数.
	 *
	 * @param context the context
	 */
	private void init(Context context) {
		mOnScrollListeners = new HashSet<OnScrollListener>();
		
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));

		layoutParamsFF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsFW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsWF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setBackgroundColor(getResources().getColor(
				R.color.app_bg));
		headerView.setGravity(Gravity.CENTER);

		LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header_vertical, headerView);

		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);

		// The header must be measured before it is attached so that its height is known for the
		// hiding padding.
		measureView(headerView);
		headContentHeight = headerView.getMeasuredHeight();
		headContentWidth = headerView.getMeasuredWidth();

		// Negative top padding of the full height keeps the header out of sight in the DONE state.
		headerView.setPadding(0, -1 * headContentHeight, 0, 0);
		headerView.invalidate();

		// Added as a non-selectable header, above all adapter rows.
		this.addHeaderView(headerView, null, false);

		nodataView = new LinearLayout(context);
		nodataView.setOrientation(LinearLayout.HORIZONTAL);
		nodataView.setBackgroundColor(Color.rgb(225, 225, 225));
		nodataView.setGravity(Gravity.CENTER);

		// Registers with the base ListView directly, because the override below only adds to the
		// fan-out set.
		super.setOnScrollListener(this);

		state = DONE;
		isRefreshable = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		
		for (OnScrollListener l : mOnScrollListeners) {
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	/**
	 * Adds rather than replaces, and ignores null; no listener can be removed.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != null) {
			mOnScrollListeners.add(l);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for (OnScrollListener l : mOnScrollListeners) {
			l.onScrollStateChanged(view, scrollState);
		}
		
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到顶部
			if (view.getFirstVisiblePosition() == 0) {

			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starts the pull only if the list is already at the top and no start is recorded yet.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
			// On release, a short pull falls back to DONE and hides the header. A pull past the
			// threshold enters REFRESHING and fires the callback.
			if (state != REFRESHING && state != LOADING) {
				if (state == DONE) {
					// 什么都不做
				}

				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}

				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}

			// Cleared on every release so the next gesture records a fresh startY.
			isRecored = false;
			isBack = false;

			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			
			// Lets a pull begin mid-gesture once scrolling has brought the list to its top.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			
			// The checks below run in sequence, so a state set earlier in the same move is seen
			// later. From DONE, a 30px drag becomes PULL_To_REFRESH and then gets padding -60+10 =
			// -50.
			if (isRefreshable && state != REFRESHING && isRecored && state != LOADING) {
				// 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
				// 可以松手去刷新了
				if (state == RELEASE_To_REFRESH) {
					setSelection(0);

					// 往上推了推
					if (((tempY - startY) / RATIO < headContentHeight)
							&& (tempY - startY) > 0) {
						// Dragged back below the threshold but still below the start point: drop
						// back to pulling.
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					// 一下子推到顶了
					else if (tempY - startY <= 0) {
						// The finger is at or above the start point, so the pull is abandoned.
						state = DONE;
						changeHeaderViewByState();

					}

				}
				
				

				// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
				if (state == PULL_To_REFRESH) {
					setSelection(0);

					// 下拉到可以进入RELEASE_TO_REFRESH的状态
					if ((tempY - startY) / RATIO >= headContentHeight) {
						// With a 60px header this triggers once the drag reaches 180px.
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();

					}
					// 上推到顶了
					else if (tempY - startY <= 0) {
						state = DONE;

						changeHeaderViewByState();

					}

				}
				
				// done状态下
				if (state == DONE) {
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}

				}
				// 更新headView的size
				if (state == PULL_To_REFRESH) {
					// The header is partly shown: a 90px drag with a 60px header gives -60+30 =
					// -30.
					headerView.setPadding(0, -1 * headContentHeight
							+ (tempY - startY) / RATIO, 0, 0);

				}

				// 更新headView的paddingTop
				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the padding turns positive, e.g. a 240px drag gives 80-60
					// = 20 of extra space above the header.
					headerView.setPadding(0, (tempY - startY) / RATIO
							- headContentHeight, 0, 0);

				}
			}

			break;

		}

		// Every event still reaches the ListView, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/**
	 * 当HeaderView的状态改变时候，调用该方法.
	 * 
	 * 
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			headerProgressBar.setVisibility(View.VISIBLE);

			break;
		case PULL_To_REFRESH:
			headerProgressBar.setVisibility(View.VISIBLE);

			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;

			}

			break;

		case REFRESHING:

			// Zero padding pins the whole header in view while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			
			break;
		case DONE:
			headerView.setPadding(0, -1 * headContentHeight, 0, 0);

			headerProgressBar.setVisibility(View.GONE);

			break;
		}
	}

	/**
	 * 设置下拉刷新监听接口.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Turns pulling on; a null listener still enables it, and onRefresh then does nothing.
		isRefreshable = true;
	}

	/**
	 * 下载结束后的回调函数.
	 * 
	 * 
	 */
	public void onRefreshComplete() {
		// Must be called after a refresh: until the state leaves REFRESHING, move events no longer
		// change the header.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		state = DONE;

		changeHeaderViewByState();

	}

	/**
	 * 刷新事件回调.
	 * 
	 * 
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新事件接口.
	 * 
	 * 
	 */
	public interface OnRefreshListener {

		/**
		 * 刷新事件
		 */
		public void onRefresh();
	}

	/**
	 * 测量View.
	 * 
	 * 
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width is measured with no parent limit, taken from the header's own params or from
		// MATCH_PARENT if it has none.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly; otherwise the content decides the height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(mAdapter);
	}
	
	/**
	 * Same effect as onRefreshComplete: notifies the adapter and hides the header.
	 */
	public void reset() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		state = DONE;

		changeHeaderViewByState();
	}
}
