/*
 * Loads every picture from MediaStore once, in onCreate, into parallel lists. dirs holds each
 * group's name and size, and dirPhotos holds its photos; index 0 is the group of all pictures.
 * showDir points shownPhotos at one of these lists, and the adapter draws whatever shownPhotos
 * holds, marking the photos that are in selectedPhotos. Taps toggle membership in selectedPhotos,
 * which can span several folders and starts from the choice passed in. The done button compresses
 * the chosen local photos and returns the list.
 */
package com.lanravio.sevenlover.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.vo.Dir;
import com.lanravio.sevenlover.vo.Photo;
import com.lanravio.sevenlover.widget.BottomStyleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks several photos from the device's pictures, newest first, one folder at a time. Extras:
 * "choose_recent_list" opens the list of all recent pictures at once (otherwise the folder choice
 * comes first), "selected_photo_list" the photos already chosen. The result "res_photo_list" holds
 * the whole choice, each photo with a scaled-down copy in compressedPath.
 */
public class PhotoGridActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
    private GridView photoGridView;
    private TextView dirButton;
    private TextView doneButton;
    private PhotoAdapter adapter = new PhotoAdapter();

    private List<Dir> dirs = new ArrayList<Dir>();
    /**
     * Runs parallel to dirs: entry i holds the photos of dirs[i]. Each photo sits both in list 0
     * and in its folder's list, as the same object.
     */
    private List<ArrayList<Photo>> dirPhotos = new ArrayList<ArrayList<Photo>>();
    /**
     * Points at one list of dirPhotos rather than a copy; the adapter reads it directly.
     */
    private ArrayList<Photo> shownPhotos = new ArrayList<Photo>();
    /**
     * Lookups here use Photo.equals, so photos passed in match grid photos only as far as that
     * method says.
     */
    private ArrayList<Photo> selectedPhotos = new ArrayList<Photo>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        setTitle("选择照片");
        photoGridView = (GridView) findViewById(R.id.photo_grid_view);
        dirButton = (TextView) findViewById(R.id.photo_dir_btn);
        doneButton = (TextView) findViewById(R.id.photo_done_btn);
        photoGridView.setAdapter(adapter);
        photoGridView.setOnItemClickListener(this);
        dirButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The earlier choice is restored before updateDoneButton runs, so the count on the button
        // includes it.
        ArrayList<Photo> selected = (ArrayList<Photo>) getIntent().getSerializableExtra("selected_photo_list");
        if (selected != null) {
            selectedPhotos.addAll(selected);
        }
        // Must run before showDir or chooseDir, because both index into dirs.
        queryPhotos();
        updateDoneButton();
        // When only the recent group exists there is no folder to choose, so the grid opens on
        // that group.
        if (getIntent().getBooleanExtra("choose_recent_list", false) || dirs.size() < 2) {
            showDir(0);
        } else {
            chooseDir();
        }
    }

    /**
     * The first Dir holds every picture (the recent list); one Dir follows per folder.
     */
    private void queryPhotos() {
        Dir recent = new Dir();
        recent.name = "最近照片";
        recent.isRecent = true;
        dirs.add(recent);
        dirPhotos.add(new ArrayList<Photo>());
        // Maps a bucket name to its index in dirs. Groups get their indexes in order of first
        // appearance, and rows come newest first, so the folder holding the newest picture comes
        // right after the recent group. A null name is a valid key, so pictures without a name
        // share one group.
        LinkedHashMap<String, Integer> dirIndexes = new LinkedHashMap<String, Integer>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Photo photo = new Photo();
                photo.id = cursor.getString(0);
                photo.imgPath = cursor.getString(1);
                photo.thumbPath = photo.imgPath;
                // Rows with no file path are dropped before they join any group.
                if (photo.imgPath == null) {
                    continue;
                }
                String dirName = cursor.getString(2);
                Integer index = dirIndexes.get(dirName);
                if (index == null) {
                    Dir dir = new Dir();
                    dir.name = dirName;
                    // A new group's index is the size of dirs before it is added; for example, the
                    // first folder gets 1.
                    index = dirs.size();
                    dirIndexes.put(dirName, index);
                    dirs.add(dir);
                    dirPhotos.add(new ArrayList<Photo>());
                }
                dirPhotos.get(0).add(photo);
                dirPhotos.get(index).add(photo);
            }
            cursor.close();
        }
        // The counts are filled in only after all rows have been read.
        for (int i = 0; i < dirs.size(); i++) {
            dirs.get(i).length = dirPhotos.get(i).size();
        }
    }

    private void showDir(int index) {
        Dir dir = dirs.get(index);
        dirButton.setText(dir.name + "(" + dir.length + ")");
        shownPhotos = dirPhotos.get(index);
        adapter.notifyDataSetChanged();
        photoGridView.setSelection(0);
    }

    private void chooseDir() {
        String[] names = new String[dirs.size()];
        for (int i = 0; i < names.length; i++) {
            // Names are built in dirs order, so the position the dialog passes back is a valid
            // index for showDir.
            names[i] = dirs.get(i).name + "(" + dirs.get(i).length + ")";
        }
        BottomStyleDialog dialog = new BottomStyleDialog(this, names);
        dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showDir(position);
            }
        });
        dialog.show();
    }

    private void updateDoneButton() {
        // Shows the count in brackets once at least one photo is chosen.
        doneButton.setText(selectedPhotos.isEmpty() ? "完成" : "完成(" + selectedPhotos.size() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Photo photo = shownPhotos.get(position);
        // Toggles the photo: List.remove returns false when the photo is not yet chosen, and only
        // then is it added.
        if (!selectedPhotos.remove(photo)) {
            selectedPhotos.add(photo);
        }
        updateDoneButton();
        // Redraws the cells so the check icons follow the new selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == dirButton) {
            chooseDir();
        } else if (v == doneButton) {
            for (Photo photo : selectedPhotos) {
                // Network photos and photos already compressed pass through unchanged. Local
                // photos are scaled down here, one after another, before the result is sent.
                if (photo.compressedPath == null && !photo.isNet()) {
                    String compressed = PhotoPickingActivity.compress(this, Uri.fromFile(new File(photo.imgPath)));
                    // When compression fails, the original path is used instead.
                    photo.compressedPath = compressed != null ? compressed : photo.imgPath;
                }
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("res_photo_list", selectedPhotos);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return shownPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                FrameLayout cell = new FrameLayout(PhotoGridActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        getScreenWidth() / 3));
                RemoteImageView photoIv = new RemoteImageView(PhotoGridActivity.this);
                photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(photoIv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView checkIv = new ImageView(PhotoGridActivity.this);
                cell.addView(checkIv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                // The image is child 0 and the check icon is child 1. On reuse, getView finds them
                // again by that order.
                convertView = cell;
            }
            Photo photo = shownPhotos.get(position);
            RemoteImageView photoIv = (RemoteImageView) ((ViewGroup) convertView).getChildAt(0);
            ImageView checkIv = (ImageView) ((ViewGroup) convertView).getChildAt(1);
            // img_empty shows while the thumbnail loads and when the path is empty.
            photoIv.setImageUri(R.drawable.img_empty, photo.thumbPath);
            checkIv.setImageResource(selectedPhotos.contains(photo) ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            return convertView;
        }
    }
}
