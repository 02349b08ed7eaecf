/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, age, height, weight,
 * area, job, QQ, WeChat, a voice clip and two single-choice tag groups. Each edit follows the same
 * pattern: update the local User store, update the on-screen text, then send a ProfileRequest
 * under the "date004" header through asynRequest. Text fields are edited in separate activities
 * whose results return through onActivityResult keyed by the EDIT_* codes. Photo and voice edits
 * first upload a file, then send the returned path. When any "date004" result arrives, the changed
 * flag is set, and onDestroy uses it to call User.notifyChange once.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.Feature;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.entity.Type;
import com.lanravio.sevenlover.api.request.ProfileRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestForUpload;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UploadFileList;
import com.lanravio.sevenlover.api.response.FeatureResult;
import com.lanravio.sevenlover.api.response.TypeResult;
import com.lanravio.sevenlover.api.response.UploadFiles;
import com.lanravio.sevenlover.db.greendao.GDFeature;
import com.lanravio.sevenlover.db.greendao.GDType;
import com.lanravio.sevenlover.media.RecordEngine;
import com.lanravio.sevenlover.utils.DateUtil;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.RecordView;
import com.lanravio.sevenlover.widget.TagCloudView;

import ics.datepicker.ICSDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

/**
 * Extends PhotoPickingActivity for the photo selection and crop flow that ends in onPhotoCut, and
 * handles ripple-completed taps on every row through onComplete.
 */
