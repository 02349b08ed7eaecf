/*
 * Shows UserPrivatePhoto thumbnails as rounded square images loaded from each item's small album
 * URL. Clicks and long presses on a thumbnail are forwarded with the row position to an optional
 * OnPhotoClickListener, which the caller sets through setOnPhotoClickListener.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.UserPrivatePhoto;
import com.lanravio.sevenlover.image.CenterClipRoundImageProcessor;
import com.lanravio.sevenlover.utils.ViewUtils;

public class PrivateAlbumAdapter extends ListAdapter<UserPrivatePhoto> {

    private final boolean isMain;


    /**
     * @param context context
     * @param isMain  if true, this is main photo page,else this is other photos page
     */
    public PrivateAlbumAdapter(Context context, boolean isMain) {
        super(context);
        this.isMain = isMain;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserPrivatePhoto item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_private_photo);
        }
        RemoteImageView privatePhotoIv = ViewHolder.get(convertView, R.id.private_photo_iv);

        // A new square (ratio 1) rounded-corner processor with radius w20 is created on every
        // bind, before the image URI is set.
        privatePhotoIv.setBitmapTransformation(
                new CenterClipRoundImageProcessor(mContext, ViewUtils.getDimenPx(R.dimen.w20), 1f));
        privatePhotoIv.setImageUri(R.drawable.img_empty, item.getAlbum_s_url());

        // Both listeners are rebuilt on each bind, so a recycled view reports the position it is
        // currently showing rather than the one it was inflated for.
        privatePhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onPhotoClick(position);
                }
            }
        });
        privatePhotoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onLongClick(position);
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });
        return convertView;
    }

    /**
     * May be null. Both handlers check it before forwarding.
     */
    private OnPhotoClickListener onPhotoClickListener;

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);

        void onLongClick(int position);
    }
}
