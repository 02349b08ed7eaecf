/*
 * Shows one user's private photos in a four-column paged grid. When the viewer owns the album, it
 * also lets them add photos from the camera or a gallery picker and delete a photo by long press.
 * A DropDownLoadListViewFiller built in initData sends the paged album request and calls fetch to
 * pull each page's items. Uploads and deletes go through asynRequest and come back to
 * doStuffWithResult or onRequestFailed, which branch on the request's method code. currentPosition
 * is shared between the long-press handler and the delete result: it picks the album id that is
 * sent and the row that is removed afterwards.
 */
package com.lanravio.sevenlover.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.adapter.PrivateAlbumAdapter;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.entity.UserPrivatePhoto;
import com.lanravio.sevenlover.api.request.DeletePrivateAlbumRequest;
import com.lanravio.sevenlover.api.request.PageableRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestForUpload;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UploadFileList;
import com.lanravio.sevenlover.api.request.UserAlbumRequest;
import com.lanravio.sevenlover.api.response.PageableResponse;
import com.lanravio.sevenlover.api.response.UserPrivateAlbumResult;
import com.lanravio.sevenlover.vo.Photo;
import com.lanravio.sevenlover.widget.PagingGridView;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

public class PrivateAlbumActivity extends PhotoPickingActivity implements
		CollectionFetcher, LazyLoadListViewFiller.OnFilledListenr {

	/**
	 * Request code for the gallery picker; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_FOR_CHOOSE_PHOTOS = 512;
	private PagingGridView privateAlbumList;
	private PrivateAlbumAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private String userId;
	/**
	 * True only when the logged-in user's id equals the user_id extra. It gates the add action,
	 * long-press delete, and photo viewing for non-VIP viewers.
	 */
	private boolean isMine;
	/**
	 * Created on the first long press and kept for later presses.
	 */
	private SimpleStyleDialog deleteDialog;

	private DropDownLoadListViewFiller filler;
	/**
	 * Adapter position of the last long-pressed photo. It is read once when the delete is
	 * confirmed and again when the delete result arrives.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_album);
		Intent data = getIntent();
		if (data != null) {
			userId = data.getStringExtra("user_id");
			// A null current-user id makes isMine false instead of throwing; with no intent the
			// field keeps its default false.
			isMine = User.get().getId() != null ? User.get().getId()
					.equals(userId) : false;
		}
		if (isMine) {
			setRightActionText(R.string.title_add);
		} else {
			// Other users' albums hide the right action, so onActionBarItemClick cannot start an
			// upload for them.
			getSupportedActionBar().getRightView().setVisibility(View.GONE);
		}
		setTitle(R.string.title_private_album);
		initView();
		initData();
	}

	private void initView() {
		privateAlbumList = (PagingGridView) findViewById(R.id.private_album_list);
		privateAlbumList.setNumColumns(4);
		privateAlbumList.setNoDataTipsText("暂无照片");
		mAdapter = new PrivateAlbumAdapter(this, isMine);
		mAdapter.setList(new ArrayList<UserPrivatePhoto>());
		mAdapter.setOnPhotoClickListener(new PrivateAlbumAdapter.OnPhotoClickListener() {

			@Override
			public void onPhotoClick(int position) {
				// A viewer who is neither VIP nor the owner gets no response to a tap.
				if (User.get().isVip() || isMine) {
					List<UserPrivatePhoto> photos = mAdapter.getList();
					if (photos != null) {
						ArrayList<String> photoUrls = new ArrayList<String>();
						ArrayList<String> thumbnailUrls = new ArrayList<String>();
						// Builds parallel full-size and thumbnail URL lists in adapter order, so
						// the clicked position picks the same photo in both; tapping the third
						// cell passes position 2.
						for (UserPrivatePhoto photo : photos) {
							photoUrls.add(photo.getAlbum_b_url());
							thumbnailUrls.add(photo.getAlbum_s_url());
						}
						PhotoPagerActivity.launch(PrivateAlbumActivity.this,
								photoUrls, thumbnailUrls, position);
					}
				}
			}

			@Override
			public void onLongClick(int position) {
				if (isMine) {
					currentPosition = position;
					if (deleteDialog == null) {
						deleteDialog = new SimpleStyleDialog(
								PrivateAlbumActivity.this, "确定删除该照片吗");
						deleteDialog
								.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {

									@Override
									public void onClick(Dialog dialog) {
										// The dialog is reused, so look up the photo chosen by the latest long click
										String albumId = mAdapter.getList()
												.get(currentPosition).getAlbum_id();
										DeletePrivateAlbumRequest requestBody = new DeletePrivateAlbumRequest();
										requestBody.setAlbum_id(albumId);
										Request request = new Request(
												RequestHeader.create("date016"),
												requestBody);
										// The row is not removed here; removal waits for the
										// server's answer in doStuffWithResult.
										asynRequest(request);
									}
								});
					}
					deleteDialog.show();
				}
			}
		});

		privateAlbumList.setAdapter(mAdapter);
	}

	private void initData() {
		UserAlbumRequest requestBody = new UserAlbumRequest();
		requestBody.setOther_id(userId);
		PageableRequest request = new PageableRequest(
				RequestHeader.create("date008"), requestBody);
		// The filler drives the grid's paging. It sends the album request and hands each response
		// to fetch, and reFillList reloads it after an upload.
		filler = new DropDownLoadListViewFiller(this, request, privateAlbumList);
		filler.setCollectionFetcher(this);
		filler.setOnFilledListenr(this);
		filler.startFillList();
	}

	@Override
	protected void onActionBarItemClick(View view, int position) {
		super.onActionBarItemClick(view, position);
		if (isMine && position == 1) {
			requestTakePhoto(getString(R.string.handle), 0);
		}
	}

	@Override
	public void onItemClick(int itemId) {
		// Choices from the chooser opened by requestTakePhoto: 0 takes a photo and 1 opens the
		// gallery picker.
		switch (itemId) {
		case 0:
			takePhoto();
			break;
		case 1:
			startChoosePhotoActivity();
			break;

		default:
			break;
		}
	}

	private void startChoosePhotoActivity() {
		Intent intent = new Intent(this, PhotoGridActivity.class);
		// Passes the choose_recent_list flag; the picked photos come back in onActivityResult
		// under res_photo_list.
		intent.putExtra("choose_recent_list", true);
		startActivityForResult(intent, REQUEST_FOR_CHOOSE_PHOTOS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent is ignored, so no progress dialog appears.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_FOR_CHOOSE_PHOTOS) {
				showProgress("正在添加...");
				ArrayList<Photo> selectedPhotos = data
						.getParcelableArrayListExtra("res_photo_list");
				UploadFileList req = new UploadFileList();
				// Each picked photo's compressed file goes into one upload request, all tagged
				// jpg; picking three photos sends one request holding three files.
				for (Photo photo : selectedPhotos) {
					FileItem item = new FileItem();
					item.setPath(photo.compressedPath);
					item.setFix("jpg");
					req.addFile(item);
				}
				// Uses the same method code as the camera path in onPhotoTaked, so both kinds of
				// upload end in the same result and failure branches.
				RequestHeader header = new RequestHeader("date025_6",
						getCurrentUser().getId());
				asynRequest(false, new RequestForUpload(header, req));
			}
		}
	}

	@Override
	public void doStuffWithResult(final ApiRequest request,
			final ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("date025_6".equals(request.getMethod())) {
			hideProgress();
			ToastMaster.shortToast("添加成功！");
			// New photos are not added locally, so the grid is reloaded to show them.
			filler.reFillList();
		} else if ("date016".equals(request.getMethod())) {
			List<UserPrivatePhoto> photos = mAdapter.getList();
			// Drops the row chosen by the long press, keeping the grid in step with the server
			// without refetching.
			photos.remove(currentPosition);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posts a refresh_private_album change through the application object when back closes the
		// screen.
		DateApplication.getInstance().notifyChange(
				"refresh_private_album",
				"refresh_private_album");
	}

	@Override
	public void onRequestFailed(final ApiRequest request, final HttpError error) {
		super.onRequestFailed(request, error);
		// Only upload failures are handled here. A failed delete hides no dialog and leaves the
		// grid as it was.
		if ("date025_6".equals(request.getMethod())) {
			hideProgress();
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}

	@Override
	protected void onPhotoTaked(String picturePath) {
		// Camera path: uploads the single captured file the same way the gallery path uploads its
		// batch.
		showProgress("正在添加...");
		UploadFileList req = new UploadFileList();
		FileItem item = new FileItem();
		item.setPath(picturePath);
		item.setFix("jpg");
		req.addFile(item);

		RequestHeader header = new RequestHeader("date025_6", getCurrentUser()
				.getId());
		asynRequest(false, new RequestForUpload(header, req));
	}

	public static void launch(Context context, String userId) {
		Intent intent = new Intent(context, PrivateAlbumActivity.class);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}

	@Override
	public Collection<?> fetch(ApiResponse<?> response) {
		// The filler only sends the album request built in initData, so its responses are read as
		// pageable album results.
		PageableResponse<UserPrivateAlbumResult> resp = (PageableResponse<UserPrivateAlbumResult>) response;
		UserPrivateAlbumResult result = resp.getData();
		// A response with no data body yields null rather than an empty collection.
		return result != null ? result.getItems() : null;
	}

	/**
	 * Nothing extra is done after each page is filled.
	 */
	@Override
	public void onFilled(int currentPage, boolean hasNextPage,
			org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {
	}

	// Swallows the back key so the progress dialog cannot be dismissed
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the first back-key event is consumed; repeats return false. The dialog
			// therefore stays until hideProgress dismisses it.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	private ProgressDialog showProgress(final String message) {
		// The dialog is built once. Later calls only change the message and show it again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnKeyListener(keylistener);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
		return mProgressDialog;
	}

	public void hideProgress() {
		// Skips the dismiss when the activity is finishing, for example when a result arrives
		// after the user has left.
		if (mProgressDialog != null && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}
}
