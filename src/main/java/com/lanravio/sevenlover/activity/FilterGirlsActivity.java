/*
 * Lets the user pick a gender plus a "type" tag and a "feature" tag as search filters, then
 * returns them to the calling fragment. The tag lists are read per gender from the local database;
 * if they are empty, the full lists are fetched from the server ("date021" for types, "date022"
 * for features), stored, and narrowed to the gender opposite the user's own. The search action
 * passes gender, type and feature back as result extras, but a non-VIP user who picked any
 * specific tag gets a VIP prompt instead. Gender starts opposite to the user's, and changing it
 * reloads both tag clouds from the database.
 */
package com.lanravio.sevenlover.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.entity.Feature;
import com.lanravio.sevenlover.api.entity.Type;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.FeatureResult;
import com.lanravio.sevenlover.api.response.TypeResult;
import com.lanravio.sevenlover.db.greendao.GDFeature;
import com.lanravio.sevenlover.db.greendao.GDType;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.MutilRadioGroup;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;
import com.lanravio.sevenlover.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class FilterGirlsActivity extends ActionBarActivity implements
        View.OnTouchListener, MutilRadioGroup.OnCheckedChangeListener {
    private MutilRadioGroup genderRadioGroup;
    private FrameLayout maleRadioLay;
    private FrameLayout femaleRadioLay;
    private TagCloudView typeTag;
    private TagCloudView featureTag;
    private RadioButton maleRadioBtn;
    private RadioButton femaleRadioBtn;

    private int gender;
    private static final int MALE = 1;
    private static final int FEMALE = 0;
    /**
     * type and feature hold the picked tag's text, or "0" when the first, unrestricted tag is
     * clicked.
     */
    private String selectType;
    private String selectFeature;
    private List<GDType> typeList;
    private List<GDFeature> featureList;
    private String type;
    private String feature;

    /**
     * False until the first gender change; that first change is skipped so the lists initData just
     * loaded are not queried again.
     */
    private boolean shouldQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_grils);
        setTitle(R.string.title_filter);

        initView();
        initData();
        setRightActionText(R.string.title_search);
    }

    private void initView() {
        genderRadioGroup = (MutilRadioGroup) findViewById(R.id.gender_radio_group);
        maleRadioLay = (FrameLayout) findViewById(R.id.male_radio_lay);
        femaleRadioLay = (FrameLayout) findViewById(R.id.female_radio_lay);
        typeTag = (TagCloudView) findViewById(R.id.type_tag);
        featureTag = (TagCloudView) findViewById(R.id.feature_tag);

        maleRadioBtn = (RadioButton) findViewById(R.id.male_radio_btn);
        femaleRadioBtn = (RadioButton) findViewById(R.id.female_radio_btn);

        genderRadioGroup.setOnCheckedChangeListener(this);
        maleRadioLay.setOnTouchListener(this);
        femaleRadioLay.setOnTouchListener(this);

    }

    private void initData() {
        // Loads the opposite gender's cached lists; a female user gets false here, which selects
        // the male lists.
        queryAndDisplayTypeAndFeature(!User.get().isFemale());
        if (User.get().isFemale()) {
            maleRadioBtn.setChecked(true);
            gender = MALE;
        } else {
            femaleRadioBtn.setChecked(true);
            gender = FEMALE;
        }
        // The server is asked only when the local cache is empty, so once saved, the lists come
        // from the database.
        if (typeList == null || typeList.size() == 0) {
            Request typeRequest = new Request(RequestHeader.create("date021"),
                    null);
            HttpTaskExecutor.getInstance().execute(this, true, typeRequest,
                    null, new ResponseListener<ApiResponse<?>>() {
                        @Override
                        public void onResponse(ApiResponse<?> response) {
                            TypeResult resp = (TypeResult) response.getData();
                            if (resp != null) {
                                saveAndDisplayType(resp);
                            }
                        }

                        // Failures are ignored; the tag cloud keeps whatever the database gave,
                        // possibly only the unrestricted tag.
                        @Override
                        public void onError(HttpError error) {
                        }
                    });
        }
        if (featureList == null || featureList.size() == 0) {
            Request featureRequest = new Request(
                    RequestHeader.create("date022"), null);
            HttpTaskExecutor.getInstance().execute(this, false, featureRequest,
                    null, new ResponseListener<ApiResponse<?>>() {
                        @Override
                        public void onResponse(ApiResponse<?> response) {
                            FeatureResult resp = (FeatureResult) response
                                    .getData();
                            if (resp != null) {
                                saveAndDisplayFeature(resp);
                            }
                        }

                        @Override
                        public void onError(HttpError error) {
                        }
                    });

        }

    }

    private void saveAndDisplayType(TypeResult resp) {

        List<Type> types = resp.getItems();
        typeList = Utils.convertToGDTypeList(types);
        // The server list is saved unfiltered, and only the display is narrowed to the opposite
        // gender.
        Utils.insertAllType(typeList);

        List<String> typeStrings = new ArrayList<String>();
        // The unrestricted entry sits at index 0, which the click listener maps to "0".
        typeStrings.add("不限");
        int size = typeList.size();
        for (int i = 0; i < size; i++) {
            if (User.get().isFemale()) {
                // A female user keeps entries whose gender is MALE (1); a male user keeps those
                // with FEMALE (0).
                if (typeList.get(i).getGender() == MALE) {
                    typeStrings.add(typeList.get(i).getRemark());
                }

            } else {
                if (typeList.get(i).getGender() == FEMALE) {
                    typeStrings.add(typeList.get(i).getRemark());
                }
            }

        }
        displayType(typeStrings);
    }

    private void displayType(List<String> typeStrings) {
        typeTag.setTags(typeStrings);
        typeTag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String attrNameString,
                    boolean isChecked) {
                // Position 0 stands for no restriction; any other tag stores its text, so tapping
                // the third tag stores that tag's remark.
                if (position == 0) {
                    type = "0";
                } else {
                    type = attrNameString;
                }
            }
        });
        // Every caller puts the unrestricted entry first, so tag 0 is pre-marked as chosen.
        if (typeStrings.size() > 0) {
            typeTag.markSingleChooseView(
                    (TextView) typeTag.getChildAt(0), 0, typeStrings.get(0));
        }
    }

    private void saveAndDisplayFeature(FeatureResult resp) {
        List<Feature> features = resp.getItems();
        featureList = Utils.convertToGDFeatureList(features);

        Utils.insertAllFeature(featureList);

        List<String> featureStrings = new ArrayList<String>();
        featureStrings.add("不限");

        int size = featureList.size();
        for (int i = 0; i < size; i++) {

            if (User.get().isFemale()) {
                if (featureList.get(i).getGender() == MALE) {
                    featureStrings.add(featureList.get(i).getRemark());
                }

            } else {
                if (featureList.get(i).getGender() == FEMALE) {
                    featureStrings.add(featureList.get(i).getRemark());
                }
            }
        }

        displayFeature(featureStrings);
    }

    private void displayFeature(List<String> featureStrings) {
        featureTag.setTags(featureStrings);
        featureTag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String attrNameString,
                    boolean isChecked) {
                if (position == 0) {
                    feature = "0";
                } else {
                    feature = attrNameString;
                }
            }
        });
        if (featureStrings.size() > 0) {
            featureTag.markSingleChooseView(
                    (TextView) featureTag.getChildAt(0), 0,
                    featureStrings.get(0));
        }
    }

    @Override
    protected void onActionBarItemClick(View view, int position) {
        super.onActionBarItemClick(view, position);
        // Position 1 is treated as the search action.
        if (position == 1) {
            // Non-VIP users may search only with both filters unrestricted; for example, type "0"
            // with any specific feature opens the VIP dialog.
            if (!User.get().isVip() && !(type.equals("0") && feature.equals("0"))) {
                final SimpleStyleDialog dialog = new SimpleStyleDialog(this,
                        "VIP用户才可以查看高级筛选条件的搜索结果,现在就去开通VIP吧");
                dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(Dialog dlg) {
                        OpenVipActivity.launch(FilterGirlsActivity.this);
                    }

                });
                dialog.show();
            } else {
                // The caller reads gender as 1 or 0, and type and feature as tag text or "0".
                Intent intent = new Intent();
                intent.putExtra("gender", gender);
                intent.putExtra("type", type);
                intent.putExtra("feature", feature);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        // Gender switches on ACTION_DOWN, and every touch is consumed by returning true, so the
        // layouts react to touches here rather than through clicks.
        case MotionEvent.ACTION_DOWN:
            switch (view.getId()) {
            case R.id.male_radio_lay:
                genderRadioGroup.check(R.id.male_radio_btn);
                break;
            case R.id.female_radio_lay:
                genderRadioGroup.check(R.id.female_radio_btn);
                break;
            }
            break;

        }
        return true;
    }

    @Override
    public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
        switch (checkedId) {
        // The male button reloads the male lists and the female button the female lists; this
        // follows the selected gender, unlike initData, which derives it from the user's own
        // gender.
        case R.id.male_radio_btn:
            gender = MALE;
            if (!shouldQuery) {
                shouldQuery = true;
                return;
            }
            queryAndDisplayTypeAndFeature(false);

            break;
        case R.id.female_radio_btn:
            gender = FEMALE;
            if (!shouldQuery) {
                shouldQuery = true;
                return;
            }
            queryAndDisplayTypeAndFeature(true);
            break;
        }

    }

    /**
     * These database queries are already split by gender, so unlike saveAndDisplayType and
     * saveAndDisplayFeature, no further filtering is done here.
     */
    private void queryAndDisplayTypeAndFeature(boolean isFemale) {
        if (isFemale) {
            typeList = Utils.queryTypeFemale();
        } else {
            typeList = Utils.queryTypeMale();
        }
        if (isFemale) {
            featureList = Utils.queryFeatureFemale();
        } else {
            featureList = Utils.queryFeatureMale();
        }

        List<String> typeStrings = new ArrayList<String>();
        typeStrings.add("不限");
        int size = typeList.size();
        for (int i = 0; i < size; i++) {
            typeStrings.add(typeList.get(i).getRemark());
        }
        List<String> featureStrings = new ArrayList<String>();
        featureStrings.add("不限");
        int featureSize = featureList.size();
        for (int i = 0; i < featureSize; i++) {
            featureStrings.add(featureList.get(i).getRemark());

        }
        displayType(typeStrings);
        displayFeature(featureStrings);
    }

    /**
     * Started from the fragment, so the result goes to that fragment's onActivityResult with the
     * given request code; the context only builds the Intent.
     */
    public static final void launchForResult(Context context,
            Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, FilterGirlsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

}
