/*
 * Feeds a RecyclerView with MainPageData rows, each drawn through a ViewAnimator that shows either
 * a profile card (child 0) or a no-data panel (child 1). The rows live in mList. The mutators
 * reFill, addAll, setItemList, removeItem and reset each end with a notify call so the view
 * redraws. Taps go to an optional OnUserPageClickListener. The no-data panel asks for a reload,
 * and a profile card reports its current adapter position.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.MainPageData;
import com.lanravio.sevenlover.image.CenterClipRoundImageProcessor;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.widget.TagCloudView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DayMeetAdapter extends RecyclerView.Adapter<DayMeetAdapter.SimpleViewHolder> {

    private final Context mContext;
    /**
     * Raw List so addAll can take any Collection. onBindViewHolder casts every element to
     * MainPageData, so any other element type throws ClassCastException at bind time.
     */
    private List mList;
    private static final int COUNT = 4;

    /**
     * Clears the old rows, then lets addAll append the new ones and trigger the redraw.
     */
    public void reFill(Collection<?> collection) {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        addAll(collection);
    }

    public void addAll(Collection<?> collection) {
        // A null collection is ignored without a redraw. mList can only be null after
        // setItemList(null).
        if (mList == null || collection == null) {
            return;
        }
        mList.addAll(collection);
        notifyDataSetChanged();
    }

    public DayMeetAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, so later addAll, removeItem or reset calls change that
     * same list object.
     */
    public void setItemList(List<MainPageData> items) {
        mList = items;
        notifyDataSetChanged();
    }

    public List<MainPageData> getItemList() {
        return mList;
    }

    /**
     * position must be in 0..size-1, or List.remove throws IndexOutOfBoundsException. Only the
     * removed row is animated out, and later rows shift up by one.
     */
    public void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Same value as getItemCount: 0 when the list is null.
     */
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public void reset() {
        mList.clear();
        notifyDataSetChanged();
    }


    @Override
    public DayMeetAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_day_meet, parent, false);
        return new DayMeetAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DayMeetAdapter.SimpleViewHolder holder,
                                 final int position) {
        // Unchecked cast from the raw list; see mList.
        final MainPageData mainPageData = (MainPageData) mList.get(position);
        // Holders are recycled between both row kinds, so each branch picks its animator child
        // explicitly.
        if (mainPageData.isNoData()) {
            holder.dayMeetAnimator.setDisplayedChild(1);
            holder.noDataLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.reTryLoadClick();
                    }
                }
            });
        } else {
            // Tags are collected in a fixed order: occupation, distance with a text prefix, type,
            // feature. Empty fields are skipped, so a row with all four empty gets an empty tag
            // cloud.
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(mainPageData.getOccupation())) {
                list.add(mainPageData.getOccupation());
            }
            if (!TextUtils.isEmpty(mainPageData.getDistance())) {
                list.add("距离" + mainPageData.getDistance());
            }
            if (!TextUtils.isEmpty(mainPageData.getType())) {
                list.add(mainPageData.getType());
            }
            if (!TextUtils.isEmpty(mainPageData.getFeature())) {
                list.add(mainPageData.getFeature());
            }
            holder.dayMeetAnimator.setDisplayedChild(0);
            holder.girlsCoverIv.setImageUri(R.drawable.img_empty, mainPageData.getUser_img());
            holder.nickNameTv.setText(mainPageData.getNick_name());
            // The age text is cleared when age is empty, so a recycled holder does not keep the
            // previous user's age.
            if (!TextUtils.isEmpty(mainPageData.getAge())) {
                holder.ageTv.setText(mainPageData.getAge() + "岁");
            } else {
                holder.ageTv.setText("");
            }
            holder.girlsTagView.setTags(list);
        }
        // The row's position is read at the tap, so a row moved by a removal without a rebind
        // opens its own user; a row on its way out has none. No-data rows ignore it and react only
        // through the retry panel.
        holder.dayMeetAnimator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !mainPageData.isNoData() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onGoUserPageClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Optional. Both click paths check it for null before use.
     */
    private OnUserPageClickListener listener;

    public void setOnUserPageClickListener(OnUserPageClickListener listener) {
        this.listener = listener;
    }

    public interface OnUserPageClickListener {
        void reTryLoadClick();

        void onGoUserPageClick(int position);
    }


    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated layout so binding does no findViewById calls.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private final ViewAnimator dayMeetAnimator;
        private final TextView nickNameTv;
        private final TextView ageTv;
        private final RemoteImageView girlsCoverIv;
        private final TagCloudView girlsTagView;
        private final LinearLayout noDataLay;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            dayMeetAnimator = (ViewAnimator) itemView.findViewById(R.id.item_meet_animator);
            nickNameTv = (TextView) itemView.findViewById(R.id.nick_name_tv);
            ageTv = (TextView) itemView.findViewById(R.id.age_tv);
            girlsCoverIv = (RemoteImageView) itemView.findViewById(R.id.girls_cover_iv);
            girlsTagView = (TagCloudView) itemView.findViewById(R.id.girls_tag_view);
            noDataLay = (LinearLayout) itemView.findViewById(R.id.no_data_lay);
            // The cover is cropped to a width/height ratio of w520 over h500 with corner radius
            // w20. Float division keeps the fraction: for sizes of 520 and 500 px the ratio is
            // 1.04, where integer division would give 1.
            girlsCoverIv.setBitmapTransformation(new CenterClipRoundImageProcessor(DateApplication.getInstance().getBaseContext(),
                    ViewUtils.getDimenPx(R.dimen.w20),
                    Float.valueOf(ViewUtils.getDimenPx(R.dimen.w520)) / Float.valueOf(ViewUtils.getDimenPx(R.dimen.h500)),
                    true));
        }
    }
}
