/*
 * Shows each Photo of its own list as a square thumbnail with a remove mark, then one square add
 * cell. The add cell hands taps to the add listener; a remove mark takes its photo out of the
 * list, redraws and tells the remove listener. onMeasure swaps the height spec for a large AT_MOST
 * one, so GridView measures every row instead of scrolling.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.vo.Photo;

import java.util.ArrayList;

/**
 * Grid of the photos chosen for a post, each with a remove mark, followed by an add cell. It takes
 * the height of all its rows, so it can sit inside a scrolling form.
 */
public class PhotoGridView extends GridView {
    /**
     * Returned as is by getPhotos, so the caller sees removals made through the remove marks.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private View.OnClickListener onAddButtonClickedListener;
    private OnPhotoRemovedListener onPhotoRemovedListener;
    /**
     * Created with the field, before the constructor body, so init can attach it.
     */
    private PhotoAdapter adapter = new PhotoAdapter();

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Four columns unless the layout sets a count.
        if (getNumColumns() == AUTO_FIT) {
            setNumColumns(4);
        }
        setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds; with AT_MOST, GridView
        // measures the height of all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void addPhoto(Photo photo) {
        photos.add(photo);
        adapter.notifyDataSetChanged();
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Copies the entries into the own list; null just empties it.
     */
    public void setAll(ArrayList<Photo> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnAddButtonClickedListener(View.OnClickListener onAddButtonClickedListener) {
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    public void setOnPhotoRemovedListener(OnPhotoRemovedListener onPhotoRemovedListener) {
        this.onPhotoRemovedListener = onPhotoRemovedListener;
    }

    public interface OnPhotoRemovedListener {
        void onPhotoRemoved(Photo photo);
    }

    /**
     * A cell as high as it is wide.
     */
    private static class SquareLayout extends FrameLayout {
        public SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the width spec for the height too, so each cell is as high as its column is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the photos for the add cell, so an empty list still shows it.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < photos.size() ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a photo, 1 the add cell, so a recycled view is only handed to a cell of
            // its own kind.
            return position < photos.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = createAddCell();
                }
                return convertView;
            }
            if (convertView == null) {
                convertView = createPhotoCell();
            }
            // A recycled cell may have shown another photo, so the image and the remove handler
            // are set again on each bind.
            final Photo photo = photos.get(position);
            // Child 0 is the image and child 1 the remove mark, in the order createPhotoCell adds
            // them.
            RemoteImageView photoIv = (RemoteImageView) ((ViewGroup) convertView).getChildAt(0);
            photoIv.setImageUri(R.drawable.img_empty, photo.thumbPath);
            ((ViewGroup) convertView).getChildAt(1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object, redraws, then tells the listener which photo went.
                    photos.remove(photo);
                    notifyDataSetChanged();
                    if (onPhotoRemovedListener != null) {
                        onPhotoRemovedListener.onPhotoRemoved(photo);
                    }
                }
            });
            return convertView;
        }

        private View createAddCell() {
            SquareLayout cell = new SquareLayout(getContext());
            cell.setBackgroundColor(Color.parseColor("#f5f7fa"));
            ImageView addIv = new ImageView(getContext());
            addIv.setImageResource(android.R.drawable.ic_input_add);
            addIv.setScaleType(ImageView.ScaleType.CENTER);
            cell.addView(addIv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddButtonClickedListener != null) {
                        onAddButtonClickedListener.onClick(v);
                    }
                }
            });
            return cell;
        }

        private View createPhotoCell() {
            SquareLayout cell = new SquareLayout(getContext());
            RemoteImageView photoIv = new RemoteImageView(getContext());
            photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(photoIv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView removeIv = new ImageView(getContext());
            removeIv.setImageResource(android.R.drawable.ic_delete);
            cell.addView(removeIv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
            return cell;
        }
    }
}
