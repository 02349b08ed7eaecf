/*
 * Shows a pull-to-refresh list of the users who viewed the current user's profile. The list data
 * comes from the paged "date013" request. A DropDownLoadListViewFiller runs that request against
 * the SwipeRefreshListView. Its CollectionFetcher pulls the item collection out of each
 * VistorResult response. Tapping a row opens that visitor's UserHomeActivity with their user id
 * and nickname.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.adapter.VistorListAdapter;
import com.lanravio.sevenlover.api.entity.Vistor;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.PageableRequestBody;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.VistorResult;
import com.lanravio.sevenlover.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.Collection;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;

public class VisitorListActivity extends NetworkActivity {
	private VistorListAdapter mAdapter;
	private SwipeRefreshListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor);
		setTitle("看过我的");

		mListView = (SwipeRefreshListView) findViewById(R.id.visitor_list);

		mAdapter = new VistorListAdapter(this);
		// Starts from an empty, non-null list, so getList() is always usable in the click handler.
		mAdapter.setList(new ArrayList<Vistor>());
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView,
					int position, long id) {
				// Uses the click position directly as the index into the adapter's list.
				UserHomeActivity.launch(VisitorListActivity.this, mAdapter
						.getList().get(position).getUser_id(), mAdapter
						.getList().get(position).getNick_name());
			}
		});
		mListView.setAdapter(mAdapter);

		PageableRequestBody body = new PageableRequestBody();
		// The body is left at its defaults, so the first page uses whatever paging values
		// PageableRequestBody starts with.
		PageableRequest request = new PageableRequest(
				RequestHeader.create("date013"), body);
		filler = new DropDownLoadListViewFiller(this, request, mListView);
		filler.setCollectionFetcher(new CollectionFetcher() {

			@Override
			public Collection<?> fetch(ApiResponse<?> response) {
				// Casts the payload to VistorResult; a response carrying any other data type would
				// throw a ClassCastException here.
				VistorResult result = (VistorResult) response.getData();
				return result.getItems();
			}
		});
		
		// Must run after the fetcher is set, because the filler relies on it to turn each response
		// into rows.
		filler.startFillList();
		
	}

	private DropDownLoadListViewFiller filler;

	/**
	 * Starts the screen with no extras; the visitor list is fetched entirely by the request built
	 * in onCreate.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, VisitorListActivity.class);
		context.startActivity(intent);
	}
}
