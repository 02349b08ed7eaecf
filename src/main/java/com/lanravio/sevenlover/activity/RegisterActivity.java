/*
 * Drives phone-number registration: the user enters a phone number, password and verification code
 * and ticks the agreement box, and the register button's ripple-complete callback validates the
 * input and sends an asynchronous register request. The register button is enabled only while all
 * three fields are non-empty and the box is checked, and this is recomputed after every text
 * change and every check change. On a successful response, doStuffWithResult stores the returned
 * user data and then logs into the XMPP client if one exists. Every outcome of that step dismisses
 * the loading dialog, routes through lauchHome, finishes the activity and posts a finish-all
 * notification. The last three overrides supply the ValidateActivity base class with a button id,
 * the trimmed phone number and a code type.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UserRegisterRequest;
import com.lanravio.sevenlover.api.response.RegisterResult;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.jivesoftware.smack.packet.Packet;

public class RegisterActivity extends ValidateActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    private TextView protocolTv;
    private CheckBox agreeCheckbox;
    private FrameLayout checkboxLay;
    private EditText phoneNumEt, regPasswordEt, regVerificationCodeEt;
    private RippleButton regBtn;
    /**
     * Read from the "launch_home" extra. True means a successful registration marks the first
     * start and opens MainActivity; false means it only sets RESULT_OK for the caller.
     */
    private boolean launchHome;
    /**
     * Shown while the register request and the follow-up XMPP login run. It is created once and
     * cannot be cancelled by touching outside it.
     */
    private LoadingDialog loginLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Defaults to false when the extra is absent, which is the case for launchForResult.
        launchHome = getIntent().getBooleanExtra("launch_home", false);
        setTitle(R.string.title_phone_register);

        initView();
        initData();
        // Creating the dialog here means it already exists by the time onComplete calls show() on
        // it.
        initLoadingDailog();
    }

    private void initView() {
        protocolTv = (TextView) findViewById(R.id.protocol_tv);
        checkboxLay = (FrameLayout) findViewById(R.id.checkbox_lay);
        agreeCheckbox = (CheckBox) findViewById(R.id.agree_checkbox);
        phoneNumEt = (EditText) findViewById(R.id.reg_phone_number_et);
        regPasswordEt = (EditText) findViewById(R.id.reg_password_et);
        regVerificationCodeEt = (EditText) findViewById(R.id.reg_verification_code_et);
        regBtn = (RippleButton) findViewById(R.id.reg_btn);

        // Underlines the agreement text so that it reads as a link.
        protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolTv.getPaint().setAntiAlias(true);
        // Both clicks reach this activity's onClick, which calls super first and then switches on
        // the view id.
        protocolTv.setOnClickListener(this);
        checkboxLay.setOnClickListener(this);
        agreeCheckbox.setOnCheckedChangeListener(this);

        // Each edit ends in afterTextChanged, which re-evaluates whether the register button is
        // enabled.
        phoneNumEt.addTextChangedListener(this);
        regPasswordEt.addTextChangedListener(this);
        regVerificationCodeEt.addTextChangedListener(this);
        // Registration starts when the ripple animation completes, not on a plain click.
        regBtn.setOnRippleCompleteListener(this);
    }

    private void initData() {

    }

    private void initLoadingDailog() {
        if (loginLoadingDialog == null) {
            loginLoadingDialog = new LoadingDialog(this);
            loginLoadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Guarded so that calling it repeatedly is harmless, e.g. from onDestroy after a success path
     * has already dismissed the dialog.
     */
    private void dismissLoadingView() {
        if (loginLoadingDialog != null && loginLoadingDialog.isShowing()) {
            loginLoadingDialog.dismiss();
        }
    }

    /**
     * If launchHome is true, it marks the app as first-started and opens MainActivity. Otherwise
     * it sets RESULT_OK so that a caller using launchForResult sees success.
     */
    private void lauchHome() {
        if (launchHome) {
            User.get().markAppFirstStarted();
            MainActivity.launch(this);
        } else {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the frame around the checkbox toggles it, which gives a larger tap target.
            // setChecked fires onCheckedChanged, so the register button state follows.
            case R.id.checkbox_lay:
                if (agreeCheckbox.isChecked()) {
                    agreeCheckbox.setChecked(false);
                } else {
                    agreeCheckbox.setChecked(true);
                }
                break;
            case R.id.protocol_tv:
                SimpleBrowserActivity.launch(this, "http://www.terms.example/zcxy_qrqr.html ", "使用条款");
                break;
        }
    }

    @Override
    public void onComplete(View v) {
        super.onComplete(v);
        if (v.getId() == R.id.reg_btn) {
            // A second tap that arrives too soon after the first is dropped, so only one register
            // request goes out.
            if (ViewUtils.isFastDoubleClick()) {
                return;
            }
            String name = phoneNumEt.getText().toString();//电话号
            // Checks run in order and the first one that fails stops the request: phone number and
            // password, then the trimmed code (with a toast), then the agreement box (with a
            // toast).
            if (validateName(name) && validatePassword(regPasswordEt.getText().toString())) {
                if (!validateCode(regVerificationCodeEt.getText().toString().trim())) {
                    ToastMaster.longToast(R.string.enter_right_validate_code);
                } else if (!agreeCheckbox.isChecked()) {
                    ToastMaster.popToast(this, "请阅读并同意用户协议.");
                } else {
                    loginLoadingDialog.show();
                    // The code is trimmed both for validation and for sending, but the password is
                    // used untrimmed, so surrounding spaces become part of its digest.
                    String validateCode = regVerificationCodeEt.getText().toString().trim();
                    String password = regPasswordEt.getText().toString();

                    UserRegisterRequest register = new UserRegisterRequest();
                    // The request carries only the MD5 digest of the password, never the plain
                    // text.
                    register.setPassword(Utils.md5(password));
                    register.setReg_num(name);
                    register.setReg_type(User.LOGINTYPE_PHONE);
                    register.setValid_code(validateCode);
                    // doStuffWithResult and onRequestFailed compare against this method tag to
                    // pick out this request's outcome.
                    Request request = new Request(RequestHeader.create("date001"), register);
                    asynRequest(false, request);
                }
            }
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        // Only the register response is handled here; any other request gets only the base class
        // handling.
        if (request.getMethod() == "date001") {
            final RegisterResult rsp = (RegisterResult) result.getData();
            final String userId = rsp.getUser_id();
            ToastMaster.popToast(this, R.string.register_success);

            // The phone number is read from the field again at response time, untrimmed.
            User.get().storePhoneNumber(phoneNumEt.getText().toString());
            User.get().storeLoginType(User.LOGINTYPE_PHONE);
            User.get().storeRegisterType(User.LOGINTYPE_PHONE);
            // The nickname is stored without notifying, and a single notifyChange follows once all
            // the fields are stored.
            User.get().storeNickNameNoNotify(rsp.getNick_name());
            User.get().storeId(userId);
            User.get().notifyChange();

            XmppClient client = DateApplication.getInstance().getXmppClient();
            // RESULT_OK is set before branching, so both paths below report success to a
            // for-result caller.
            setResult(RESULT_OK);
            // Without a client or a stored id there is nothing to log in with, so the screen
            // closes immediately, following the same steps as the login callbacks.
            if (client == null || User.get().getId() == null) {
                dismissLoadingView();
                lauchHome();
                finish();
                notifyChange("com.lanravio.framework.finish_all_action", Constants.ActivityExtra.CLOSE_GUIDE);
                return;
            }
            // The login result does not change the flow: a failure is only logged, and the user
            // then continues exactly as after a success. The loading dialog stays up until one of
            // the callbacks runs.
            client.login(User.get().getId(), User.get().getPwd(), new XmppClient.XmppTaskHandler<Packet>() {

                @Override
                public void onTaskSuccessed(Packet result) {
                    RegisterActivity.this.dismissLoadingView();
                    RegisterActivity.this.lauchHome();
                    RegisterActivity.this.finish();
                    RegisterActivity.this.notifyChange("com.lanravio.framework.finish_all_action",
                            Constants.ActivityExtra.CLOSE_GUIDE);
                }

                @Override
                public void onTaskFailed(Exception e) {
                    Logger.e(e.getMessage());
                    RegisterActivity.this.dismissLoadingView();
                    RegisterActivity.this.lauchHome();
                    RegisterActivity.this.finish();
                    RegisterActivity.this.notifyChange("com.lanravio.framework.finish_all_action",
                            Constants.ActivityExtra.CLOSE_GUIDE);
                }

            });
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        // The dialog is dismissed so the user can retry. A message is shown only when the server
        // itself returned an error; other failures give no toast here.
        if (request.getMethod() == "date001") {
            // Provide error message to the user.
            dismissLoadingView();
            if (error.isServerRespondedError()) {
                ToastMaster.popToast(RegisterActivity.this, error.getCauseMessage());
            }
        }
    }

    /**
     * No launch_home extra is added, so a successful registration only sets RESULT_OK for the
     * caller.
     */
    public static void launchForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passing true makes a successful registration open MainActivity instead of only returning a
     * result.
     */
    public static void launch(Context context, boolean lanchHome) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("launch_home", lanchHome);
        context.startActivity(intent);
    }

    @Override
    protected int getValidateCodeButtonId() {
        return R.id.get_verification_code_btn;
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumEt.getText().toString().trim();
    }

    @Override
    protected int getValidateCodeType() {
        return 1;
    }

    /**
     * Example: if all three fields are filled but the box is unchecked, the button is disabled; a
     * single empty field also disables it.
     */
    private void changeRegisterButtonStatus() {
        if (Utils.hasEmpty(phoneNumEt, regPasswordEt, regVerificationCodeEt)
                || !agreeCheckbox.isChecked()) {
            regBtn.setEnabled(false);
        } else {
            regBtn.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        changeRegisterButtonStatus();
    }

    /**
     * Dismisses any dialog still showing and hides the soft keyboard for each of the three fields
     * as the screen is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingView();
        ViewUtils.hideSoftInputFromWindow(this, phoneNumEt);
        ViewUtils.hideSoftInputFromWindow(this, regPasswordEt);
        ViewUtils.hideSoftInputFromWindow(this, regVerificationCodeEt);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        changeRegisterButtonStatus();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
