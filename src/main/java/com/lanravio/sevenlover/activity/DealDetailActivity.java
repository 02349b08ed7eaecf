/*
 * Shows the user's transaction details as a lazily loaded list. One pageable "date019" request is
 * handed to a LazyLoadListViewFiller, which loads pages into the list view and calls fetch to pull
 * each page's items out of the response. The per-page onFilled callback does nothing.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.adapter.DealAdapter;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.PageableRequestBody;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.PageableResponse;
import com.lanravio.sevenlover.api.response.TransactionDetailResult;
import com.lanravio.sevenlover.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class DealDetailActivity extends NetworkActivity implements
        CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr {
    private LazyloadListView dealList;

    private LazyLoadListViewFiller filler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        setTitle(R.string.title_deal_detail);

        dealList = (LazyloadListView) findViewById(R.id.deal_list);

        dealList.setDivider(getResources().getDrawable(R.drawable.bg_divider));
        dealList.setDividerHeight(ViewUtils.getDimenPx(R.dimen.h1));
        DealAdapter mAdapter = new DealAdapter(this);
        // The adapter starts with an empty list, so the view shows no rows until the first page
        // arrives.
        mAdapter.setList(new ArrayList());
        dealList.setAdapter(mAdapter);

        PageableRequest request = new PageableRequest(
                RequestHeader.create("date019"), new PageableRequestBody());
        filler = new LazyLoadListViewFiller(this, request, dealList);
        // The fetcher and listener are attached before startFillList, so the first page already
        // uses them.
        filler.setCollectionFetcher(this);
        filler.setOnFilledListenr(this);
        filler.startFillList();
    }

    @Override
    public Collection<?> fetch(ApiResponse<?> response) {
        PageableResponse<TransactionDetailResult> resp = (PageableResponse<TransactionDetailResult>) response;
        TransactionDetailResult data = resp.getData();
        // Returns the page's items, or null when the response carries no data object.
        return data != null ? data.getItems() : null;
    }

    @Override
    public void onFilled(int page, boolean hasMore,
            org.fans.http.frame.packet.PageableRequest request,
            ApiResponse<?> response) {

    }
    
    public static void launch(Context context){
        Intent intent = new Intent(context,DealDetailActivity.class);
        context.startActivity(intent);
    }
}
