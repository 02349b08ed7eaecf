/*
 * Renders a user's UserDynamic posts as a timeline. Each row shows a date block, optional text,
 * and an optional grid of rounded photo thumbnails built on every bind from separator-joined URL
 * strings. Tapping a thumbnail opens PhotoPagerActivity on that photo's index, using large URLs
 * when there are enough of them and small ones otherwise.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.activity.PhotoPagerActivity;
import com.lanravio.sevenlover.api.entity.UserDynamic;
import com.lanravio.sevenlover.image.CenterClipRoundImageProcessor;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.ViewUtils;

import java.util.ArrayList;

public class UserDynamicAdapter extends ListAdapter<UserDynamic> {

    /**
     * Grid margin and thumbnail edge in pixels, read once in the constructor and reused for every
     * thumbnail.
     */
    private final int photoMargin;
    private final int photoSize;

    public UserDynamicAdapter(Context context) {
        super(context);
        photoMargin = context.getResources().getDimensionPixelSize(R.dimen.w10);
        photoSize = context.getResources().getDimensionPixelSize(R.dimen.w158);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserDynamic item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_user_dynamic);
        }
        TextView dayTv = ViewHolder.get(convertView, R.id.day_tv);
        TextView monthTv = ViewHolder.get(convertView, R.id.month_tv);
        TextView contentTv = ViewHolder.get(convertView, R.id.content_tv);
        GridLayout photoLay = ViewHolder.get(convertView, R.id.photo_lay);
        if (item != null) {

            // Posts from today get a larger day label with a fixed text and no month. Older posts
            // get a smaller day-of-month number plus a month name.
            if (DateUtil.isSameDay(DateUtil.getTimeMillis(item.getAdd_time()))) {
                dayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ViewUtils.getDimenPx(R.dimen.w54));
                monthTv.setVisibility(View.GONE);
                dayTv.setText("今天");
            } else {
                dayTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ViewUtils.getDimenPx(R.dimen.w44));
                monthTv.setVisibility(View.VISIBLE);
                dayTv.setText(DateUtil.getDayOfMOnth(DateUtil.getTimeMillis(item.getAdd_time())) + "");
                monthTv.setText(numToChinese(DateUtil.getMonth(DateUtil.getTimeMillis(item.getAdd_time()))));
            }
            if (!TextUtils.isEmpty(item.getD_content())) {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(item.getD_content());
            } else {
                contentTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getP_s_url())) {
                photoLay.setVisibility(View.VISIBLE);
                // Both URL strings are split on the literal "@X@" separator. The number of
                // thumbnails is set by the small list.
                final String[] smallUrls = item.getP_s_url().split("@X@");
                final String[] largeUrls = item.getP_b_url().split("@X@");
                final int len = smallUrls.length;
                final ArrayList<String> photoUrlList = new ArrayList<>();
                // The grid is emptied first because a recycled row still holds the previous post's
                // thumbnails.
                photoLay.removeAllViews();
                for (int i = 0; i < len; i++) {
                    final RemoteImageView photoIv = new RemoteImageView(mContext);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = photoSize;
                    params.height = photoSize;
                    // Only the top and right margins are set, spacing thumbnails by photoMargin px
                    // vertically and horizontally.
                    params.setMargins(0, photoMargin, photoMargin, 0);
                    photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoIv.setBitmapTransformation(new CenterClipRoundImageProcessor(mContext,
                            ViewUtils.getDimenPx(R.dimen.w20),
                            1f));
                    photoIv.setLayoutParams(params);
                    photoIv.setImageUri(R.drawable.img_empty, smallUrls[i]);
                    // fall back to the small images when there are fewer large ones
                    if (largeUrls.length < len) {
                        photoUrlList.add(smallUrls[i]);
                    } else {
                        photoUrlList.add(largeUrls[i]);
                    }
                    // A final copy of the loop index, so each click opens the pager at its own
                    // photo.
                    final int finalPosition = i;
                    photoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // photoUrlList is complete by the time any click happens, since the
                            // loop has finished. The same list is passed for both URL arguments.
                            PhotoPagerActivity.launch(mContext, photoUrlList, photoUrlList, finalPosition);
                        }
                    });
                    photoLay.addView(photoIv);
                }
            } else {
                photoLay.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Twelve month labels, indexed from 0.
     */
    String[] chineseNum = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * The value from DateUtil.getMonth indexes the table directly, with no bounds check, so it
     * must be within 0..11 or an ArrayIndexOutOfBoundsException is thrown.
     */
    private String numToChinese(int num) {
        return chineseNum[num];
    }
}