public class ProfileActivity extends PhotoPickingActivity implements
        OnRippleCompleteListener
{
    /**
     * Request codes for InputActivity and ProfessionListActivity launches; onActivityResult uses
     * them to tell which field a returned value belongs to, so each must stay distinct from the
     * other request codes this activity receives.
     */
    private final static int EDIT_NICK = 0x301;
    private final static int EDIT_SIGN = 0x302;
    private final static int EDIT_HEIGHT = 0x303;
    private final static int EDIT_JOB = 0x304;
    private final static int EDIT_WEIGHT = 0x305;
    private final static int EDIT_PHONE = 0x306;
    private final static int EDIT_QQ = 0x307;
    private final static int EDIT_WX_CODE = 0x308;

    /**
     * View references, all bound once in onCreate; each field row pairs a clickable
     * LinearRippleView with the TextView that shows its current value.
     */
    private TagCloudView typeTag;
    private TagCloudView featureTag;
    private LinearRippleView avatarLay;
    private RemoteImageView avatar;
    private LinearRippleView nickLay;
    private TextView nicknameView;
    private LinearRippleView signLay;
    private TextView signView;
    private LinearRippleView ageLay;
    private TextView ageView;
    private LinearRippleView heightLay;
    private TextView heightView;
    private LinearRippleView areaLay;
    private TextView areaView;
    private LinearRippleView jobLay;
    private TextView jobView;
    private LinearRippleView weightLay;
    private TextView weightView;
    private LinearRippleView phoneLay;
    private TextView phoneView;
    private LinearRippleView qqLay;
    private TextView qqView;
    private LinearRippleView wechatLay;
    private TextView wechatView;
    /**
     * Records and replays the profile voice clip; a finished recording triggers the upload chain
     * set up in onCreate.
     */
    private RecordView recordView;

    /**
     * Type and feature entries read from the local database for the user's gender by
     * queryTypeAndFeature; an empty or null list makes initTag fetch the entries from the server.
     */
    private List<GDType> typeList;
    private List<GDFeature> featureList;

    /**
     * Birthday picker, built once in onCreate and shown from onComplete when the age row is
     * tapped.
     */
    private ICSDatePickerDialog dialog;

    /**
     * Set when the result of any "date004" profile update arrives, so that onDestroy calls
     * User.notifyChange once instead of once per edit.
     */
    private boolean changed = false;

    /**
     * Binds views, wires the recorder, picker and row listeners, fills every row from User.get(),
     * then loads the tag groups; the listeners are attached before initTag runs, and tag selection
     * depends on User's stored positions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.setTitle("编辑个人资料");
        typeTag = (TagCloudView) findViewById(R.id.type_tag);
        featureTag = (TagCloudView) findViewById(R.id.feature_tag);
        avatarLay = (LinearRippleView) findViewById(R.id.avatar_lay);
        avatar = (RemoteImageView) findViewById(R.id.avatar);
        // Avatar images are passed through RoundImageProcessor before display, for both the cached
        // avatar and a newly uploaded one.
        avatar.setBitmapTransformation(new RoundImageProcessor(ProfileActivity.this));
        nickLay = (LinearRippleView) findViewById(R.id.nick_lay);
        nicknameView = (TextView) findViewById(R.id.nickname);
        signLay = (LinearRippleView) findViewById(R.id.sign_layout);
        signView = (TextView) findViewById(R.id.sign);
        ageLay = (LinearRippleView) findViewById(R.id.age_lay);
        ageView = (TextView) findViewById(R.id.age);
        heightLay = (LinearRippleView) findViewById(R.id.height_lay);
        heightView = (TextView) findViewById(R.id.height);
        areaLay = (LinearRippleView) findViewById(R.id.area_lay);
        areaView = (TextView) findViewById(R.id.area);
        jobLay = (LinearRippleView) findViewById(R.id.job_lay);
        jobView = (TextView) findViewById(R.id.job);
        weightLay = (LinearRippleView) findViewById(R.id.weight_lay);
        weightView = (TextView) findViewById(R.id.weight);
        phoneLay = (LinearRippleView) findViewById(R.id.phone_lay);
        phoneView = (TextView) findViewById(R.id.phone);
        qqLay = (LinearRippleView) findViewById(R.id.qq_lay);
        qqView = (TextView) findViewById(R.id.qq);
        wechatLay = (LinearRippleView) findViewById(R.id.wechat_lay);
        wechatView = (TextView) findViewById(R.id.wechat);
        recordView = (RecordView) findViewById(R.id.record_view);

        // When recording stops, the clip file is uploaded as "amr" under "date025_5"; only after
        // the upload succeeds is the returned server path sent as the voice URL with the "date004"
        // profile request.
        recordView.setOnRecordEndListener(new RecordEngine.OnRecordEndListener()
        {
            @Override
            public void onRecordEnd(String path, final long time)
            {
                UploadFileList list = new UploadFileList();
                FileItem item = new FileItem();
                item.setPath(path);
                item.setFix("amr");
                list.addFile(item);

                // The upload runs on HttpTaskExecutor, not asynRequest, so its result goes to this
                // listener and never reaches doStuffWithResult; only the follow-up "date004"
                // request sets changed.
                HttpTaskExecutor.getInstance().execute(ProfileActivity.this, false, new RequestForUpload(
                        RequestHeader.create("date025_5"), list), null,
                                              new ResponseListener<ApiResponse<?>>()
                                              {

                                                  @Override
                                                  public void onResponse(ApiResponse<?> response)
                                                  {
                                                      // The upload response data is cast to UploadFiles,
                                                      // and its file path becomes both the stored voice
                                                      // URL and the value sent to the server.
                                                      UploadFiles files = (UploadFiles) response.getData();
                                                      ProfileRequest request = new ProfileRequest();
                                                      request.setVoice_length(String.valueOf(time));
                                                      request.setVoice_url(files.getFile_path());
                                                      // The length travels as String.valueOf(time) in the
                                                      // request but is stored locally as (int) time, so
                                                      // the local copy drops anything beyond the int
                                                      // range.
                                                      User.get().storeVoiceUrl(files.getFile_path());
                                                      User.get().storeVoiceLength((int) time);

                                                      Request r = new Request(RequestHeader.create("date004"),
                                                                              request);
                                                      asynRequest(false, r);
                                                  }

                                                  @Override
                                                  public void onError(HttpError error)
                                                  {
                                                      // Shows the server's own message when the server
                                                      // answered with an error, and a fixed retry message
                                                      // for other failures such as no connection.
                                                      ToastMaster.shortToast(error.isServerRespondedError() ? error.getCauseMessage()
                                                                            : "操作失败，稍后再试试吧");
                                                  }
                                              });
            }
        });

        // Restores an existing clip only when a voice URL is stored; with an empty or null URL the
        // RecordView keeps its default state.
        if (!TextUtils.isEmpty(User.get().getVoice_url()))
        {
            RecordView.Record record = new RecordView.Record(User.get().getVoice_url(), User.get().getVoice_length(), true);
            recordView.setRecord(record);
        }

        // The phone row is not registered here, so taps on it never reach onComplete.
        avatarLay.setOnRippleCompleteListener(this);
        nickLay.setOnRippleCompleteListener(this);
        signLay.setOnRippleCompleteListener(this);
        ageLay.setOnRippleCompleteListener(this);
        heightLay.setOnRippleCompleteListener(this);
        areaLay.setOnRippleCompleteListener(this);
        jobLay.setOnRippleCompleteListener(this);
        weightLay.setOnRippleCompleteListener(this);
        qqLay.setOnRippleCompleteListener(this);
        wechatLay.setOnRippleCompleteListener(this);

        // R.mipmap.icon_avatar is the placeholder passed to setImageUri together with the stored
        // avatar address.
        avatar.setImageUri(R.mipmap.icon_avatar, User.get().getAvatar());
        nicknameView.setText(User.get().getNick_name());
        signView.setText(User.get().getSign());
        ageView.setText(User.get().getAge());
        jobView.setText(User.get().getOccupation());
        qqView.setText(User.get().getQq_code());
        wechatView.setText(User.get().getWx_code());
        areaView.setText(User.get().getArea());

        // Height and weight of zero or below count as unset and leave the row text empty; a set
        // value gets a unit suffix, for example 170 becomes "170(CM)".
        if (User.get().getHeight() > 0)
        {
            heightView.setText(String.valueOf(User.get().getHeight()) + "(CM)");
        }
        if (User.get().getWeight() > 0)
        {
            weightView.setText(String.valueOf(User.get().getWeight()) + "(KG)");
        }
        phoneView.setText(User.get().getPhoneNumber());

        // The maximum date is pushed forward one day and then pulled back 86400000 ms (24 hours),
        // so the cap lands at about the current moment and future birthdays cannot be picked.
        dialog = new ICSDatePickerDialog(ProfileActivity.this);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        dialog.setMaxDate(calendar.getTimeInMillis() - 86400000L);
        // The stored age is parsed as a yyyy-MM-dd date to preset the picker; if parsing returns
        // null, the picker is set to the calendar value, which at this point is one day ahead.
        // With no stored age the picker keeps its own default.
        if (!TextUtils.isEmpty(User.get().getAge()))
        {
            Date date = DateUtil.parse(User.get().getAge(), "yyyy-MM-dd");
            if (date == null)
            {
                dialog.updateDate(calendar.getTime());
            }
            else
            {
                dialog.updateDate(date);
            }
        }
        // A picked date is formatted and turned into a whole-year age by
        // Utils.getAgeByBirthdayInt; the age number, not the birthday, is shown with a suffix,
        // stored and sent, so a birthday that gives 25 shows "25岁" and sends "25".
        dialog.setDatePickListener(new ICSDatePickerDialog.DatePickerListener()
        {

            @Override
            public void onPickDate(Calendar calendar)
            {
                String birthday = DateUtil.formart(calendar);
                ageView.setText(Utils.getAgeByBirthdayInt(birthday)
                        + "岁");
                User.get().storeAge(
                        String.valueOf(Utils.getAgeByBirthdayInt(birthday)));

                ProfileRequest request = new ProfileRequest();
                request.setAge(String.valueOf(Utils.getAgeByBirthdayInt(birthday)));
                Request r = new Request(RequestHeader.create("date004"), request);
                asynRequest(false, r);
            }
        });
        // Tag loading comes last, after every row has been filled from User.
        initTag();
    }

    /**
     * Fills both tag clouds: first from the local database, and when a list is empty or null, from
     * the server, whose reply is saved locally and then displayed. Types and features are handled
     * independently, so one can come from the cache and the other from the network.
     */
    private void initTag()
    {
        // Picks the gender-specific lists into typeList and featureList before they are checked
        // below.
        queryTypeAndFeature(User.get().isFemale());

        if (typeList == null || typeList.size() == 0)
        {
            // The "date021" request has no body; on success, a null result data is ignored and
            // failures are silently dropped, leaving the type cloud empty.
            Request r = new Request(RequestHeader.create("date021"), null);
            HttpTaskExecutor.getInstance().execute(ProfileActivity.this,
                                                   true, r, null,
                                                   new ResponseListener<ApiResponse<?>>()
                                                   {
                                                       @Override
                                                       public void onResponse(
                                                               ApiResponse<?> response)
                                                       {
                                                           TypeResult resp = (TypeResult) response
                                                                   .getData();
                                                           if (resp != null)
                                                           {
                                                               saveAndDisplayType(resp);
                                                           }
                                                       }

                                                       @Override
                                                       public void onError(
                                                               HttpError error)
                                                       {

                                                       }
                                                   });
        }
        else
        {
            // Cached entries are already filtered by gender, so each remark is shown as a tag in
            // list order, and that order gives the positions used for the stored type choice.
            List<String> typeStrings = new ArrayList<String>();
            int size = typeList.size();
            for (int i = 0; i < size; i++)
            {
                typeStrings.add(typeList.get(i).getRemark());
            }
            displayType(typeStrings);
        }

        // Same fetch-or-display logic as for types, using "date022" and the feature cloud; errors
        // again leave the cloud empty.
        if (featureList == null || featureList.size() == 0)
        {
            Request r = new Request(RequestHeader.create("date022"), null);
            HttpTaskExecutor.getInstance().execute(ProfileActivity.this,
                                                   false, r, null,
                                                   new ResponseListener<ApiResponse<?>>()
                                                   {
                                                       @Override
                                                       public void onResponse(
                                                               ApiResponse<?> response)
                                                       {
                                                           FeatureResult resp = (FeatureResult) response
                                                                   .getData();
                                                           if (resp != null)
                                                           {
                                                               saveAndDisplayFeature(resp);
                                                           }
                                                       }

                                                       @Override
                                                       public void onError(
                                                               HttpError error)
                                                       {

                                                       }
                                                   });
        }
        else
        {
            List<String> featureStrings = new ArrayList<String>();
            int size = featureList.size();
            for (int i = 0; i < size; i++)
            {
                featureStrings.add(featureList.get(i).getRemark());
            }
            displayFeature(featureStrings);
        }
    }

    /**
     * Chooses the female or male query for types and features, so both lists always match the same
     * gender.
     */
    private void queryTypeAndFeature(boolean isFemale)
    {
        if (isFemale)
        {
            typeList = Utils.queryTypeFemale();
        }
        else
        {
            typeList = Utils.queryTypeMale();
        }

        if (isFemale)
        {
            featureList = Utils.queryFeatureFemale();
        }
        else
        {
            featureList = Utils.queryFeatureMale();
        }
    }

    /**
     * Inserts every returned type into the database, including both genders, so later launches of
     * either gender find them locally. Only remarks whose gender matches the current user are
     * displayed. The server order is kept, so a tag's position is its index among same-gender
     * entries.
     */
    private void saveAndDisplayType(TypeResult resp)
    {
        List<Type> typeList = resp.getItems();
        // Saving happens before filtering; the local cache therefore holds the full server list,
        // not just the displayed subset.
        Utils.insertAllType(typeList);
        List<String> typeStrings = new ArrayList<String>();
        int size = typeList.size();
        for (int i = 0; i < size; i++)
        {
            // The gender is compared against User.FEMALE or User.MALE, so an item with any other
            // gender value is saved but never shown.
            if (User.get().isFemale())
            {
                if (typeList.get(i).getGender() == User.FEMALE)
                {
                    typeStrings.add(typeList.get(i).getRemark());
                }
            }
            else
            {
                if (typeList.get(i).getGender() == User.MALE)
                {
                    typeStrings.add(typeList.get(i).getRemark());
                }
            }
        }
        displayType(typeStrings);
    }

    /**
     * Mirrors saveAndDisplayType for features: the full list is saved, only entries of the user's
     * gender are displayed, and the server order is kept.
     */
    private void saveAndDisplayFeature(FeatureResult resp)
    {
        List<Feature> featureList = resp.getItems();
        Utils.insertAllFeature(featureList);
        List<String> featureStrings = new ArrayList<String>();
        int size = featureList.size();
        for (int i = 0; i < size; i++)
        {
            if (User.get().isFemale())
            {
                if (featureList.get(i).getGender() == User.FEMALE)
                {
                    featureStrings.add(featureList.get(i).getRemark());
                }
            }
            else
            {
                if (featureList.get(i).getGender() == User.MALE)
                {
                    featureStrings.add(featureList.get(i).getRemark());
                }
            }
        }
        displayFeature(featureStrings);
    }

    /**
     * Sets the tags, installs the click handler, then highlights the stored choice. The highlight
     * needs User's stored type position to be a valid index into typeStrings and into the cloud's
     * children.
     */
    private void displayType(List<String> typeStrings)
    {
        typeTag.setTags(typeStrings);
        // A tap on a new position stores both the index and the remark text, then sends the remark
        // as the type. Tapping the already chosen position sends nothing.
        typeTag.setOnTagClickListener(new TagCloudView.OnTagClickListener()
        {
            @Override
            public void onTagClick(int position, String attrNameString,
                                   boolean isChoose)
            {
                if (position != User.get().getTypePosition())
                {
                    User.get().storeTypePosition(position);

                    ProfileRequest request = new ProfileRequest();
                    request.setType(attrNameString);
                    // The text is stored alongside the index because the server receives the
                    // remark, while the index is what marks the chosen tag on the next display.
                    User.get().storeTypeNoNotify(attrNameString);

                    Request r = new Request(RequestHeader.create("date004"),
                                            request);
                    asynRequest(false, r);
                }
            }
        });

        // With no tags there is nothing to mark, which avoids calling get on an empty list.
        if (typeStrings.size() > 0)
        {
            typeTag.markSingleChooseView(
                    (TextView) typeTag
                            .getChildAt(User.get().getTypePosition()),
                    User.get().getTypePosition(),
                    typeStrings.get(User.get().getTypePosition()));
        }
    }

    /**
     * Same flow as displayType for features, keyed on User's stored feature position and sending
     * the remark as the feature.
     */
    private void displayFeature(List<String> featureStrings)
    {
        featureTag.setTags(featureStrings);
        featureTag.setOnTagClickListener(new TagCloudView.OnTagClickListener()
        {
            @Override
            public void onTagClick(int position, String attrNameString,
                                   boolean isChoose)
            {
                // Only a change of position stores the new choice and sends it; repeated taps on
                // the current tag are ignored.
                if (position != User.get().getFeaturePosition())
                {
                    User.get().storeFeaturePosition(position);
                    ProfileRequest request = new ProfileRequest();
                    request.setFeature(attrNameString);
                    User.get().storeFeatureNoNotify(attrNameString);

                    Request r = new Request(RequestHeader.create("date004"),
                                            request);
                    asynRequest(false, r);
                }
            }
        });
        // Highlights the stored feature choice only when tags exist; the stored position must be
        // below featureStrings.size().
        if (featureStrings.size() > 0)
        {
            featureTag.markSingleChooseView((TextView) featureTag
                                                    .getChildAt(User.get().getFeaturePosition()),
                                            User.get().getFeaturePosition(),
                                            featureStrings.get(User.get().getFeaturePosition()));
        }
    }

    /**
     * Runs the base handling first, then, for results of "date004" requests, sets User's update
     * flag to 1 and marks changed so the single notification happens in onDestroy.
     */
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result)
    {
        super.doStuffWithResult(request, result);
        // The method name is compared with == against the literal, so the branch matches only when
        // getMethod returns that same String instance.
        if (request.getMethod() == "date004")
        {
            User.get().storeIsUpdateNoNotify(1);
            changed = true;
        }
    }

    /**
     * Receives the cropped photo from PhotoPickingActivity, uploads it as "jpg" under "date025_1",
     * and on success stores the returned path, shows it as the avatar and sends it as user_img
     * with "date004". Upload errors are ignored, so the old avatar stays.
     */
    @Override
    protected void onPhotoCut(String picturePath, String cutPicturePath)
    {
        super.onPhotoCut(picturePath, cutPicturePath);
        UploadFileList list = new UploadFileList();
        FileItem item = new FileItem();
        item.setPath(cutPicturePath);
        item.setFix("jpg");
        list.addFile(item);
        HttpTaskExecutor.getInstance().execute(ProfileActivity.this, false, new RequestForUpload(
                RequestHeader.create("date025_1"), list), null,
                                              new ResponseListener<ApiResponse<?>>()
                                              {

                                                  @Override
                                                  public void onResponse(ApiResponse<?> response)
                                                  {
                                                      UploadFiles files = (UploadFiles) response.getData();
                                                      ProfileRequest request = new ProfileRequest();
                                                      request.setUser_img(files.getFile_path());
                                                      User.get().storeUserImg(files.getFile_path());
                                                      // The avatar is updated from the uploaded path right
                                                      // away, before the profile update request has
                                                      // finished.
                                                      avatar.setImageUri(R.mipmap.icon_avatar,
                                                                         files.getFile_path());

                                                      Request r = new Request(RequestHeader.create("date004"),
                                                                              request);
                                                      asynRequest(false, r);
                                                  }

                                                  @Override
                                                  public void onError(HttpError error)
                                                  {

                                                  }
                                              });
    }

    /**
     * Turns results from the editor activities into one ProfileRequest. Each branch sets request
     * only when it has a value worth sending; a null request at the end means nothing is sent.
     * Cancelled results fall through untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Stays null for unknown request codes and for rejected or unparsable height and
            // weight, which is what skips the network call below.
            ProfileRequest request = null;
            // Most editors return their value in the "result" extra; the job editor uses
            // "profession" and the area picker uses "pname" and "cname".
            if (requestCode == EDIT_NICK)
            {
                request = new ProfileRequest();
                request.setNick_name(data.getStringExtra("result"));
                nicknameView.setText(request.getNick_name());
                User.get().storeNickNameNoNotify(request.getNick_name());
            }
            else if (requestCode == EDIT_SIGN)
            {
                request = new ProfileRequest();
                request.setSign(data.getStringExtra("result"));
                signView.setText(request.getSign());
                User.get().storeSignNoNotify(request.getSign());
            }
            else if (requestCode == EDIT_HEIGHT)
            {
                // Height must parse as an int: non-numeric input is caught and dropped, and zero
                // or below is ignored silently, so request stays null in both cases.
                String result = data.getStringExtra("result");
                try
                {
                    int height = Integer.parseInt(result);
                    if (height > 0)
                    {
                        // Values above 200 show a toast and return early, so nothing is stored or
                        // sent; for example "185" is stored as 185, shown as "185(CM)" and sent as
                        // "185".
                        if (height > 200)
                        {
                            ToastMaster.shortToast("身高不能超过200CM");
                            return;
                        }
                        User.get().storeHeightNoNotify(height);
                        heightView.setText(result + "(CM)");
                        request = new ProfileRequest();
                        request.setHeight(result);
                    }
                }
                catch (Exception e)
                {

                }
            }
            else if (requestCode == EDIT_JOB)
            {
                // The occupation comes from the "profession" extra set by ProfessionListActivity,
                // not from "result".
                request = new ProfileRequest();
                request.setOccupation(data.getStringExtra("profession"));
                jobView.setText(request.getOccupation());
                User.get().storeOccupationNoNotify(request.getOccupation());
            }
            else if (requestCode == EDIT_WEIGHT)
            {
                // Same checks as height with a 100 limit: "60" is stored, shown as "60(KG)" and
                // sent; "120" only shows the toast, and "abc" does nothing.
                String result = data.getStringExtra("result");
                try
                {
                    int weight = Integer.parseInt(result);
                    if (weight > 0)
                    {
                        if (weight > 100)
                        {
                            ToastMaster.shortToast("体重不能超过100KG");
                            return;
                        }
                        User.get().storeWeightNoNotify(weight);
                        weightView.setText(result + "(KG)");
                        request = new ProfileRequest();
                        request.setWeight(result);
                    }
                }
                catch (Exception e)
                {

                }
            }
            else if (requestCode == EDIT_PHONE)
            {
                // The phone number is stored with storePhoneNumber rather than a NoNotify variant.
                request = new ProfileRequest();
                request.setPhone_number(data.getStringExtra("result"));
                phoneView.setText(request.getPhone_number());
                User.get().storePhoneNumber(request.getPhone_number());
            }
            else if (requestCode == EDIT_QQ)
            {
                request = new ProfileRequest();
                request.setQq(data.getStringExtra("result"));
                qqView.setText(request.getQq());
                User.get().storeQqCodeNoNotify(request.getQq());
            }
            else if (requestCode == EDIT_WX_CODE)
            {
                request = new ProfileRequest();
                request.setWechat(data.getStringExtra("result"));
                wechatView.setText(request.getWechat());
                User.get().storeWxCodeNoNotify(request.getWechat());
            }
            else if (requestCode == Constants.ActivityExtra.SELECT_PROVINCE_NAME)
            {
                // area picked in SetProvinceAdressActivity
                String pname = data.getStringExtra("pname");
                String cname = data.getStringExtra("cname");
                // Province and city are joined with no separator, so "A" and "B" become "AB"; a
                // missing extra would add the text "null".
                String area = pname + cname;

                request = new ProfileRequest();
                request.setArea(area);
                areaView.setText(area);
                User.get().storeAreaNoNotify(area);
                // This branch calls notifyChange right away, in addition to the notification
                // onDestroy sends when changed is set.
                User.get().notifyChange();
            }
            // One shared send point: every branch that built a request sends it here with the
            // "date004" header.
            if (request != null)
            {
                Request r = new Request(RequestHeader.create("date004"), request);
                asynRequest(false, r);
            }
        }
    }

    /**
     * If at least one "date004" result arrived, User.notifyChange runs once here, after the base
     * teardown.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (changed)
        {
            User.get().notifyChange();
        }
    }

    /**
     * Starts the profile editor without waiting for a result.
     */
    public static void launch(Context context)
    {
        Intent i = new Intent(context, ProfileActivity.class);
        context.startActivity(i);
    }

    /**
     * Dispatches a completed ripple tap by view id to the matching editor: photo picking,
     * InputActivity with a title, current value, hint, length limit and input type, the date
     * picker, the area picker or the job list. Ids with no branch do nothing.
     */
    @Override
    public void onComplete(View v) {
        if (v.getId() == R.id.avatar_lay)
        {
            requestTakePhoto(getString(R.string.select_picture), 1);
        }
        else if (v.getId() == R.id.nick_lay)
        {
            InputActivity.launchForResult(ProfileActivity.this, EDIT_NICK, "昵称",
                                         User.get().getNick_name(), "昵称长度不能超过20个字符", 20,
                                         InputType.TYPE_CLASS_TEXT);
        }
        else if (v.getId() == R.id.sign_layout)
        {
            InputActivity.launchForResult(ProfileActivity.this, EDIT_SIGN, "签名",
                                         User.get().getSign(), "签名长度不能超过30个字符", 30,
                                         InputType.TYPE_CLASS_TEXT);
        }
        else if (v.getId() == R.id.age_lay)
        {
            dialog.show();
        }
        else if (v.getId() == R.id.height_lay)
        {
            // Height and weight prefill the editor only when they are above zero, otherwise null;
            // both are limited to 3 characters in a numeric input.
            InputActivity.launchForResult(ProfileActivity.this, EDIT_HEIGHT, "身高(CM)",
                                         User.get().getHeight() > 0 ? String.valueOf(User.get()
                                                                                             .getHeight()) : null,
                                         null, 3, InputType.TYPE_CLASS_NUMBER);
        }
        else if (v.getId() == R.id.area_lay)
        {
            SetProvinceAdressActivity.luanchForResult(ProfileActivity.this, false);
        }
        else if (v.getId() == R.id.job_lay)
        {
            // The job list returns through EDIT_JOB, handled in onActivityResult from its
            // "profession" extra.
            ProfessionListActivity.launchForResult(ProfileActivity.this, EDIT_JOB);
        }
        else if (v.getId() == R.id.weight_lay)
        {
            InputActivity.launchForResult(ProfileActivity.this, EDIT_WEIGHT, "体重(KG)",
                                         User.get().getWeight() > 0 ? String.valueOf(User.get()
                                                                                             .getWeight()) : null,
                                         null, 3, InputType.TYPE_CLASS_NUMBER);
        }
        else if (v.getId() == R.id.qq_lay)
        {
            InputActivity.launchForResult(ProfileActivity.this, EDIT_QQ, "QQ", User.get().getQq_code(), null, 20,
                                         InputType.TYPE_CLASS_PHONE);
        }
        else if (v.getId() == R.id.wechat_lay)
        {
            InputActivity.launchForResult(ProfileActivity.this, EDIT_WX_CODE, "微信", User.get()
                                                  .getWx_code(), null, 30, InputType.TYPE_CLASS_TEXT);
        }
    }
}
