/*
 * Builds the emoticon grid and routes its gestures to the host's CallBack. init discards any
 * earlier content, so it can be called again, and installs click, long-click and touch listeners
 * on a new GridView. popupInfo is the state those listeners share: the long-click listener sets it
 * when a popup opens, and the touch listener clears it when the gesture ends. destory clears the
 * callback, after which every listener returns without acting.
 */
package com.lanravio.sevenlover.emoticview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravio.sevenlover.R;

/**
 * The emoticon panel of the chat screen (root of layout emoticon_aio_panel). init() fills it with
 * a grid of the emoticons followed by a delete key. A tap sends an emoticon (or deletes); a long
 * press offers the emoticon to CallBack.onLongClick and, when not taken, asks the host to show it
 * in a popup until the finger is lifted.
 */
public class EmoticonMainPanel extends LinearLayout {

    /**
     * Five columns with eight emoticons plus the delete key give nine cells in two rows, with the
     * delete key fourth in the second row.
     */
    private static final int COLUMNS = 5;

    private CallBack callBack;
    private EmoticonInfo popupInfo;

    public EmoticonMainPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * curType is the chat session type (SessionInfo.curType); the panel is the same for every type.
     */
    public void init(int curType, Context context) {
        removeAllViews();
        setOrientation(VERTICAL);
        // Sizes are in dp scaled by density; at density 2 the padding and row gap are 24 px and
        // each cell is 80 px tall.
        final float density = context.getResources().getDisplayMetrics().density;
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        int padding = (int) (12 * density);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding);
        grid.setAdapter(new EmoticonAdapter(context, (int) (40 * density)));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack == null) {
                    return;
                }
                // Positions below EMOTICONS.length are emoticons; the one extra position the
                // adapter adds is the delete key.
                if (position < EmoticonInfo.EMOTICONS.length) {
                    callBack.send(EmoticonInfo.EMOTICONS[position]);
                } else {
                    callBack.delete();
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete key has no long press; returning false leaves the event to the grid's
                // normal handling.
                if (callBack == null || position >= EmoticonInfo.EMOTICONS.length) {
                    return false;
                }
                EmoticonInfo info = EmoticonInfo.EMOTICONS[position];
                // When the host takes the long press itself nothing else happens. Otherwise the
                // popup switches from the previous emoticon (null on the first press) to this one,
                // e.g. onShowPopup(null, EMOTICONS[2], its picture) for the third cell.
                if (!callBack.onLongClick(info)) {
                    callBack.onShowPopup(popupInfo, info, info.getDrawable(getContext()));
                    popupInfo = info;
                }
                return true;
            }
        });
        grid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Lifting the finger or a cancelled gesture closes the popup opened by the long
                // press. popupInfo then goes back to null, so the next long press reports no old
                // emoticon.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && popupInfo != null) {
                    if (callBack != null) {
                        callBack.onHidePopup(popupInfo);
                    }
                    popupInfo = null;
                }
                // Returning false lets the grid still see every touch, so taps, long presses and
                // scrolling keep working.
                return false;
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Drops the host's callback and the grid when the chat screen goes away.
     */
    public void destory() {
        callBack = null;
        popupInfo = null;
        removeAllViews();
    }

    private static class EmoticonAdapter extends BaseAdapter {

        private final Context context;
        private final int cellSize;

        EmoticonAdapter(Context context, int cellSize) {
            this.context = context;
            this.cellSize = cellSize;
        }

        @Override
        public int getCount() {
            // One cell more than the emoticon set, for the delete key.
            return EmoticonInfo.EMOTICONS.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < EmoticonInfo.EMOTICONS.length ? EmoticonInfo.EMOTICONS[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are always ImageViews made below, so a recycled view can be cast and only its
            // picture replaced.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, cellSize));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            Drawable drawable = position < EmoticonInfo.EMOTICONS.length
                    ? EmoticonInfo.EMOTICONS[position].getDrawable(context)
                    : context.getResources().getDrawable(R.drawable.emo_delete);
            view.setImageDrawable(drawable);
            return view;
        }
    }

    public interface CallBack {
        void send(EmoticonInfo info);

        void delete();

        boolean onLongClick(EmoticonInfo info);

        void onShowPopup(EmoticonInfo oldInfo, EmoticonInfo newInfo, Drawable drawable);

        void onHidePopup(EmoticonInfo info);
    }
}
