/*
 * Shows VipItem choices as radio buttons in a four-column GridLayout that sits inside a
 * RadioGroup, both inflated from R.layout.flowers_grid. init wires the group's change listener and
 * loads Utils' default items. setVipItems rebuilds the buttons, gives each the id offset + index
 * and records a vip-number-to-id entry in vipMap. checkVipCount uses that map to check a button by
 * month count, and onCheckedChanged passes the checked button's VipItem to OnVipCheckedListener.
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
import com.lanravio.sevenlover.api.entity.VipItem;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;

import java.util.List;

/**
 * 通用的grid选择布局
 */
public class VipGridLayout extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    //放置选择按钮的网格
    private GridLayout chooseGrid;
    //包含按钮的radioGroup
    private RadioGroup chooseGroup;
    //选中的listener
    private OnVipCheckedListener onVipCheckedListener;
    //id偏移量，防止id与常用id冲突
    private int offset = 100000;
    //vip月份与id的map
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> vipMap = new SparseArray<>();

    public VipGridLayout(Context context) {
        super(context);
        //初始化
        init();
    }

    public VipGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OnVipCheckedListener getOnVipCheckedListener() {
        return onVipCheckedListener;
    }

    public void setOnVipCheckedListener(OnVipCheckedListener onVipCheckedListener) {
        this.onVipCheckedListener = onVipCheckedListener;
    }

    /**
     * The views must be found before items are added, and the column count is set before
     * setDefaultVipItems fills the grid.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.flowers_grid, this);
        chooseGrid = (GridLayout) findViewById(R.id.choose_grid);
        chooseGroup = (RadioGroup) findViewById(R.id.choose_group);
        chooseGroup.setOnCheckedChangeListener(this);
        chooseGrid.setColumnCount(4); //设置四列显示
        setDefaultVipItems();
    }

    /**
     * 设置默认vip时间
     */
    private void setDefaultVipItems() {
        List<VipItem> vipItems = Utils.getDefaultVipItems();
        setVipItems(vipItems);
    }

    /**
     * 设置vip项目
     *
     * @param vipItems 选择项
     */
    public void setVipItems(List<VipItem> vipItems) {
        // Clears the old buttons; the grid itself is reused.
        chooseGrid.removeAllViews();
        //得到chooseGrid的布局参数
        ViewGroup.LayoutParams gridParams = chooseGrid.getLayoutParams();
        chooseGroup.removeAllViews();
        // Cleared with the buttons so checkVipCount can't find ids of removed buttons.
        vipMap.clear();
        for (int i = 0; i < vipItems.size(); i++) {
            VipItem item = vipItems.get(i);
            RadioButton vipButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_vip_count, null);
            //设置控件的id
            vipButton.setId(offset + i);
            // If two items share a vip number, the later one's id replaces the earlier one in the
            // map.
            vipMap.put(item.getVip_number(), offset + i);
            vipButton.setText(vipItems.get(i).getVip_number() + "个月");
            // The item is stored on the button so onCheckedChanged can read it back.
            vipButton.setTag(item);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewUtils.getDimenPx(R.dimen.w120),
                    ViewUtils.getDimenPx(R.dimen.h60))
            );

            int leftMargin = ViewUtils.getDimenPx(R.dimen.w29);
            // Every column but the first gets a left margin; the 4 here must match the column
            // count set in init.
            if (i % 4 != 0) {
                params.setMargins(leftMargin, 0, 0, 0);
            }
            chooseGrid.addView(vipButton, params);
        }
        // The grid goes back in at index 0 of the group.
        chooseGroup.addView(chooseGrid, 0, gridParams);
    }

    /**
     * 选中部分vip项目
     *
     * @param vipCount vip选择数量
     */
    public void checkVipCount(int vipCount) {
        // An unknown count maps to null, and nothing is checked.
        Integer id = vipMap.get(vipCount);
        if (id != null) {
            chooseGroup.check(id);
            RadioButton button = (RadioButton) chooseGroup.findViewById(id);
            button.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks the id up from this layout, which contains the group and its buttons.
        RadioButton btn = (RadioButton) findViewById(checkedId);
        if (btn != null && onVipCheckedListener != null) {
            onVipCheckedListener.onVipChecked((VipItem) btn.getTag());
        }
    }

    public interface OnVipCheckedListener {
        void onVipChecked(VipItem vipItem);
    }

}
