// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// a list view that shows a paged list, page after page, as a LazyLoadListViewFiller loads it.
package org.fans.http.frame.toolbox;

import org.fans.http.frame.adapter.ListAdapter;

public interface LazyLoadListView {

    /**
     * The listener is asked for the next page (or the failed one again) when the list end or a
     * retry button is reached.
     */
    void setOnFooterRefreshListener(OnFooterRefreshListener listener);

    /**
     * A page was loaded and more pages follow.
     */
    void onFooterRefreshComplete();

    /**
     * A page was loaded and it is the last one.
     */
    void onAllFooterRefreshComplete();

    ListAdapter<?> getListAdapter();

    /**
     * The list is loaded again from its first page.
     */
    void reset();

    void onLoadingFailed(int failedPage);

    /**
     * The first page starts loading.
     */
    void onLoadingStart();

    interface OnFooterRefreshListener {
        void onRefresh(LazyLoadListView view);
    }
}
