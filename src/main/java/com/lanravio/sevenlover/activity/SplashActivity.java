/*
 * Shows the splash layout, starts the XMPP service and, after a fixed delay, routes to the guide,
 * profile or main screen. init chooses the route once from the User state and posts a delayed
 * message to a Handler; the Handler's callback launches the target activity and finishes the
 * splash. onDestroy removes the pending messages, so leaving the splash early launches nothing.
 */
package com.lanravio.sevenlover.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    private Handler mHandler;
    /**
     * Every route waits the same 2000 ms before launching.
     */
    private static final long SPLASH_DELAY_MILLIS = 2000;

    private static final int GO_MAIN = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_REGISTER = 0;
    private static final int GO_PROFILE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_MAIN:
                        launchMainActivity();
                        break;
                    case GO_GUIDE:
                        launchGuideActivity();
                        break;
                    case GO_PROFILE:
                        launchProfileActivity();
                        break;
                    default:
                        break;
                }
                // Returning false is harmless here because each handled message has already
                // launched its target.
                return false;
            }
        });
        // The XMPP service is started before routing, whichever screen comes next.
        DateApplication.getInstance().startXmppService();
        init();
        MobclickAgent.updateOnlineConfig(this);
    }

    private void init() {
        // 判断是否第一次进入
        if (!User.get().isFirstIn()) {
            // 是否之前进入过，非第一次, 判断是否升级，或填写性别
            if (!User.get().isUpdate() && !User.get().isVisitor()) {
                // 未更新版本，检查是否填写性别
                mHandler.sendEmptyMessageDelayed(GO_PROFILE, SPLASH_DELAY_MILLIS);
            } else {
                // Example: a returning visitor, or a returning user whose isUpdate is true, lands
                // here and goes to the main screen.
                mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
            }
        } else {
            // A first launch always goes to the guide, whatever the update or visitor state.
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
    }

    protected void launchMainActivity() {
        MainActivity.launch(this);
        finish();
    }

    private void launchGuideActivity() {
        GuideActivity.launch(this);
        finish();
    }

    private void launchProfileActivity() {
        ChooseGenderActivity.launch(this, true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes all three possible messages, which cancels whichever route was pending.
            mHandler.removeMessages(GO_GUIDE);
            mHandler.removeMessages(GO_MAIN);
            mHandler.removeMessages(GO_PROFILE);
        }
    }
}
