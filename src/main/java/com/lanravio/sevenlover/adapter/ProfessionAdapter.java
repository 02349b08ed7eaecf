/*
 * Lists Profession entries as ripple buttons labelled with each entry's remark. A tap is reported
 * only after the ripple animation completes, through the item-click listener inherited from
 * ListAdapter, with the same arguments an AdapterView item click would carry.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.Profession;

public class ProfessionAdapter extends ListAdapter<Profession> {

    public ProfessionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Profession item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_profession);
        }
        // A final alias of the row view so the anonymous ripple callback can pass it on.
        final View finalView = convertView;
        RippleButton professionNameBtn = ViewHolder.get(convertView, R.id.profession_tv);
        professionNameBtn.setText(item.getRemark());
        professionNameBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View view) {
                if (listener != null) {
                    // parent is cast to AdapterView, so this adapter must be attached to one or
                    // the cast throws. The position is also passed as the item id.
                    listener.onItemClick((AdapterView<?>) parent, finalView, position, position);
                }
            }
        });
        return convertView;
    }
}
