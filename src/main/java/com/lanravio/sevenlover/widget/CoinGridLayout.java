/*
 * A single-choice picker of coin amounts from the flowers_grid layout. A four-column GridLayout of
 * radio buttons sits inside a RadioGroup. The default items from Utils load at construction;
 * setCoinItems rebuilds the buttons, giving each the id offset plus its index and recording the
 * coin number for that id. A checked change hands the button's tagged GoldCoinPrice to
 * OnCoinCheckedListener. checkVipCount selects a button by coin number through the same map.
 */
package com.lanravio.sevenlover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;

import java.util.List;

public class CoinGridLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup chooseGroup;
    private GridLayout chooseGrid;
    /**
     * Button ids are offset + index, and coinIdMap maps each coin number to that id.
     */
    private int offset = 100000;
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> coinIdMap = new SparseArray<Integer>();
    private OnCoinCheckedListener onCoinCheckedListener;

    public CoinGridLayout(Context context) {
        super(context);
        init();
    }

    public CoinGridLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public OnCoinCheckedListener getOnCoinCheckedListener() {
        return onCoinCheckedListener;
    }

    public void setOnCoinCheckedListener(OnCoinCheckedListener onCoinCheckedListener) {
        this.onCoinCheckedListener = onCoinCheckedListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.flowers_grid, this);
        chooseGrid = (GridLayout) findViewById(R.id.choose_grid);
        chooseGroup = (RadioGroup) findViewById(R.id.choose_group);
        // The listener is set before the default items are built, so every later check goes
        // through onCheckedChanged.
        chooseGroup.setOnCheckedChangeListener(this);
        // Four columns, matching the i % 4 margin rule in setCoinItems.
        chooseGrid.setColumnCount(4);
        setDefaultCoinItems();
    }

    private void setDefaultCoinItems() {
        List<GoldCoinPrice> coinItems = Utils.getDefaultCoinItems();
        setCoinItems(coinItems);
    }

    public void setCoinItems(List<GoldCoinPrice> coinItems) {
        chooseGrid.removeAllViews();
        // Captured before the group is cleared, so the grid can be put back at index 0 with the
        // same params.
        ViewGroup.LayoutParams gridParams = chooseGrid.getLayoutParams();
        // This also detaches chooseGrid, which is re-added once filled.
        chooseGroup.removeAllViews();
        coinIdMap.clear();
        for (int i = 0; i < coinItems.size(); i++) {
            GoldCoinPrice item = coinItems.get(i);
            RadioButton coinButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_vip_count, null);
            coinButton.setId(offset + i);
            // Duplicate coin numbers overwrite each other, so the later index wins. For example,
            // the third item maps to 100002.
            coinIdMap.put(item.getCoin_number(), offset + i);
            coinButton.setText(String.valueOf(coinItems.get(i).getCoin_number()));
            // The tag carries the whole price entry back to onCheckedChanged.
            coinButton.setTag(item);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(ViewUtils.getDimenPx(R.dimen.w120), ViewUtils.getDimenPx(R.dimen.h60)));
            int leftMargin = ViewUtils.getDimenPx(R.dimen.w29);
            // the first item of each row gets no left margin
            if (i % 4 != 0) {
                // Items 0, 4, 8 and so on start a row; the others get the w29 gap.
                params.setMargins(leftMargin, 0, 0, 0);
            }
            chooseGrid.addView(coinButton, params);
        }
        chooseGroup.addView(chooseGrid, 0, gridParams);
    }

    public void checkVipCount(int coinCount) {
        // An amount that is not in the current items leaves the selection unchanged.
        Integer id = coinIdMap.get(coinCount);
        if (id != null) {
            chooseGroup.check(id);
            RadioButton button = (RadioButton) chooseGroup.findViewById(id);
            button.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is the offset id given in setCoinItems; the tagged GoldCoinPrice goes to
        // the listener only if the view is found and a listener is set.
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn != null && onCoinCheckedListener != null) {
            onCoinCheckedListener.onCoinChecked((GoldCoinPrice) btn.getTag());
        }
    }

    public interface OnCoinCheckedListener {
        void onCoinChecked(GoldCoinPrice coin);
    }
}
