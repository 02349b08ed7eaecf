/*
 * Lets the user pay to start a chat with another user, either with wallet coins or by first buying
 * coins through one of two third-party payment options. Setup sends a "date033" request whose
 * result sets the coin cost, the price text and whether the wallet option is enabled. When the
 * confirm button is pressed, the wallet path sends "date010" at once, while the third-party path
 * sends "date011", hands its result to PayTools, and sends "date010" only from the pay-success
 * callback. A successful "date010" stores the new coin balance, makes sure the other user exists
 * as a local contact, opens the chat and closes this screen.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.request.PayCoinRequest;
import com.lanravio.sevenlover.api.request.PayRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.MeetSheCoinsResult;
import com.lanravio.sevenlover.api.response.PayCoinResult;
import com.lanravio.sevenlover.api.response.PayResult;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.db.provider.Contact;
import com.lanravio.sevenlover.db.provider.ContactDbHelper;
import com.lanravio.sevenlover.pay.PayTools;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.MutilRadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class FindDateActivity extends NetworkActivity implements OnRippleCompleteListener, MutilRadioGroup.OnCheckedChangeListener {
	/**
	 * payType value for paying from the wallet; onCheckedChanged sets 0 and 1 for the two
	 * third-party options.
	 */
	private static final int COIN_WAY = 2;

	/** 我的头像 */
	private RemoteImageView dateFromIv;

	/** 我的昵称 */
	private TextView dateFromNickname;

	/** 对方头像 */
	private RemoteImageView dateToIv;

	/** 对方昵称 */
	private TextView dateToNickname;

	/** 价格 */
	private TextView priceTv;

	/** 做任务 */
	private TextView doTaskTv;

	/** 提交 */
	private RippleButton sureBtn;

	/** 微信 */
	private LinearRippleView wechatLayout;

	/** 支付宝 */
	private LinearRippleView zhifubaoLayout;

	/** 钱包 */
	private LinearRippleView walletLayout;

	/** 剩余金币 */
	private TextView leftCoinsTv;
	/**
	 * Shows the date tip, formatted with the coin count from the "date033" result.
	 */
	private TextView dateTipsTv;

	/**
	 * Shows either the remaining coin balance or an insufficient-balance message, chosen in
	 * refreshUI.
	 */
	private TextView coinTipsTv;

	/**
	 * The user being asked out, read from the "user_info" extra; initData dereferences it without
	 * a null check, so callers must start this screen through launch.
	 */
	private UserInfoResult userInfo;

	private MutilRadioGroup paymentTypeChooseGroup;

	/** 支付方法 */
	private int payType;

	/**
	 * Payment helper obtained in initData and released in onDestroy.
	 */
	private PayTools payTool;

	/**
	 * Coin cost from the "date033" result; it stays 0 until that response arrives, so a payment
	 * sent earlier carries 0.
	 */
	private int coinNum;

	/**
	 * Visible only when the balance is below the cost.
	 */
	private TextView coinNotEnoughTipsTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views, and initView must run before
		// initData, which writes to those views.
		setContentView(R.layout.activity_find_date);
		Intent data = getIntent();
		if (data != null) {
			userInfo = (UserInfoResult) data.getSerializableExtra("user_info");
		}
		setTitle(R.string.title_date);
		initView();
		initData();
	}

	private void initView() {
		dateFromIv = (RemoteImageView) findViewById(R.id.date_from_iv);
		dateFromNickname = (TextView) findViewById(R.id.date_from_nickname);
		dateToIv = (RemoteImageView) findViewById(R.id.date_to_iv);
		dateToNickname = (TextView) findViewById(R.id.date_to_nickname);
		priceTv = (TextView) findViewById(R.id.price_tv);
		doTaskTv = (TextView) findViewById(R.id.do_task_tv);
		sureBtn = (RippleButton) findViewById(R.id.sure_btn);
		dateTipsTv = (TextView) findViewById(R.id.date_tips_tv);
		coinNotEnoughTipsTv = (TextView) findViewById(R.id.coin_not_enough_tips_tv);
		paymentTypeChooseGroup = (MutilRadioGroup) findViewById(R.id.payment_type_choose_group);
		wechatLayout = (LinearRippleView) findViewById(R.id.wechat_layout);
		zhifubaoLayout = (LinearRippleView) findViewById(R.id.zhifubao_layout);
		walletLayout = (LinearRippleView) findViewById(R.id.wallet_layout);
		coinTipsTv = (TextView) findViewById(R.id.coins_tips_tv);
		// setFlags replaces every paint flag with underline alone, which clears anti-aliasing, so
		// the next line turns it back on.
		doTaskTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		doTaskTv.getPaint().setAntiAlias(true);// 抗锯齿
		// Clicks on these views go to onClick, which checks the matching radio button or opens the
		// task list.
		doTaskTv.setOnClickListener(this);
		sureBtn.setOnRippleCompleteListener(this);
		paymentTypeChooseGroup.setOnCheckedChangeListener(this);
		wechatLayout.setOnClickListener(this);
		zhifubaoLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);

	}

	private void initData() {
		// Asynchronous price lookup; its answer arrives in doStuffWithResult, which passes it to
		// refreshUI.
		Request request = new Request(RequestHeader.create("date033"), null);
		asynRequest(request);
		dateFromIv.setBitmapTransformation(new RoundImageProcessor(this));
		dateFromIv.setImageUri(R.mipmap.icon_avatar, User.get().getUser_img());
		dateFromNickname.setText(User.get().getNick_name());
		dateToIv.setBitmapTransformation(new RoundImageProcessor(this));
		dateToIv.setImageUri(R.mipmap.icon_avatar, userInfo.getUser_img());
		dateToNickname.setText(userInfo.getNick_name());
		payTool = PayTools.getInstance(this);
		payTool.setOnPayResultLinstener(new PayTools.OnPayResultLinstener() {
			@Override
			public void paySuccessfullResult(int type, String message) {
				// A completed third-party payment is followed by the coin payment, so both paths
				// end in the same "date010" request.
				payByCoins();
			}

			@Override
			public void faildPayResult(int type, String message) {
				ToastMaster.shortToast(message);
			}
		});
	}

	@Override
	public void onComplete(View v) {
		if (v.getId() == R.id.sure_btn) {
			// payType starts at 0, so the first third-party option is used when no radio button
			// has been chosen.
			if (payType == 0 || payType == 1) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("and_pay_type", payType == 0 ? "支付宝" : "微信");
				MobclickAgent.onEvent(this, "5", map);
				PayRequest requestBody = new PayRequest();
				// The coin amount to buy equals the cost of this date.
				requestBody.setCoin_number(String.valueOf(coinNum));
				requestBody.setThree_type(payType);
				Request request = new Request(RequestHeader.create("date011"), requestBody);
				asynRequest(request);
			} else {
				// Wallet path: spend coins right away.
				payByCoins();
			}
		}
	}

	/**
	 * Sends the "date010" coin payment, naming both users and the coin count taken from refreshUI.
	 */
	private void payByCoins() {
		PayCoinRequest requestBody = new PayCoinRequest();
		requestBody.setOther_id(userInfo.getUser_id());
		requestBody.setCoin_number(coinNum);
		requestBody.setNick_name(User.get().getNick_name());
		requestBody.setOther_nick_name(userInfo.getNick_name());
		Request request = new Request(RequestHeader.create("date010"), requestBody);
		asynRequest(request);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Responses are told apart by the request's method name.
		if ("date033".equals(request.getMethod())) {
			MeetSheCoinsResult resp = (MeetSheCoinsResult) result.getData();
			refreshUI(resp);
		} else if ("date011".equals(request.getMethod())) {
			PayResult resp = (PayResult) result.getData();
			// Picks the payment call from payType at response time, so changing the choice while
			// "date011" is pending changes which call is made.
			if (payType == 0) {
				payTool.payByZFB(resp.getPayInfo());
			} else {
				payTool.payByWx(resp);
			}
		} else if ("date010".equals(request.getMethod())) {
			ToastMaster.shortToast("支付成功!");
			DateApplication.getInstance().notifyChange("refresh_header", "refresh_header");
			PayCoinResult coinResult = (PayCoinResult) result.getData();
			// Keeps the locally stored coin balance in step with the server's value.
			User.get().storeCoinNumber(coinResult.getCoin_number());
			// Contacts are found by the jid built from the other user's id; a missing one is
			// converted from userInfo and saved before the chat opens.
			Contact contact = ContactDbHelper.DEFAULT_HELPER.query(Utils.complateUserJid(userInfo.getUser_id(), false));
			if (contact == null) {
				contact = Utils.convertTo(userInfo);
				ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact, true);
			}
			ChatActivity.launch(this, contact);
			// Closing this screen means Back from the chat does not return to the payment page.
			finish();
		}

	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors the server responded with are shown as a toast; other failures are left to
		// the superclass.
		if (error.isServerRespondedError()) {
			ToastMaster.shortToast(error.getCauseMessage());
		}

	}

	/**
	 * Applies the price lookup. For example, with a cost of 10 coins and a balance of 8, the check
	 * 8 < 10 disables the wallet option and shows the shortfall tip, while a balance of 10 or more
	 * enables it and shows the remaining coins.
	 */
	private void refreshUI(MeetSheCoinsResult resp) {
		coinNum = resp.getCase_coin();
		dateTipsTv.setText(String.format(getString(R.string.date_tips), resp.getCase_coin()));
		priceTv.setText(String.format(getString(R.string.rmb),
				Utils.floatMultiplyFloat(coinNum, resp.getCoin_price())));
		if (User.get().getCoin_number() < resp.getCase_coin()) {
			walletLayout.setEnabled(false);
			coinTipsTv.setText("金币余额不足");
			coinNotEnoughTipsTv.setVisibility(View.VISIBLE);
			coinNotEnoughTipsTv.setText(String.format(getString(R.string.coin_not_enough),
					Utils.floatMultiplyFloat(coinNum, resp.getCoin_price())));
		} else {
			walletLayout.setEnabled(true);
			coinTipsTv.setText("剩余金币" + User.get().getCoin_number());
			coinNotEnoughTipsTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.zhifubao_layout:
				// Tapping a row checks its radio button, and that fires onCheckedChanged, which
				// updates payType.
				paymentTypeChooseGroup.check(R.id.zhifubao_choice);
				break;
			case R.id.wechat_layout:
				paymentTypeChooseGroup.check(R.id.wechat_choice);
				break;
			case R.id.wallet_layout:
				paymentTypeChooseGroup.check(R.id.wallet_choice);
				break;
			case R.id.do_task_tv:
				MobclickAgent.onEvent(this, "7", "and_click_app");
				TaskListActivity.launch(this);
				break;
			default:
				break;
		}
	}

	/**
	 * Required entry point: it attaches the user the screen needs under the "user_info" key.
	 */
	public static void launch(Context context, UserInfoResult resp) {
		Intent intent = new Intent(context, FindDateActivity.class);
		intent.putExtra("user_info", resp);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// payTool is still null if the activity is destroyed before initData runs.
		if (payTool != null) {
			payTool.release();
		}
	}

	@Override
	public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
		// Any other id leaves payType unchanged.
		switch (checkedId) {
			case R.id.zhifubao_choice:
				payType = 0;
				break;
			case R.id.wechat_choice:
				payType = 1;
				break;
			case R.id.wallet_choice:
				payType = COIN_WAY;
				break;
		}
	}
}
