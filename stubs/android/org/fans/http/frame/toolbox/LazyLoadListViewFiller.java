// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// fills a LazyLoadListView page by page from a PageableRequest.
package org.fans.http.frame.toolbox;

import android.content.Context;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.PageableRequest;
import org.fans.http.frame.packet.PageableResponse;

/**
 * Sends the request for page 1, 2, ... (setting the page on the request object it was given),
 * puts the rows the CollectionFetcher takes from each reply into the view's adapter (page 1
 * replaces the rows, later pages add to them) and tells the view whether more pages follow: more
 * follow while the page had rows and page * pageSize is below the reply's total count.
 */
public class LazyLoadListViewFiller implements LazyLoadListView.OnFooterRefreshListener {

    public static final int FIRST_PAGE = 1;

    private final PageableRequest request;
    private final LazyLoadListView listView;
    private final RequestProxy requestProxy = new RequestProxy();
    private CollectionFetcher collectionFetcher;
    private OnFilledListenr onFilledListenr;
    private int loadedPage;
    // Replies to sendings older than the latest refill are dropped.
    private int fillCount;

    public LazyLoadListViewFiller(Context context, PageableRequest request, LazyLoadListView listView) {
        this.request = request;
        this.listView = listView;
        listView.setOnFooterRefreshListener(this);
    }

    public void setCollectionFetcher(CollectionFetcher collectionFetcher) {
        this.collectionFetcher = collectionFetcher;
    }

    public void setOnFilledListenr(OnFilledListenr onFilledListenr) {
        this.onFilledListenr = onFilledListenr;
    }

    public RequestProxy getRequestProxy() {
        return requestProxy;
    }

    public void startFillList() {
        loadPage(FIRST_PAGE);
    }

    public void reFillList() {
        fillCount++;
        listView.reset();
        loadPage(FIRST_PAGE);
    }

    /**
     * Loads the page after the last loaded one (after a failure, the failed page again), unless
     * the request proxy says the end is reached.
     */
    @Override
    public void onRefresh(LazyLoadListView view) {
        if (requestProxy.isReachEnd()) {
            listView.onAllFooterRefreshComplete();
        } else {
            loadPage(loadedPage + 1);
        }
    }

    private void loadPage(final int page) {
        final int fill = fillCount;
        if (page == FIRST_PAGE) {
            listView.onLoadingStart();
        }
        request.setCurrentPage(page);
        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                if (fill == fillCount) {
                    onPageLoaded(page, response);
                    onLoadEnded(page);
                }
            }

            @Override
            public void onError(HttpError error) {
                if (fill == fillCount) {
                    listView.onLoadingFailed(page);
                    onLoadEnded(page);
                }
            }
        });
    }

    private void onPageLoaded(int page, ApiResponse<?> response) {
        Collection<?> rows = collectionFetcher != null ? collectionFetcher.fetch(response) : null;
        boolean hasNextPage = false;
        if (rows != null) {
            fill(page, rows);
            if (response instanceof PageableResponse) {
                hasNextPage = !rows.isEmpty()
                        && page * request.getPageSize() < ((PageableResponse<?>) response).getTotalCount();
            } else {
                hasNextPage = rows.size() >= request.getPageSize();
            }
        }
        loadedPage = page;
        if (onFilledListenr != null) {
            onFilledListenr.onFilled(page, hasNextPage, request, response);
        }
        if (requestProxy.isReachEnd() || !hasNextPage) {
            listView.onAllFooterRefreshComplete();
        } else {
            listView.onFooterRefreshComplete();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void fill(int page, Collection<?> rows) {
        ListAdapter adapter = listView.getListAdapter();
        List list = adapter.getList();
        if (list == null) {
            adapter.setList(new ArrayList());
            list = adapter.getList();
        }
        if (page == FIRST_PAGE) {
            list.clear();
        }
        list.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called when the sending of a page has ended, loaded or failed.
     */
    protected void onLoadEnded(int page) {
    }

    /**
     * Holds the caller's word that the list has reached its end: while set, no further page is
     * sent and the view is told it has all pages.
     */
    public static class RequestProxy {
        private boolean reachEnd;

        public boolean isReachEnd() {
            return reachEnd;
        }

        public void setReachEnd(boolean reachEnd) {
            this.reachEnd = reachEnd;
        }
    }

    public interface OnFilledListenr {
        void onFilled(int currentPage, boolean hasNextPage, PageableRequest request, ApiResponse<?> response);
    }
}
