/*
 * Renders TransactionDetail rows in a list, each showing its remark and a signed coin amount whose
 * sign and colour depend on the transaction type.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.TransactionDetail;

public class DealAdapter extends ListAdapter<TransactionDetail> {

    public DealAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionDetail item = mList.get(position);
        // A recycled row is reused as is, and both text views are rewritten below.
        if (convertView == null) {
            convertView = inflatView(R.layout.item_deal);
        }

        TextView descriptionTv = ViewHolder.get(convertView, R.id.description_tv);
        TextView coinCountTv = ViewHolder.get(convertView, R.id.coin_count_tv);

        descriptionTv.setText(item.getRemark());
        // Type 0 is shown as a deduction in hint colour with a minus sign. Any other type is shown
        // as a credit in orange with a plus sign. For example, money 5 with type 0 shows "-5"
        // followed by the unit suffix.
        if (item.getT_type() == 0) {
            coinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_hint));
            coinCountTv.setText("-" + item.getMoney() + "枚");
        } else {
            coinCountTv.setTextColor(mContext.getResources().getColor(R.color.text_orange));
            coinCountTv.setText("+" + item.getMoney() + "枚");
        }

        return convertView;
    }

}
