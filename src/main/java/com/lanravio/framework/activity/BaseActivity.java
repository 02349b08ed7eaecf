/*
 * Serves as the base for the app's activities and links each one to the application's observer
 * registry. onCreate registers two observers and onDestroy removes them.
 * notifyChange(ACTION_FINISH, "finish_all") therefore finishes every live activity, and
 * notifyChange(ACTION_TOAST, text) shows the text as a toast in each of them. onCreate also stores
 * the screen DisplayMetrics in the shared Session the first time any activity starts. Each content
 * change sets the title from a NavigationConfig annotation on the subclass. onResume and onPause
 * report to the UMeng analytics agent.
 */
package com.lanravio.framework.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.R;
import com.lanravio.framework.Session;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * root activity,尽可能做一些通用的工作。
 *
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    public static final String ACTION_FINISH = "com.lanravio.framework.finish_all_action";
    public static final String DATA_FINISH_ALL = "finish_all";
    public static final String ACTION_TOAST = "action_toast";

    private BaseApplaction applicationContext;
    private Session session;
    private Observer toastListner = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // String.valueOf turns null data into the text "null". With several live activities,
            // each one shows its own toast.
            ToastMaster.popToast(BaseActivity.this, String.valueOf(data));
        }
    };

    public void onNotifyClosed(Object data) {
        // Calling equals on the constant means null data is simply ignored.
        if (DATA_FINISH_ALL.equals(data)) {
            finish();
        }
    }

    private Observer closeListener = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            onNotifyClosed(data);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before any subclass calls setContentView, so the layout is inflated
        // with it.
        setTheme(getActivityTheme());
        BaseApplaction.getInstance().registerChange(ACTION_FINISH, closeListener);
        BaseApplaction.getInstance().registerChange(ACTION_TOAST, toastListner);
        // Window features must be requested before content is added; adding content first makes
        // Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applicationContext = BaseApplaction.getInstance();
        session = applicationContext.getSession();
        // Metrics are captured only once, by the first activity created. Orientation is locked to
        // portrait, so the width and height stay the same.
        if (session.getDisplayMetrics() == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            session.setDisplayMetrics(metrics);
        }
    }

    protected int getActivityTheme() {
        return R.style.ThemeActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UMeng支持
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // UMeng支持
        MobclickAgent.onPause(this);
    }

    /**
     * 运行时会自动调用。
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initNavigation();
    }

    /**
     * 标题栏设置
     */
    private void initNavigation() {
        NavigationConfig config = getClass().getAnnotation(NavigationConfig.class);
        if (config != null) {
            // -1 means no string resource was given, so the literal value is used instead.
            if (config.resId() != -1) {
                setTitle(config.resId());
            } else if (config.value() != null) {
                setTitle(config.value());
            }
        }
    }

    /**
     * 检查联网
     */
    public final boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(this);
    }

    /**
     * 快捷获取一些通用信息
     */
    public final Session getSession() {
        return session;
    }

    @Override
    public void onClick(View v) {
    }

    public int getScreenWidth() {
        // Depends on the metrics stored in onCreate; calling this before onCreate would
        // dereference a null DisplayMetrics.
        return session.getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return session.getDisplayMetrics().heightPixels;
    }

    public void logI(Object object) {
        Logger.i(this.getClass(), String.valueOf(object));
    }

    public void logE(Object object) {
        Logger.e(this.getClass(), String.valueOf(object));
    }

    protected void back() {
        // Any exception from onBackPressed is printed instead of crashing the activity.
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getContentViewHeight() {
        // A fixed 50dp converted to pixels; ActionBarActivity replaces it with the measured
        // content height.
        return ViewUtils.dip2px(50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplaction.getInstance().unRegisterChange(ACTION_FINISH, closeListener);
        BaseApplaction.getInstance().unRegisterChange(ACTION_TOAST, toastListner);
    }

    /**
     * An Observer added this way stays registered until unRegisterChange is called with the same
     * key and observer.
     */
    public void registerChange(Object object, Observer observer) {
        BaseApplaction.getInstance().registerChange(object, observer);
    }

    public void unRegisterChange(Object object, Observer observer) {
        BaseApplaction.getInstance().unRegisterChange(object, observer);
    }

    public void notifyChange(Object key, Object data) {
        BaseApplaction.getInstance().notifyChange(key, data);
    }
}
