/*
 * A vertical list of coin price rows, built from GoldCoinPrice entries, with the default items
 * loaded at construction. Each row shows the coin count and the price text from Utils. A click on
 * a row reports that row's entry to OnCoinItemClickedListener. Rows are separated by
 * one-pixel-style dividers.
 */
package com.lanravio.sevenlover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.GoldCoinPrice;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;

import java.util.List;

public class CoinListLayout extends LinearLayout {
    private static final int OFFSET = 100000;

    private OnCoinItemClickedListener onCoinItemClickedListener;

    public CoinListLayout(Context context) {
        super(context);
        init();
    }

    public CoinListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoinListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CoinListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The listener is read at click time, so it can be set before or after setCoins.
     */
    public void setOnCoinItemClickedListener(OnCoinItemClickedListener onCoinItemClickedListener) {
        this.onCoinItemClickedListener = onCoinItemClickedListener;
    }

    /**
     * Every constructor calls this, so the defaults are shown until setCoins replaces them;
     * calling it again restores them.
     */
    public void init() {
        setOrientation(VERTICAL);
        setCoins(Utils.getDefaultCoinItems());
    }

    public void setCoins(List<GoldCoinPrice> items) {
        // Clears the old rows and dividers first, so each call replaces the whole list; an empty
        // list leaves the layout empty.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Captured per row so each click handler reports its own entry.
            final GoldCoinPrice item = items.get(i);
            // Inflated with no parent, so the height is given by the explicit params at addView.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_coins_price_list, null);
            LinearRippleView coinsLayout = (LinearRippleView)v.findViewById(R.id.coins_lay);
            coinsLayout.setOnRippleCompleteListener(new OnRippleCompleteListener() {
                @Override
                public void onComplete(View v) {
                    if (onCoinItemClickedListener != null) {
                        onCoinItemClickedListener.onCoinItemClicked(item);
                    }
                }
            });
            TextView coinCount = (TextView) v.findViewById(R.id.coins_count);
            TextView coinsCharge = (TextView)v.findViewById(R.id.coins_charge);
            coinCount.setText(String.valueOf(items.get(i).getCoin_number()));
            coinsCharge.setText(Utils.ifShowDecimalPointYuan(items.get(i).getPrice()));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getDimenPx(R.dimen.h88));
            addView(v, params);
            // Dividers go only between rows: three items give five children.
            if (i != items.size() - 1) {
                View divider = LayoutInflater.from(getContext()).inflate(R.layout.item_divider, null);
                LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getDimenPx(R.dimen.h1));
                addView(divider, dividerParams);
            }
        }
    }

    public interface OnCoinItemClickedListener {
        void onCoinItemClicked(GoldCoinPrice coin);
    }

}
