/*
 * Handles phone-and-password login, then sends the user to the right next screen. A validated tap
 * on the login button sends a UserLoginRequest tagged "date002" with the MD5 of the password.
 * doStuffWithResult stores the returned user info, attempts an XMPP login and then calls
 * onLoginFinish; onRequestFailed shows the error. Any existing XMPP session is logged out when the
 * screen is created. The launch_home extra controls both the finish_all_action broadcast at start
 * and whether MainActivity is opened after login.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UserLoginRequest;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.jivesoftware.smack.packet.Packet;

public class LoginActivity extends NetworkActivity implements TextWatcher,
		OnRippleCompleteListener {

	private EditText phoneNumberEt;
	private EditText passwordEt;
	private RippleButton loginBtn, findPasswordBtn, registeBtn;
	/**
	 * Read once from the launch_home extra in onCreate, and used again in onLoginFinish and
	 * onActivityResult.
	 */
	private boolean launchHome;
	private LoadingDialog loginLoadingDialog;
	/**
	 * Request code for the registration screen, checked in onActivityResult.
	 */
	private static final int GO_REG = 0x00000012;
	private static final int PHONE_REGISTER = 0x00000100;

	/**
	 * Created only once and then reused; outside touches cannot cancel it, so it stays up until a
	 * success or failure path dismisses it.
	 */
	private void initLoadingDailog() {
		if (loginLoadingDialog == null) {
			loginLoadingDialog = new LoadingDialog(this);
			loginLoadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	private void dismissLoadingView() {
		if (null != loginLoadingDialog && loginLoadingDialog.isShowing())
			loginLoadingDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.title_login_register);
		launchHome = getIntent().getBooleanExtra("launch_home", false);
		// This broadcast carries a null extra, unlike the CLOSE_GUIDE broadcasts sent after a
		// successful login.
		if (launchHome) {
			DateApplication.getInstance().notifyChange(
					"com.lanravio.framework.finish_all_action", null);
		}
		initView();
		initData();
		// Drops the previous session before the new credentials are used; nothing happens if the
		// application has no XMPP client.
		loginOutXmpp() ;
	}

	private void initView() {
		phoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		loginBtn = (RippleButton) findViewById(R.id.login_btn);
		findPasswordBtn = (RippleButton) findViewById(R.id.find_password_btn);
		registeBtn = (RippleButton) findViewById(R.id.register_btn);
		phoneNumberEt.addTextChangedListener(this);
		passwordEt.addTextChangedListener(this);
		loginBtn.setOnRippleCompleteListener(this);
		findPasswordBtn.setOnRippleCompleteListener(this);
		registeBtn.setOnRippleCompleteListener(this);
		initLoadingDailog();
	}

	private void initData() {
		// Prefills the stored phone number and moves focus to the password field, since only the
		// password still needs typing.
		if(!TextUtils.isEmpty(User.get().getPhoneNumber())) {
			phoneNumberEt.setText(User.get().getPhoneNumber());
			passwordEt.requestFocus();
		}
	}

	private void loginOutXmpp() {
		XmppClient xmppClient = DateApplication.getInstance().getXmppClient();
		if (xmppClient != null) {
			xmppClient.loginOut();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for edits in either field, so the button is enabled only while both fields are
		// non-empty.
		if (Utils.hasEmpty(phoneNumberEt, passwordEt)) {
			loginBtn.setEnabled(false);
		} else {
			loginBtn.setEnabled(true);
		}
	}

	@Override
	public void onComplete(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			if (ViewUtils.isFastDoubleClick())
				return;
			if (phoneNumberEt.getText().length() != 11)
				ToastMaster.shortToast("请输入11位手机号码");
			if (validateName(phoneNumberEt.getText().toString())
					&& validatePassword(passwordEt.getText().toString())) {
				loginLoadingDialog.show();
				UserLoginRequest req = new UserLoginRequest();
				req.setLogin_type(User.LOGINTYPE_PHONE);
				req.setLogin_num(phoneNumberEt.getText().toString());
				// Only the MD5 hash of the password is placed in the request.
				req.setPassword(Utils.md5(passwordEt.getText().toString()));
				// "date002" is the method tag that doStuffWithResult and onRequestFailed compare
				// against, so all three must change together.
				Request request = new Request(new RequestHeader(
						"date002"), req);
				asynRequest(false, request);
			}
			break;
		case R.id.find_password_btn:
			FindPasswordActivity.launch(this);
			break;
		case R.id.register_btn:
			RegisterActivity.launchForResult(this, GO_REG);
			break;
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request,
			ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Other requests finished by the base class are ignored here; for this one, the data is
		// cast to UserInfoResult.
		if ("date002".equals(request.getMethod())) {
			UserInfoResult response = (UserInfoResult) result
					.getData();
			User.get().storeFromUserInfo(response);
			//login Xmpp
			XmppClient xmppClient = DateApplication.getInstance().getXmppClient();
			// XMPP success and failure both lead to onLoginFinish, so a chat login problem never
			// blocks the app login; every branch dismisses the loading dialog first.
			if(null != xmppClient && User.get().getId() != null) {
				xmppClient.login(User.get().getId(), "<XMPP_PASSWORD>", new XmppClient.XmppTaskHandler<Packet>() {
					@Override
					public void onTaskSuccessed(Packet packet) {
						dismissLoadingView();
			            onLoginFinish();
					}
					@Override
					public void onTaskFailed(Exception e) {
						dismissLoadingView();
			            onLoginFinish();
					}
				});
			} else {
				//获取Xmpp客户端工具类失败;
				 dismissLoadingView();
				 onLoginFinish();
			}
            // Sent right after the XMPP login starts, so it can arrive before either XMPP callback
            // has run.
            DateApplication.getInstance().notifyChange("refresh_header",
					"refresh_header");
		}
	}
	
	public void onLoginFinish() { 
		// An updated user goes to MainActivity only when launchHome is set, and otherwise just
		// returns to the caller; a user who is not updated always goes to ChooseGenderActivity.
		if(User.get().isUpdate()){		//如果是更新过的用户
			if(launchHome){
				User.get().markAppFirstStarted();
				MainActivity.launch(this);		//go home.
			}
		} else {	//如果是第一次注册的用户。
			ChooseGenderActivity.launch(this, launchHome);
		}
		finish();
		// CLOSE_GUIDE is the extra that GuideActivity.onNotifyClosed finishes on.
		notifyChange("com.lanravio.framework.finish_all_action",Constants.ActivityExtra.CLOSE_GUIDE);
	}

	@Override
	public void onRequestFailed(ApiRequest request,
			HttpError error) {
		super.onRequestFailed(request, error);
		// Only this login request is handled: the dialog is dismissed so the user can retry, and
		// the server's cause message is shown.
		if ("date002".equals(request.getMethod())) {
			dismissLoadingView();
			ToastMaster.popToast(this, error.getCauseMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// A successful registration takes the same route as a new user's login: gender choice,
			// then the CLOSE_GUIDE broadcast.
			if (requestCode == GO_REG) {
				finish();
				ChooseGenderActivity.launch(this, launchHome);
				notifyChange("com.lanravio.framework.finish_all_action",Constants.ActivityExtra.CLOSE_GUIDE);
			}
		}
	}

	/**
	 * Checks in order: an empty or null number gives one message, then a wrong format from
	 * Utils.isPhoneNum gives another; the first failure returns false.
	 */
	private boolean validateName(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			ToastMaster.longToast(R.string.enter_phone_num);
			return false;
		}
		if (!Utils.isPhoneNum(phoneNumber)) {
			ToastMaster.longToast(R.string.enter_right_phone_num);
			return false;
		}
		return true;
	}

	/**
	 * The password rule itself lives in Utils.validatePassword; this method only adds the length
	 * message on failure.
	 */
	protected boolean validatePassword(String password) {
		boolean returnVal;
		if (!Utils.validatePassword(password)) {
			ToastMaster.longToast(R.string.incorrect_passowrd_length);
			returnVal = false;
		} else {
			returnVal = true;
		}
		return returnVal;
	}

	public static void launch(Context context, boolean launchHome) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("launch_home", launchHome);
		context.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard for both fields so it does not stay open over the next screen.
		ViewUtils.hideSoftInputFromWindow(this, phoneNumberEt);
	    ViewUtils.hideSoftInputFromWindow(this, passwordEt);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
