/*
 * Handles one pick at a time. requestTakePhoto stores the mode and shows a two-item dialog, and
 * onItemClick starts the camera or the album. onActivityResult then hands the returned uri to
 * onPicked, which compresses the picture, cuts it in mode 1, and calls the subclass hook. The mode
 * and the camera uri are the state carried across that round trip, and onSaveInstanceState keeps
 * them. compress is static and package-visible, so other screens reuse it without a pick.
 */
package com.lanravio.sevenlover.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.widget.BottomStyleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Base of the screens that take a picture from the camera or the album. The picture is scaled down
 * to at most MAX_IMAGE_WIDTH x MAX_IMAGE_HEIGHT and saved as a jpg in the upload folder; its path
 * goes to onPhotoTaked, or, after requestTakePhoto(title, 1), to onPhotoCut together with a square
 * cut from its middle.
 */
public class PhotoPickingActivity extends NetworkActivity implements BottomStyleDialog.OnItemClickListener {
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x7701;
    private static final int REQUEST_SELECT_PHOTO = 0x7702;
    /**
     * A value of 1 means cut square after compressing; any other value leads to onPhotoTaked only.
     */
    private int mode;
    /**
     * The row that takePhoto creates for the camera to write into; null once its result is
     * handled.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may push this screen out of memory.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("photo_mode");
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are needed when the result arrives after the screen was rebuilt. Without
        // them, mode would reset to 0, and a camera result would be ignored because cameraUri
        // would be null.
        outState.putInt("photo_mode", mode);
        outState.putParcelable("camera_uri", cameraUri);
    }

    /**
     * Offers camera (item 0) or album (item 1); the choice comes back through onItemClick. Mode 1
     * also cuts the picture square.
     */
    public void requestTakePhoto(String title, int mode) {
        this.mode = mode;
        BottomStyleDialog dialog = new BottomStyleDialog(this, "拍照", "从相册选择");
        dialog.setTitle(title);
        dialog.setOnItemClickListener(this);
        dialog.show();
    }

    @Override
    public void onItemClick(int itemId) {
        if (itemId == 0) {
            takePhoto();
        } else if (itemId == 1) {
            selectFromAlbum();
        }
    }

    public void takePhoto() {
        // Creates the MediaStore row first, so the camera app saves into it through EXTRA_OUTPUT.
        // The file name is the current time in milliseconds.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMaster.shortToast("无法打开相机");
        }
    }

    public void selectFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            ToastMaster.shortToast("无法打开相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cameraUri check drops a camera result that has no row to read from.
        if (requestCode == REQUEST_TAKE_PHOTO && cameraUri != null) {
            if (resultCode == RESULT_OK) {
                onPicked(cameraUri);
            } else {
                // On cancel, the empty row that takePhoto made is deleted so it does not remain.
                getContentResolver().delete(cameraUri, null, null);
            }
            // Cleared so a later result cannot reuse or delete this row.
            cameraUri = null;
        } else if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            onPicked(data.getData());
        }
    }

    private void onPicked(Uri uri) {
        // A null path means the picture could not be decoded or saved.
        String path = compress(this, uri);
        if (path == null) {
            ToastMaster.shortToast("读取图片失败");
            return;
        }
        // In mode 1, a failed cut calls no hook; cut has already shown its toast.
        if (mode == 1) {
            String cutPath = cut(path);
            if (cutPath != null) {
                onPhotoCut(path, cutPath);
            }
        } else {
            onPhotoTaked(path);
        }
    }

    /**
     * Empty hooks for subclasses; at most one of them runs per pick.
     */
    protected void onPhotoTaked(String picturePath) {
    }

    protected void onPhotoCut(String picturePath, String cutPicturePath) {
    }

    /**
     * Saves the picture behind uri, scaled down to the app's maximum image size, as a jpg in the
     * upload folder. Returns its path, or null when it cannot be read.
     */
    static String compress(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, not the pixels, so the sample size can be
            // chosen before the full decode.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int shortSide = Math.min(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles the sample until both sides fit. The long side is compared with
            // MAX_IMAGE_HEIGHT and the short side with MAX_IMAGE_WIDTH, whatever the orientation.
            // Assuming limits of 1280 and 720, a 4000x3000 picture passes samples 1, 2 and 4 (at
            // 4, 1000 fits but 750 does not), then stops at 8 and decodes to about 500x375.
            while (longSide / sample > BaseApplaction.MAX_IMAGE_HEIGHT
                    || shortSide / sample > BaseApplaction.MAX_IMAGE_WIDTH) {
                sample *= 2;
            }
            // Uses fresh options, because the old ones still have inJustDecodeBounds set and would
            // decode no bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return null;
            }
            String path = save(bitmap, System.currentTimeMillis() + ".jpg");
            bitmap.recycle();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // The stream is opened anew for each pass and is closed even when decoding throws.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static String save(Bitmap bitmap, String name) throws Exception {
        // Creates the upload folder on first use; the caller chooses the file name.
        File dir = DateApplication.getInstance().getUploadCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Writes JPEG at quality 85, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The largest square from the middle of the picture, saved beside it.
     */
    private String cut(String path) {
        try {
            Bitmap source = BitmapFactory.decodeFile(path);
            // For example, a 1200x900 picture gives a side of 900 and a start at x 150, y 0, which
            // is the middle 900x900.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            String cutPath = save(square, System.currentTimeMillis() + "_cut.jpg");
            square.recycle();
            source.recycle();
            return cutPath;
        } catch (Exception e) {
            e.printStackTrace();
            ToastMaster.shortToast("读取图片失败");
            return null;
        }
    }
}
