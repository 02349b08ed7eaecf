/*
 * Resets a password in two steps on one screen: first the phone number, then the new password
 * together with a verification code. The current step is stored as the commit button's tag. Each
 * step swaps the visible layout and changes the rule for enabling the button. The final step sends
 * "date031" with the MD5 hash of the new password, the phone number and the code, and finishes on
 * success. Validation helpers and the get-code button come from ValidateActivity, which this class
 * configures through the overridden hooks for the button id, phone number and code type.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.api.request.FindPasswordRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class FindPasswordActivity extends ValidateActivity implements TextWatcher {
    /**
     * Button tag values marking which step is shown; the tag starts as COMMIT_PHONE_NUMBER.
     */
    private static final int CHANGE_PASSWORD = 2;
    private static final int COMMIT_PHONE_NUMBER = 1;

    /** 验证码 */
    private EditText findVerificationCodeEt;

    /** 密码 */
    private EditText passwordEt;

    /** 手机号 */
    private EditText phoneNumEt;

    /** 确认修改 */
    private RippleButton commitBtn;
    /**
     * Step one layout with the phone field; it is hidden once the number is accepted.
     */
    private LinearLayout inputPhoneLay;
    /**
     * Step two layout with the password and code fields, shown after step one.
     */
    private LinearLayout changePasswordLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setTitle(R.string.title_find_password);
        initView();
        initData();
    }

    private void initView() {
        phoneNumEt = (EditText) findViewById(R.id.find_phone_et);
        passwordEt = (EditText) findViewById(R.id.find_password_et);
        findVerificationCodeEt = (EditText) findViewById(R.id.find_verification_code_et);
        commitBtn = (RippleButton) findViewById(R.id.commit_btn);
        inputPhoneLay = (LinearLayout) findViewById(R.id.input_phone_lay);
        changePasswordLay = (LinearLayout) findViewById(R.id.change_password_lay);
        commitBtn.setTag(COMMIT_PHONE_NUMBER);
        phoneNumEt.addTextChangedListener(this);
        passwordEt.addTextChangedListener(this);
        findVerificationCodeEt.addTextChangedListener(this);
        commitBtn.setOnRippleCompleteListener(this);
    }

    private void initData() {
    }

    @Override
    public void onComplete(View v) {
        // The base class handles the click first, before the step logic below runs.
        super.onComplete(v);
        if (v.getId() == R.id.commit_btn) {
            // The tag is always one of the two Integer step constants, so unboxing it here is
            // valid.
            int tag = (Integer) commitBtn.getTag();
            if (tag == COMMIT_PHONE_NUMBER) {
                // Step one only checks the number locally with validateName; no request is sent
                // before the switch.
                if (validateName(phoneNumEt.getText().toString())) {
                    commitBtn.setText("修改密码");
                    inputPhoneLay.setVisibility(View.GONE);
                    changePasswordLay.setVisibility(View.VISIBLE);
                    passwordEt.requestFocus();
                    commitBtn.setTag(CHANGE_PASSWORD);
                    // No text change fires on the step switch, so the enabled state is recomputed
                    // here for the step two fields.
                    changeRegisterButtonStatus();
                }
            } else if (tag == CHANGE_PASSWORD) {
                if (validatePassword(passwordEt.getText().toString())) {
                    // The code is checked only after the password passes validation; a bad code
                    // shows a toast and sends nothing.
                    if (!validateCode(findVerificationCodeEt.getText().toString())) {
                        ToastMaster.longToast(R.string.enter_right_validate_code);
                        return;
                    }
                    FindPasswordRequest requestBody = new FindPasswordRequest();
                    // Only the MD5 hash of the new password goes into the request.
                    requestBody.setNew_pass(Utils.md5(passwordEt.getText().toString()));
                    requestBody.setPhone_number(phoneNumEt.getText().toString());
                    requestBody.setValid_code(findVerificationCodeEt.getText().toString());
                    Request request = new Request(RequestHeader.create("date031"),
                            requestBody);
                    asynRequest(request);
                    return;
                }
            }
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        if ("date031".equals(request.getMethod())) {
            ToastMaster.shortToast("修改密码成功！");
            // Any other response method is ignored by this class.
            finish();
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
    }

    @Override
    protected int getValidateCodeButtonId() {
        return R.id.get_verification_code_btn;
    }

    @Override
    protected String getPhoneNumber() {
        // Trimmed, unlike the raw phone text sent in the reset request.
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    protected int getValidateCodeType() {
        // Code type passed to the base class when it requests a verification code.
        return 2;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields share this watcher, so any edit re-evaluates the button for the current
        // step.
        changeRegisterButtonStatus();
    }

    /**
     * Enables the button when the current step's fields are filled. For example, in step two with
     * a password typed and the code still empty, hasEmpty returns true and the button stays
     * disabled.
     */
    private void changeRegisterButtonStatus() {
        int tag = (Integer) commitBtn.getTag();
        if (tag == COMMIT_PHONE_NUMBER) {
            if (Utils.hasEmpty(phoneNumEt)) {
                commitBtn.setEnabled(false);
            } else {
                commitBtn.setEnabled(true);
            }
        } else if (tag == CHANGE_PASSWORD) {
            if (Utils.hasEmpty(passwordEt, findVerificationCodeEt)) {
                commitBtn.setEnabled(false);
            } else {
                commitBtn.setEnabled(true);
            }
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard for each of the three fields, whichever one had focus.
        ViewUtils.hideSoftInputFromWindow(this, phoneNumEt);
        ViewUtils.hideSoftInputFromWindow(this, passwordEt);
        ViewUtils.hideSoftInputFromWindow(this, findVerificationCodeEt);
    }

}
