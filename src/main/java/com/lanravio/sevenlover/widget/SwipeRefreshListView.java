/*
 * List view whose pull-to-refresh comes from a SwipeRefreshLayout instead of the list's own
 * drop-down. init styles the spinner and turns off the drop-down style. A swipe calls the
 * registered drop-down listener. Each completion or failure override also hides the spinner. It
 * inflates its own layout, whose list holder must have the id list_view_holder.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.lanravio.sevenlover.R;

import org.fans.http.frame.toolbox.DropDownLazyLoadListView;

public class SwipeRefreshListView extends LazyloadListView{

    private SwipeRefreshLayout refreshLayout;


    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListViewHolder inflateLayout(Context context) {
        // Called by the superclass; the returned holder sits inside the swipe layout, so the base
        // logic drives that inner list.
        return (ListViewHolder) LayoutInflater.from(context).inflate(R.layout.swipe_to_refresh_list_view, this).
                findViewById(R.id.list_view_holder);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        // Spinner starts 160 px above its resting place and travels down to 0 while pulled.
        refreshLayout.setProgressViewOffset(false, -160, 0);
        getListView().setShowFooterWhenNoMore(true);
        // Only the SwipeRefreshLayout offers pull-down refresh, while the footer still shows when
        // no more data remains.
        getListView().setDropDownStyle(false);
    }

    //上拉加载完成
    @Override
    public void onFooterRefreshComplete() {
        super.onFooterRefreshComplete();
        // Each end state of a load clears the spinner, so it stops whichever way the load ends.
        refreshLayout.setRefreshing(false);
    }

    //加载所有数据完成
    @Override
    public void onAllFooterRefreshComplete() {
        super.onAllFooterRefreshComplete();
        refreshLayout.setRefreshing(false);
    }

    //加载失败
    @Override
    public void onLoadingFailed(int failedPage) {
        super.onLoadingFailed(failedPage);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setOnDropDownListener(final DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener) {
        setOnHeaderRefreshListener(onHeaderRefreshListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListView().onBottomBegin();
                getOnHeaderRefreshListener().onDropDown(SwipeRefreshListView.this);
            }
        });
    }

    @Override
    public void onDropDownComplete() {
        super.onDropDownComplete();
        refreshLayout.setRefreshing(false);
    }
}
