/*
 * Fills one visitor row per list position, reusing a recycled row when one is passed in. Each call
 * looks up the row's views, copies the visitor's nickname, round avatar, area, job, gender icon
 * and age into them, and rewires the row's ripple so a finished ripple reports a click to the
 * adapter's listener.
 */
package com.lanravio.sevenlover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.entity.Vistor;
import com.lanravio.sevenlover.utils.Utils;

public class VistorListAdapter extends ListAdapter<Vistor> {
    public VistorListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_list, null);
        }
        // The row root must be a LinearRippleView. Its listener is replaced on every bind so that
        // a recycled row reports the position it shows now, not the one it was first built for.
        final LinearRippleView root = (LinearRippleView) convertView;
        root.setOnRippleCompleteListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(View v) {
                if (listener != null) {
                    // Runs only after the ripple animation ends and only when a listener is set.
                    // The position is passed as both position and id, and parent must be an
                    // AdapterView for the cast to hold.
                    listener.onItemClick((AdapterView<?>) parent, root, position, position);
                }
            }
        });
        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        RemoteImageView avatar = (RemoteImageView) convertView.findViewById(R.id.avatar);
        avatar.setBitmapTransformation(new RoundImageProcessor(mContext));
        TextView area = (TextView) convertView.findViewById(R.id.area);
        TextView job = (TextView) convertView.findViewById(R.id.job);
        TextView age = (TextView) convertView.findViewById(R.id.age);
        ImageView gender = (ImageView) convertView.findViewById(R.id.gender);
        Vistor vistor = mList.get(position);
        nickname.setText(vistor.getNick_name());
        avatar.setImageUri(R.mipmap.icon_avatar, vistor.getUser_img());
        job.setText(vistor.getOccupation());
        area.setText(vistor.getArea());
        // A gender of 0 shows the female icon; any other value, such as 1, shows the male icon.
        if(vistor.getGender() == 0){
            gender.setImageResource(R.mipmap.icon_female_sel);
        }else {
            gender.setImageResource(R.mipmap.icon_male_sel);

        }
        // The getYear() of what caculateAge returns for the visitor's age field is shown with the
        // 岁 suffix appended.
        age.setText(Utils.caculateAge(vistor.getAge()).getYear()+"岁");
         return convertView;
    }

}
