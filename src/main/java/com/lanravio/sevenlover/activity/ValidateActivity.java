/*
 * A base screen for phone-number forms. It checks the phone number, password and code fields, and
 * it requests an SMS verification code when the subclass's RippleButton finishes its ripple. A
 * successful "date003" request disables the button and runs a one-second countdown label on the
 * main-thread handler. It also stores a static timestamp that all instances share, so a new
 * request is refused until more than 60 seconds have passed. Subclasses supply the button id, the
 * phone number and the code type.
 */
package com.lanravio.sevenlover.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.VerificationCodeRequest;
import com.lanravio.sevenlover.utils.Utils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public abstract class ValidateActivity extends NetworkActivity implements
		OnRippleCompleteListener {
	/**
	 * Looked up once, on the first onStart, not in onCreate. The subclass must therefore have set
	 * a layout with a RippleButton under getValidateCodeButtonId() by then.
	 */
	private RippleButton validateCodeButton;

	private static final int VALIDATE_CODE_LENGTH = 4;

	@Override
	protected void onStart() {
		super.onStart();
		if (validateCodeButton == null) {
			validateCodeButton = (RippleButton) findViewById(getValidateCodeButtonId());
			validateCodeButton.setOnRippleCompleteListener(this);
		}
	}

	@Override
	public void onComplete(View v) {
		if (v.getId() == getValidateCodeButton().getId()) {
			getValidateCode();
		}
	}

	private Button getValidateCodeButton() {
		return validateCodeButton;
	}

	protected boolean validateName(final String telNum) {
		boolean result = true;
		// An invalid number shows a long toast, so callers only branch on the boolean.
		if (!Utils.isPhoneNum(telNum)) {
			result = false;
			ToastMaster.longToast(R.string.enter_right_phone_num);
		}
		return result;
	}

	protected boolean validatePassword(final String passwordString) {
		boolean result = true;
		if (!Utils.validatePassword(passwordString)) {
			ToastMaster.longToast(R.string.incorrect_passowrd_length);
			result = false;
		}
		return result;
	}
	

	/**
	 * Checks only the length, so any four-character string passes; a null code throws.
	 */
	protected boolean validateCode(final String code) {
		return code.length() == VALIDATE_CODE_LENGTH;
	}

	/**
	 * A static handler bound to the main looper, so the countdown runnables update the button on
	 * the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Counts down from 60 to 1 on the button label. It is reset to 60 once it reaches 0.
	 */
	private int maxWaitSeconds = 60;
	/**
	 * Epoch seconds of the last successful code request, or -1 before any. Being static, it limits
	 * requests across every ValidateActivity subclass.
	 */
	private static long lastGetValidateCodeTime = -1;

	private void getValidateCode() {
		String telNum = getPhoneNumber();
		if (validateName(telNum)) {
			// Allows a request only when strictly more than 60 seconds have passed. For example, a
			// success at second 1000 blocks presses through 1060 and allows one at 1061. The stamp
			// is set only on success, so failed requests never block.
			if (lastGetValidateCodeTime == -1
					|| (System.currentTimeMillis() / 1000 - lastGetValidateCodeTime) > 60) {
				VerificationCodeRequest veri = new VerificationCodeRequest();
				veri.setPhone_number(telNum);
				veri.setType(getValidateCodeType());
				asynRequest(new Request(RequestHeader
						.create("date003"), veri));
			} else {
				ToastMaster.shortToast("请求验证码过于频繁，请稍后再试");
			}
		}

	}

	/**
	 * Each tick shows the current count, schedules the next tick unless the activity is finishing,
	 * then decrements. From 60, the label runs 60 down to 1, and the 61st tick restores the button
	 * and returns before the decrement.
	 */
	private void startCountDown() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (maxWaitSeconds == 0) {
					getValidateCodeButton().setText("重新获取");
					getValidateCodeButton().setEnabled(true);
					maxWaitSeconds = 60;
					return;
				} else {
					getValidateCodeButton().setText(
							String.valueOf(maxWaitSeconds) + "秒后重新获取");
					if (!ValidateActivity.this.isFinishing()) {
						startCountDown();
					}
				}
				maxWaitSeconds--;
			}
		}, 1000L);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("date003".equals(request.getMethod())) {
			// Disables the button before the countdown starts, so it cannot be pressed again until
			// the final tick re-enables it.
			getValidateCodeButton().setEnabled(false);
			startCountDown();
			lastGetValidateCodeTime = System.currentTimeMillis() / 1000;
			ToastMaster.shortToast(R.string.get_validate_code_success);
		}
	}
	
	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors with a server response for the code request show the server's message; other
		// failures are left to the superclass.
		if(error.isServerRespondedError() && "date003".equals(request.getMethod())) {
			ToastMaster.longToast(error.getCauseMessage());
		}
	}

	/**
	 * Passed as the request's type field, so subclasses can ask for different kinds of code.
	 */
	protected abstract int getValidateCodeType();

	protected abstract int getValidateCodeButtonId();

	/**
	 * Read on each press, so the current contents of the subclass's field are validated and sent.
	 */
	protected abstract String getPhoneNumber();
}
