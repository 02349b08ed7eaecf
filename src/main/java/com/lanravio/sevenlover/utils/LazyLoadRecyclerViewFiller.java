package com.lanravio.sevenlover.utils;

import android.content.Context;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.sevenlover.adapter.DayMeetAdapter;
import com.lanravio.sevenlover.widget.RecyclerViewPager;

import java.util.Collection;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.PageableRequest;
import org.fans.http.frame.packet.PageableResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

/**
 * Fills the home cards pager page by page from one pageable request. The first page replaces the
 * pager's cards, later pages (asked for by the pager's right refresh) are added after them. The
 * same request object is re-sent with its page number changed, so callers may change its body or
 * header between loads.
 */
public class LazyLoadRecyclerViewFiller implements RecyclerViewPager.OnRightRefreshListener {

    private final PageableRequest request;
    private final RecyclerViewPager pager;
    private final int firstPage;
    private CollectionFetcher collectionFetcher;
    private OnFilledListenr onFilledListenr;
    /**
     * Counts the loads started; an answer to an older load than the last is dropped.
     */
    private int loadCount;

    public LazyLoadRecyclerViewFiller(Context context, PageableRequest request, RecyclerViewPager pager) {
        this.request = request;
        this.pager = pager;
        this.firstPage = request.getCurrentPage();
        pager.setOnRightRefreshListener(this);
    }

    public void setCollectionFetcher(CollectionFetcher collectionFetcher) {
        this.collectionFetcher = collectionFetcher;
    }

    public void setOnFilledListenr(OnFilledListenr onFilledListenr) {
        this.onFilledListenr = onFilledListenr;
    }

    public ApiRequest getRequest() {
        return request;
    }

    /**
     * Loads the first page.
     */
    public void startFillList() {
        load(firstPage);
    }

    /**
     * Loads the first page again, replacing the cards shown.
     */
    public void reFillList() {
        pager.hasMore = true;
        load(firstPage);
    }

    @Override
    public void onRefresh(RecyclerViewPager view) {
        if (pager.hasMore && !pager.isLoading) {
            load(request.getCurrentPage() + 1);
        }
    }

    private void load(final int page) {
        final int load = ++loadCount;
        request.setCurrentPage(page);
        pager.isLoading = true;
        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                if (load != loadCount) {
                    return;
                }
                pager.isLoading = false;
                Collection<?> rows = collectionFetcher != null ? collectionFetcher.fetch(response) : null;
                boolean hasNext = hasNextPage(page, rows, response);
                pager.hasMore = hasNext;
                DayMeetAdapter adapter = (DayMeetAdapter) pager.getAdapter();
                if (rows != null && adapter != null) {
                    if (page == firstPage) {
                        adapter.reFill(rows);
                        pager.scrollToPosition(0);
                    } else {
                        adapter.addAll(rows);
                    }
                }
                if (onFilledListenr != null) {
                    onFilledListenr.onFilled(page, hasNext, request, response);
                }
            }

            @Override
            public void onError(HttpError error) {
                if (load != loadCount) {
                    return;
                }
                pager.isLoading = false;
                // The page that failed is asked for again by the next right refresh.
                request.setCurrentPage(page - 1);
                if (onFilledListenr != null) {
                    onFilledListenr.onLoadingFailed(error);
                }
            }
        });
    }

    private boolean hasNextPage(int page, Collection<?> rows, ApiResponse<?> response) {
        if (rows == null || rows.isEmpty() || response.getData() == null
                || !(response instanceof PageableResponse)) {
            return false;
        }
        PageableResponse<?> pageable = (PageableResponse<?>) response;
        if (pageable.isReachEnd()) {
            return false;
        }
        if (pageable.getPageCount() > 0) {
            return page - firstPage + 1 < pageable.getPageCount();
        }
        return (page - firstPage + 1) * request.getPageSize() < pageable.getTotalCount();
    }

    public interface OnFilledListenr {
        void onFilled(int currentPage, boolean hasNextPage, PageableRequest currentRequest, ApiResponse<?> response);

        void onLoadingFailed(HttpError error);
    }
}
