/*
 * Renders IntegralItem task rows with an icon, title, description, optional condition line and
 * coin reward. Each row's root is a ripple view. A tap is reported after the ripple completes,
 * through the item-click listener inherited from ListAdapter, with the row position given as both
 * position and id.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.IntegralItem;

public class TaskListAdapter extends ListAdapter<IntegralItem> {

    public TaskListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null){
            convertView = inflatView(R.layout.item_task_list);
        }
        // The root of the inflated layout must be a LinearRippleView, or this cast throws
        // ClassCastException.
        final LinearRippleView rippleView = (LinearRippleView) convertView;
        // The callback is replaced on every bind so it captures the current position of a recycled
        // row. parent must be an AdapterView for the cast inside to succeed.
        rippleView.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View view) {
                if (listener != null) {
                    listener.onItemClick((AdapterView<?>) parent, rippleView, position, position);
                }
            }
        });
        // These views are looked up with findViewById on every bind, not through the ViewHolder
        // cache the other adapters use.
        RemoteImageView icon = (RemoteImageView)convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView desp = (TextView) convertView.findViewById(R.id.desp);
        TextView condition = (TextView) convertView.findViewById(R.id.condition);
        TextView earning = (TextView) convertView.findViewById(R.id.earning);

        IntegralItem item = mList.get(position);
        title.setText(item.getObject_name());
        desp.setText(item.getRemarks());
        // The condition line is hidden when empty, so a recycled row does not keep a previous
        // task's condition.
        if (!TextUtils.isEmpty(item.getConditions())) {
            condition.setVisibility(View.VISIBLE);
            condition.setText(item.getConditions());
        } else {
            condition.setVisibility(View.GONE);
        }

        earning.setText(item.getCoin_number());

        // The placeholder drawable is shown until the remote icon loads.
        icon.setImageUri(R.drawable.c1c1c1,item.getObject_icon());
        return convertView;
    }
}
