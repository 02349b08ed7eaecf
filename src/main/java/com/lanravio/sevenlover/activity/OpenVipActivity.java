/*
 * Offers VIP purchase or renewal: VIP members see their expiry date and a renew label, and others
 * see an open label. Tapping the button sends visitors to login and everyone else to
 * BuyVipActivity for a result. A RESULT_OK reply with the same request code closes this screen.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class OpenVipActivity extends NetworkActivity implements OnRippleCompleteListener {
	private RippleButton openVip;
	private TextView desp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_vip);
		setTitle("开通VIP");
		desp = (TextView) findViewById(R.id.desp);
		openVip = (RippleButton) findViewById(R.id.open_vip);
		openVip.setOnRippleCompleteListener(this);
		// The text is chosen once in onCreate from the User singleton; it is not refreshed if VIP
		// status changes while this screen is open.
		if(User.get().isVip()) {
			desp.setText("您的到期时间为："+ DateUtil.getTimeEndWithDayFormat(User.get().getEnd_time()));
			openVip.setText("立即续费");
		} else {
			openVip.setText("立即开通VIP");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x30 must match the code passed to BuyVipActivity.launchForResult in onComplete.
		if(requestCode == 0x30 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	public static void launch(Context context) {
		Intent intent = new Intent(context,OpenVipActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onComplete(View v) {
		if(User.get().isVisitor()) {
			LoginActivity.launch(this, false);
		} else {
		  	Map<String,String> map = new HashMap<String,String>();
			map.put("and_buy_vip", "vip");
			MobclickAgent.onEvent(OpenVipActivity.this, "3_4",map);
			BuyVipActivity.launchForResult(this,0x30);
		}
	}
}
