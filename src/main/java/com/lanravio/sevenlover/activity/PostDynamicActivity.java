/*
 * Composes and publishes a dynamic post made of text and photos. Photos come from the camera
 * through onPhotoTaked or from PhotoGridActivity and go into a PhotoGridView. Every change to the
 * text or the photos re-runs checkSubmitEnable to show or hide the post action. Posting is two
 * requests: a date025_3 upload of all photos, whose response supplies the file path for the
 * date014 post that postNew builds. When date014 succeeds, the activity shows a toast, notifies
 * the application and finishes.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.request.PostDynamicRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestForUpload;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UploadFileList;
import com.lanravio.sevenlover.api.response.Response;
import com.lanravio.sevenlover.api.response.UploadFiles;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.vo.Photo;
import com.lanravio.sevenlover.widget.PhotoGridView;

import java.util.ArrayList;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class PostDynamicActivity extends PhotoPickingActivity implements TextWatcher {
    /**
     * Request code shared by startChoosePhotoActivity and onActivityResult.
     */
    private static final int REQUEST_FOR_CHOOSE_PHOTOS = 0x00C8;
    private PhotoGridView photoGrid;
    private EditText descriptionView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_dynamic);
        setTitle(R.string.title_post_dynamic);
        
        initView();
    }
    
    private void initView() {
        descriptionView = (EditText) findViewById(R.id.content_input);
        photoGrid = (PhotoGridView) findViewById(R.id.photo_grid);
        photoGrid.setOnAddButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTakePhoto(getString(R.string.handle), 0);
            }
        });
        photoGrid.setOnPhotoRemovedListener(new PhotoGridView.OnPhotoRemovedListener() {
            @Override
            public void onPhotoRemoved(Photo removedPhoto) {
                checkSubmitEnable();
            }
        });
        descriptionView.addTextChangedListener(this);
    }
    
    @Override
    public void onItemClick(int itemId) {
        // Item id 0 captures with the camera and 1 opens the multi-photo picker; other ids are
        // ignored.
        switch (itemId) {
            case 0:
                takePhoto();
                break;
            case 1:
                startChoosePhotoActivity();
                break;
        }
    }
    
    @Override
    protected void onPhotoTaked(String picturePath) {
        Photo photo = new Photo();
        // The current time in milliseconds serves as the photo id, and the camera file's path is
        // reused for the image, thumbnail and compressed path; compressedPath is the one the
        // upload sends.
        photo.id = String.valueOf(System.currentTimeMillis());
        photo.imgPath = picturePath;
        photo.thumbPath = picturePath;
        photo.compressedPath = picturePath;
        photoGrid.addPhoto(photo);
        checkSubmitEnable();
    }
    
    private void startChoosePhotoActivity() {
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("choose_recent_list", true);
        // The current selection is passed in so the picker starts from it; its result replaces the
        // whole grid in onActivityResult rather than adding to it.
        intent.putExtra("selected_photo_list", photoGrid.getPhotos());
        startActivityForResult(intent, REQUEST_FOR_CHOOSE_PHOTOS);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the grid untouched.
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_FOR_CHOOSE_PHOTOS) {
            ArrayList<Photo> selectedPhotos = data
                    .getParcelableArrayListExtra("res_photo_list");
            photoGrid.setAll(selectedPhotos);
            checkSubmitEnable();
        }
    }
    
    private void checkSubmitEnable() {
        boolean hasDescription = !Utils.hasEmpty(descriptionView);
        // The post action is visible when there is text or at least one photo, e.g. text alone
        // shows it, and removing the last photo while the text is empty hides it again.
        boolean hasPhoto = photoGrid.getPhotos() != null && photoGrid.getPhotos().size() > 0;
        if (!hasDescription && !hasPhoto) {
            getSupportedActionBar().getRightView().setVisibility(View.GONE);
        } else {
            getSupportedActionBar().getRightView().setVisibility(View.VISIBLE);
            setRightActionText(R.string.title_post);
        }
    }
    
    @Override
    protected void onActionBarItemClick(View view, int position) {
       super.onActionBarItemClick(view, position);
       if (position == 1) {
           // With photos, the upload goes first and postNew runs from doStuffWithResult once it
           // returns; without photos, postNew(null) only shows the choose-photos toast, so no post
           // is sent.
           if (photoGrid.getPhotos() != null && photoGrid.getPhotos().size() > 0) {
               UploadFileList req = new UploadFileList();
               for (Photo photo : photoGrid.getPhotos()) {
            	   FileItem item = new FileItem();
            	   item.setPath(photo.compressedPath);
            	   item.setFix("jpg");
            	   req.addFile(item);
               }
               // The upload header carries the signed-in user's id together with the method name
               // that doStuffWithResult later matches.
               RequestHeader header = new RequestHeader("date025_3",getCurrentUser().getId());
               asynRequest(new RequestForUpload(header, req));
           } else {
               postNew(null);
           }
       }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        // Results are routed by request method: the upload response feeds postNew, and the post
        // response ends the screen.
        if ("date025_3" == request.getMethod()) {
            Response<UploadFiles> response = (Response<UploadFiles>)result;
            UploadFiles pictureFiles = response.getData();
            postNew(pictureFiles);
        } else if ("date014" == request.getMethod()) {
            ToastMaster.shortToast("发布成功");
            // Notifies the application's change listeners with the refresh_dynamic key before
            // finishing.
            DateApplication.getInstance().notifyChange("refresh_dynamic","refresh_dynamic");
            finish();
        }
    }
    
    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        // Only errors that came back from the server are shown; other failures produce no message
        // here.
        if (error.isServerRespondedError()) {
            ToastMaster.shortToast(error.getCauseMessage());
        }
    }
    
    private void postNew(UploadFiles pictureFiles) {
    	PostDynamicRequest postBody = new PostDynamicRequest();
        if (pictureFiles != null) {
            postBody.setP_b_url(pictureFiles.getFile_path());
        	// The description is optional and is set only when non-empty, but the photo path is
        	// required: a null pictureFiles shows a toast asking for photos instead of sending
        	// anything.
        	if (!TextUtils.isEmpty(descriptionView.getText().toString())) {
                postBody.setD_content(descriptionView.getText().toString());
            }
        	Request post = new Request(RequestHeader.create("date014"), postBody);
            asynRequest(post);
        }else{
        	  ToastMaster.shortToast("请选择照片");
        }
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    boolean ret = false;
	
	    // hide the soft keyboard when a touch starts outside the focused view
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (v != null && !ViewUtils.isTouchedView(v, ev)) {
	            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            if (imm != null) {
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	        }
	        // After the keyboard check, the down event still goes through normal activity
	        // dispatch.
	        ret = super.dispatchTouchEvent(ev);
	    } else {
	        // Other events go to the window first and fall back to onTouchEvent, the same order as
	        // the default activity dispatch.
	        if (getWindow().superDispatchTouchEvent(ev)) {
	            ret = true;
	        } else {
	            ret = onTouchEvent(ev);
	        }
	    }
	
	    return ret;
	}
    
    public static void launch(Context context) {
        Intent intent = new Intent(context, PostDynamicActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, so typing the first character or clearing the text updates the
        // post action at once.
        checkSubmitEnable();
    }
}
