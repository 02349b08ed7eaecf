/*
 * Shows a user's contact and profile details read-only, taken from a UserInfoResult that launch()
 * passes as the "user_info" extra. onCreate reads the extra, initView binds the text views, and
 * initData fills them. That order matters because initData writes into the views.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.response.UserInfoResult;

public class MoreUserDataActivity extends ActionBarActivity {
	
	private TextView phoneNumberTv,qqTv,wxTv,typeTv,
	featureTv,heightTv,weightTv;
	
	private UserInfoResult userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_user_data);
		setTitle(R.string.title_more_data);
		Intent data = getIntent();
		if(data != null) {
			// Stays null when the extra is absent, in which case initData leaves every view with
			// its layout text.
			userInfo = (UserInfoResult) data.getSerializableExtra("user_info"); 
		}
		initView();
		initData();
	}
	
	private void initView() {
		phoneNumberTv = (TextView) findViewById(R.id.phone_number_tv);
		qqTv = (TextView) findViewById(R.id.qq_tv);
		wxTv = (TextView) findViewById(R.id.wx_tv);
		typeTv = (TextView) findViewById(R.id.type_tv);
		featureTv = (TextView) findViewById(R.id.feature_tv);
		heightTv = (TextView) findViewById(R.id.height_tv);
		weightTv = (TextView) findViewById(R.id.weight_tv);
	}
	
	private void initData() {
		if(userInfo != null) {
			phoneNumberTv.setText(userInfo.getPhone_number());
			qqTv.setText(userInfo.getQq_code());
			wxTv.setText(userInfo.getWx_code());
			typeTv.setText(userInfo.getType());
			featureTv.setText(userInfo.getFeature());
			// A height or weight of 0 counts as not set, so that view keeps its layout text;
			// otherwise a unit is appended, e.g. 170 shows as "170 cm".
			if(userInfo.getHeight() != 0) {
				heightTv.setText(userInfo.getHeight() + " cm");
			}
			if(userInfo.getWeight() != 0) {
				weightTv.setText(userInfo.getWeight() + " kg");
			}
			
		}
	}
	
	public static void launch(Context context,UserInfoResult user) {
        Intent intent = new Intent(context, MoreUserDataActivity.class);
        intent.putExtra("user_info", user);
        context.startActivity(intent);
    }
}
