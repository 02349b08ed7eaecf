/*
 * Lets the user pick a profession from a list fetched from the server and returns the choice to
 * the calling activity. requestProfession sends the list request on create and again on retry.
 * doStuffWithResult fills the adapter and shows the list, while onRequestFailed switches the
 * holder to its retry view. Tapping a row returns that entry's remark under the profession extra
 * with RESULT_OK and closes the screen.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.HttpError;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.adapter.ProfessionAdapter;
import com.lanravio.sevenlover.api.entity.Profession;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.ProfessionResult;
import com.lanravio.sevenlover.widget.ListViewHolder;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class ProfessionListActivity extends NetworkActivity {

	private ListViewHolder professionListViewHolder;
	private ListView professionList;
	private ProfessionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_list);
		setTitle(R.string.title_choose_profession);
		initView();
		requestProfession();
	}

	private void initView() {
		professionListViewHolder = (ListViewHolder) findViewById(R.id.profession_list_view_holder);
		professionList = (ListView) findViewById(R.id.profession_list);
		mAdapter = new ProfessionAdapter(this);
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's current list, which doStuffWithResult
				// replaced with the server's items.
				Profession item = mAdapter.getList().get(position);
				Intent intent = new Intent();
				intent.putExtra("profession", item.getRemark());
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		professionList.setAdapter(mAdapter);
		// Retry resends the same request, so its result reaches the same handlers as the first
		// load.
		professionListViewHolder
				.setRetryListener(new OnRippleCompleteListener() {

					@Override
					public void onComplete(View v) {
						requestProfession();
					}
				});
	}

	private void requestProfession() {
		// The list request carries only a header and no body.
		Request request = new Request(RequestHeader.create("date023"), null);
		asynRequest(request);
	}

	@Override
	public void doStuffWithResult(final ApiRequest request,
			final ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("date023".equals(request.getMethod())) {
			// Shows the list content before filling it, replacing any retry view left by an
			// earlier failure.
			professionListViewHolder.showContent();
			ProfessionResult resp = (ProfessionResult) result.getData();
			mAdapter.setList(resp.getItems());
		}
	}

	@Override
	public void onRequestFailed(final ApiRequest request, final HttpError error) {
		super.onRequestFailed(request, error);
		if ("date023".equals(request.getMethod())) {
			professionListViewHolder.showRetry();
		}
	}

	public static void launchForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, ProfessionListActivity.class);
		// Started for a result so the chosen profession reaches the caller's onActivityResult with
		// the given requestCode.
		context.startActivityForResult(intent, requestCode);
	}
}
