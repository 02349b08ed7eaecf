/*
 * Collects a new user's nickname, age, gender and avatar, then submits them as a profile. Tapping
 * the avatar opens the photo picker; the cropped image is uploaded in onPhotoCut, and
 * doStuffWithResult handles both the "date025_1" upload reply and the "date004" profile reply by
 * request method. The commit button is enabled from two places, afterTextChanged and the date
 * picker callback, and a commit is refused until an upload has succeeded. A successful submit
 * marks the user as updated, which is the flag onBackPressed checks before it lets the user leave.
 */
package com.lanravio.sevenlover.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.request.ProfileRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestForUpload;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UploadFileList;
import com.lanravio.sevenlover.api.response.UploadFiles;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.utils.ViewUtils;
import com.lanravio.sevenlover.widget.MutilRadioGroup;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;

import ics.datepicker.ICSDatePickerDialog;

import java.util.Calendar;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class ChooseGenderActivity extends PhotoPickingActivity implements
        TextWatcher, MutilRadioGroup.OnCheckedChangeListener {
    private RippleButton commitBtn;
    private RemoteImageView avatarIv;
    private EditText nickNameEt;
    private TextView ageTv;
    private MutilRadioGroup genderRadioGroup;
    private FrameLayout maleRadioLay;
    private FrameLayout femaleRadioLay;

    private boolean launchHome;

    /**
     * Starts as MALE (1) to match the male layout pre-selected in initView; the value is sent to
     * the server as "1" or "0".
     */
    private int gender = 1;
    private static final int MALE = 1;
    private static final int FEMALE = 0;

    /**
     * Set only by a successful "date025_1" reply, and never reset, so a later failed upload still
     * leaves commit allowed.
     */
    private boolean upLoadSuccess;
    /**
     * -1 means no birth date has been picked yet; afterTextChanged requires ageInt >= 0.
     */
    protected int ageInt=-1;
    /**
     * Created lazily on the first tap on the age field and reused afterwards, so the last picked
     * date stays in it.
     */
    private ICSDatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_gender);
        getSupportedActionBar().setVisibility(View.GONE);
        // Set by launch(); decides whether MainActivity opens after a successful submit.
        launchHome = getIntent().getBooleanExtra("launch_home", false);
        initView();
    }

    private void initView() {
        avatarIv = (RemoteImageView) findViewById(R.id.avatar_iv);
        nickNameEt = (EditText) findViewById(R.id.nick_name_et);
        ageTv = (TextView) findViewById(R.id.age_tv);
        genderRadioGroup = (MutilRadioGroup) findViewById(R.id.gender_radio_group);
        maleRadioLay = (FrameLayout) findViewById(R.id.male_radio_lay);
        femaleRadioLay = (FrameLayout) findViewById(R.id.female_radio_lay);
        commitBtn = (RippleButton) findViewById(R.id.commit_btn);

        avatarIv.setOnClickListener(this);
        ageTv.setOnClickListener(this);
        nickNameEt.addTextChangedListener(this);
        genderRadioGroup.setOnCheckedChangeListener(this);
        maleRadioLay.setOnClickListener(this);
        femaleRadioLay.setOnClickListener(this);

        // Only the wrapper layout is marked; the radio group itself is not checked here, so gender
        // keeps its default until the user taps.
        maleRadioLay.setSelected(true);
        // Enabled only while both a nickname and an age exist.
        commitBtn.setEnabled(false);
        commitBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View view) {
                if (!upLoadSuccess) {
                    ToastMaster.shortToast("请上传你的个人真实头像");
                } else {
                    SimpleStyleDialog dialog = new SimpleStyleDialog(
                            ChooseGenderActivity.this,
                            "注册后性别将不可更改，确定完成编辑并保存个人资料吗?");
                    dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // The age stored locally is the displayed text with its suffix, while
                            // the request sends the bare number; for example, age 25 is stored as
                            // "25岁" and sent as "25".
                            User.get().storeAge(ageTv.getText().toString());
                            User.get().storeNickName(nickNameEt.getText().toString());
                            User.get().storeGenderNoNotify(gender);

                            ProfileRequest request = new ProfileRequest();
                            request.setAge(String.valueOf(ageInt));
                            request.setGender(String.valueOf(gender));
                            request.setNick_name(nickNameEt.getText().toString());

                            // The reply comes back through doStuffWithResult, which recognises it
                            // by the "date004" method.
                            Request requestBody = new Request(RequestHeader
                                    .create("date004"), request);
                            asynRequest(true, requestBody);
                        }

                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        // Replies are told apart by request method, because the upload and the profile submit
        // share this callback.
        if ("date004".equals(request.getMethod())) {
            ToastMaster.shortToast("提交成功");
            // Marks the profile as complete, which unlocks onBackPressed.
            User.get().storeIsUpdateNoNotify(1);
            if(launchHome){
                User.get().markAppFirstStarted();
                MainActivity.launch(this);
            }
            finish();
        } else if ("date025_1".equals(request.getMethod())) {
            // The cast assumes the upload reply always carries UploadFiles data.
            UploadFiles file = (UploadFiles) result.getData();
            User.get().storeUserImg(file.getFile_path());
            upLoadSuccess = true;
            // The round transformation is set before the image URI, so the uploaded picture is
            // drawn round, with the app's avatar resource passed alongside the path.
            avatarIv.setBitmapTransformation(new RoundImageProcessor(this));
            avatarIv.setImageUri(R.mipmap.icon_avatar,file.getFile_path());
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if ("date025_1".equals(request.getMethod())||"date004".equals(request.getMethod())) {
            // Only errors the server answered get a toast with its message; any other failure
            // shows nothing here beyond what the superclass does.
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.avatar_iv:
            // The picked and cropped image comes back through onPhotoCut.
            requestTakePhoto(getString(R.string.select_picture), 1);
            break;
        case R.id.age_tv:
            if (dialog == null) {
                dialog = new ICSDatePickerDialog(this);
                Calendar calendar = Calendar.getInstance();
                // One day is added here and then 86,400,000 ms (1000*60*60*24) is subtracted
                // below, so the latest selectable date is the current moment, which rules out
                // future birthdays.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                dialog.setMaxDate(calendar.getTimeInMillis()-1000*60*60*24);
                dialog.setDatePickListener(new ICSDatePickerDialog.DatePickerListener() {

                    @Override
                    public void onPickDate(Calendar calendar) {
                        String birthday = DateUtil.formart(calendar);
                         // The picked date is formatted to a string first, because the age helper
                         // takes a birthday string.
                         ageInt = Utils.getAgeByBirthdayInt(birthday);
                        ageTv.setText(ageInt + "岁");
                        // This only ever enables the button; it is disabled again through
                        // afterTextChanged when the nickname is cleared.
                        if (nickNameEt.getText().toString().length() > 0 ) {
                            commitBtn.setEnabled(true);
                        }
                    }
                });
            }
            dialog.show();
            break;
        case R.id.male_radio_lay:
            // Tapping the wrapper checks the real radio button, which then reaches
            // onCheckedChanged to update gender and the highlight.
            genderRadioGroup.check(R.id.male_radio_btn);
            break;
        case R.id.female_radio_lay:
            genderRadioGroup.check(R.id.female_radio_btn);
            break;
        }
    }

    @Override
    protected void onPhotoCut(String filePath, String cutFilePath) {
        super.onPhotoCut(filePath, cutFilePath);
        // Only the cropped file is uploaded, as a single item with a "jpg" suffix; the original
        // filePath is not used here.
        UploadFileList list = new UploadFileList();
        FileItem item = new FileItem();
        item.setPath(cutFilePath);
        item.setFix("jpg");
        list.addFile(item);
        RequestForUpload request = new RequestForUpload(RequestHeader
                .create("date025_1"), list);
        asynRequest(false, request);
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
        // Both conditions are needed; for example, with an age picked but the nickname erased, the
        // button turns off.
        commitBtn.setEnabled(nickNameEt.getText().toString().length() > 0 && ageInt >= 0);
    }

    @Override
    public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
        // Keeps the wrapper highlight and the gender field in step with the checked button.
        switch (checkedId) {
        case R.id.male_radio_btn:
            femaleRadioLay.setSelected(false);
            maleRadioLay.setSelected(true);
            gender = MALE;
            break;
        case R.id.female_radio_btn:
            maleRadioLay.setSelected(false);
            femaleRadioLay.setSelected(true);
            gender = FEMALE;
            break;
        }
    }

    public static final void launch(Context context,boolean launchHome) {
        Intent intent = new Intent(context, ChooseGenderActivity.class);
        intent.putExtra("launch_home", launchHome);
        context.startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a date dialog that is still showing so it does not outlive the activity's
        // window.
        if(dialog!=null &&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Rapid repeated back presses are ignored.
        if(ViewUtils.isFastDoubleClick()){
            return;
        }
        // The user cannot leave this screen until a profile submit has succeeded and set the
        // updated flag.
        if(User.get().isUpdate()){
            super.onBackPressed();
        } else {
            ToastMaster.longToast("请完善你的基本信息哦");
        }
    }

}
