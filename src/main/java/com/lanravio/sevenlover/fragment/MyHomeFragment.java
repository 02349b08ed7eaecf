/*
 * Shows the current user's own profile page, filling every field from the shared User object and
 * redrawing whenever that object notifies its observers. onInflateView binds the views once, sets
 * this fragment as the ripple listener for each menu row and registers it as a User observer.
 * onDestroy removes the observer and the pending handler message. A pull-to-refresh fetches fresh
 * user info from the server and stores it into User. Taps go through onComplete, which sends
 * visitors to login and gives logged-in users profile, coins, VIP, mall, tasks, the visitor list,
 * logout and a submission for review.
 */
package com.lanravio.sevenlover.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.fragment.ActionBarFragment;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.activity.LoginActivity;
import com.lanravio.sevenlover.activity.MallActivity;
import com.lanravio.sevenlover.activity.MyCoinActivity;
import com.lanravio.sevenlover.activity.OpenVipActivity;
import com.lanravio.sevenlover.activity.ProfileActivity;
import com.lanravio.sevenlover.activity.TaskListActivity;
import com.lanravio.sevenlover.activity.UserHomeActivity;
import com.lanravio.sevenlover.activity.VisitorListActivity;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.request.UserInfoRequest;
import com.lanravio.sevenlover.api.response.UserInfoResult;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.SimpleStyleDialog;
import com.lanravio.sevenlover.widget.SingleButtonDialog;
import com.lanravio.sevenlover.xmpp.XmppClient;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class MyHomeFragment extends ActionBarFragment
        implements OnRippleCompleteListener, Observer {

    /**
     * Message code for the delayed handler message that reveals the visitor-count dot.
     */
    private static final int SHOWDOT = 101;
    private RemoteImageView avatarView;
    private TextView areaView;
    private TextView ageView;
    private TextView genderView;
    private TextView jobView;
    private TextView despView;
    private LinearLayout loggedInfoLayout;
    private LinearRippleView profileLayout;
    private LinearRippleView readmeLayout;
    private LinearRippleView vipLayout;
    private LinearRippleView taskLayout;
    private RippleButton loginOutBtn;
    private LinearRippleView myCoinsLayout;
    private LinearRippleView myHomeLayout;
    private LinearRippleView mallLayout;
    private LinearRippleView findMeLayout;
    private ViewAnimator stateAnimator;
    private TextView goldNum;
    private TextView readmeCountTv;
    private SwipeRefreshLayout refreshLayout;
    private TextView vipDesp;
    /**
     * Time of the last refresh attempt in epoch milliseconds, accepted or rejected. It is static,
     * so all instances share it, and it starts at zero, so the first isFastRefresh call reports
     * false.
     */
    private static long lastRefreshTime;
    /**
     * Set when updateUI runs while the fragment is detached, so onRefreshData knows a redraw was
     * skipped; no code in this class sets it back to false, so once set, every later onRefreshData
     * redraws.
     */
    private boolean change = false;

    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing by
     * default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SHOWDOT) {//设置点点
                readmeCountTv.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_home;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        setTitle("我");
        getSupportedActionBar().getLeftView().setVisibility(View.GONE);
        avatarView = (RemoteImageView) contentView.findViewById(R.id.avatar);
        areaView = (TextView) contentView.findViewById(R.id.area);
        ageView = (TextView) contentView.findViewById(R.id.age);
        genderView = (TextView) contentView.findViewById(R.id.gender);
        jobView = (TextView) contentView.findViewById(R.id.job);
        despView = (TextView) contentView.findViewById(R.id.desp);
        goldNum = (TextView) contentView.findViewById(R.id.gold_num);
        vipDesp = (TextView) contentView.findViewById(R.id.vip_desp);
        stateAnimator = (ViewAnimator) contentView.findViewById(R.id.state_animator);
        loggedInfoLayout = (LinearLayout) contentView.findViewById(R.id.logged_info_layout);
        profileLayout = (LinearRippleView) contentView.findViewById(R.id.profile_layout);
        readmeLayout = (LinearRippleView) contentView.findViewById(R.id.read_me_layout);
        readmeCountTv = (TextView) contentView.findViewById(R.id.read_me_count);
        vipLayout = (LinearRippleView) contentView.findViewById(R.id.vip_layout);
        taskLayout = (LinearRippleView) contentView.findViewById(R.id.task_layout);
        myCoinsLayout = (LinearRippleView) contentView.findViewById(R.id.my_coins_layout);
        myHomeLayout = (LinearRippleView) contentView.findViewById(R.id.my_home_layout);
        loginOutBtn = (RippleButton) contentView.findViewById(R.id.login_out_btn);
        mallLayout = (LinearRippleView) contentView.findViewById(R.id.mall_layout);
        findMeLayout = (LinearRippleView) contentView.findViewById(R.id.find_me_layout);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.refresh_lay);
        refreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        // Offset -160 starts the spinner above the top edge and slides it down to 0 as it appears.
        refreshLayout.setProgressViewOffset(false, -160, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Visitors, and pulls arriving within 1.5 s of the previous attempt, stop the
                // spinner at once with no request; otherwise requestApi stops it when the call
                // finishes either way.
                if (isFastRefresh() || User.get().isVisitor()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    requestApi();
                }
            }
        });
        profileLayout.setOnRippleCompleteListener(this);
        readmeLayout.setOnRippleCompleteListener(this);
        vipLayout.setOnRippleCompleteListener(this);
        taskLayout.setOnRippleCompleteListener(this);
        myHomeLayout.setOnRippleCompleteListener(this);
        loginOutBtn.setOnRippleCompleteListener(this);
        myCoinsLayout.setOnRippleCompleteListener(this);
        mallLayout.setOnRippleCompleteListener(this);
        findMeLayout.setOnRippleCompleteListener(this);
        // Pairs with deleteObserver in onDestroy; between the two, every User notification reaches
        // update and redraws the page.
        User.get().addObserver(this);
        // After 20 s the dot is shown whatever the look-me count is, in addition to the count
        // check in showLookCountDot.
        mHandler.sendEmptyMessageDelayed(SHOWDOT, 20000);
    }

    /**
     * Fetches the current user's info and hands it to User.storeFromUserInfo. This method itself
     * only stops the spinner, so the page is redrawn only if User notifies its observers.
     */
    private void requestApi() {
        UserInfoRequest requestBody = new UserInfoRequest();
        Request request = new Request(
                RequestHeader.create("date012"), requestBody);
        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
            @Override
            public void onResponse(ApiResponse<?> response) {
                // The cast assumes the response data for this request is a UserInfoResult; any
                // other type throws ClassCastException here.
                UserInfoResult resp = (UserInfoResult) response.getData();
                User.get().storeFromUserInfo(resp);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(HttpError httpError) {
                // On failure the stored user data is left unchanged and only the spinner is
                // stopped.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rate limit for pull-to-refresh: returns true when 1500 ms or less have passed since the
     * previous call. Every call, accepted or not, moves lastRefreshTime forward, so pulls kept
     * under 1.5 s apart keep being rejected. Example: with the previous call at 10000, a call at
     * 11000 sees 1000 and returns true, and a call at 12600 sees 1600 and returns false.
     */
    public static boolean isFastRefresh() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastRefreshTime;
        if (1500 < elapsed) {
            lastRefreshTime = time;
            return false;
        } else {
            lastRefreshTime = time;
            return true;
        }
    }

    @Override
    public void onPrepareData() {
        super.onPrepareData();
        // First paint of the page once data preparation runs.
        updateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops User from calling update on a destroyed fragment. Removing
        // SHOWDOT stops the delayed message from touching the view afterwards.
        User.get().deleteObserver(this);
        mHandler.removeMessages(SHOWDOT);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // Redraws only once some earlier update has been skipped because the fragment was
        // detached.
        if (change) {
            updateUI();
        }
    }

    /**
     * Shows the dot only when the look-me count is positive and never hides it. A dot shown here
     * or by the 20 s timer stays until the visitor list is opened.
     */
    private void showLookCountDot() {
        int count = User.get().getLook_me_count();
        if (count > 0) {
            readmeCountTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single handler for every ripple view registered in onInflateView, called after the ripple
     * animation ends. A visitor tapping any of them is sent to login instead. For other users the
     * view id picks the action, and ids not listed do nothing.
     */
    @Override
    public void onComplete(View v) {
        if (User.get().isVisitor()) {
            LoginActivity.launch(getActivity(), false);
        } else {
            if (v.getId() == R.id.profile_layout) {
                ProfileActivity.launch(getActivity());
            } else if (v.getId() == R.id.login_out_btn) {
                SimpleStyleDialog logoutDialog = new SimpleStyleDialog(getActivity(),
                        "确定退出登录吗？");
                logoutDialog.setOnPositiveButtonClickListener(
                        new SimpleStyleDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // Logging out means switching to a fresh visitor account. The
                                // account is created first; only on success is the old session
                                // cleared and the new id and password stored, and the XMPP client
                                // then logs in with them. If creation fails, the user stays logged
                                // in and sees a toast.
                                Utils.createVisitorAccount(new Utils.OnVisitorAccountCreatedListener() {
                                    @Override
                                    public void onVistorAccountCreated(String id, String password) {
                                        Utils.loginOut();
                                        User.get().storeId(id);
                                        User.get().storePwd(password);
                                        DateApplication.getInstance().asynGetXmppClient(
                                                new DateApplication.XmppClientCreatedListener() {
                                                    @Override
                                                    public void onXmppClientCreated(XmppClient xmppClient) {
                                                        // Uses the visitor id and password just stored.
                                                        xmppClient.login(User.get().getId(), User.get().getPwd(), null);
                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onCreateFailed(String reason) {
                                        ToastMaster.popToast(getActivity(), "退出登录失败");
                                    }
                                });
                            }
                        }
                );
                logoutDialog.show();
            } else if (v.getId() == R.id.my_coins_layout) {
                MyCoinActivity.launch(getActivity());
            } else if (v.getId() == R.id.read_me_layout) {
                // Only VIP users can open the visitor list, and opening it hides the count dot.
                // Non-VIP users get a dialog whose positive button opens the VIP page.
                if (User.get().isVip()) {
                    VisitorListActivity.launch(getActivity());
                    readmeCountTv.setVisibility(View.GONE);
                } else {
                    SimpleStyleDialog dialog = new SimpleStyleDialog(getActivity(), "VIP用户才可以查看谁看过我哦，现在就去开通VIP吧");
                    dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            OpenVipActivity.launch(getActivity());
                        }
                    });
                    dialog.show();
                }
            } else if (v.getId() == R.id.vip_layout) {
                OpenVipActivity.launch(getActivity());
            } else if (v.getId() == R.id.mall_layout) {
                // Records a Umeng analytics event before opening the mall.
                MobclickAgent.onEvent(getActivity(), "6","and_click_mall");
                MallActivity.launch(getActivity());
            } else if (v.getId() == R.id.my_home_layout) {
                UserHomeActivity.launch(getActivity(), User.get().getId(), User.get().getNick_name());
            } else if (v.getId() == R.id.task_layout) {
                MobclickAgent.onEvent(getActivity(), "7","and_click_app");
                TaskListActivity.launch(getActivity());
            } else if (v.getId() == R.id.find_me_layout) {
                // When getIsRecommend returns 1, an info dialog is shown and nothing is submitted.
                if (User.get().getIsRecommend() == 1) {
                    SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), "约会提示", "约会信息已审核通过");
                    dialog.show();
                    return;
                }
                // Submission needs at least one contact, WeChat or QQ. With both empty, the dialog
                // sends the user to the profile editor instead.
                if (TextUtils.isEmpty(User.get().getWx_code()) && TextUtils.isEmpty(User.get().getQq_code())) {
                    SimpleStyleDialog dialog = new SimpleStyleDialog(getActivity(), "微信和QQ必须填写一个，以便我们工作人员联系您");
                    dialog.setPositiveButtonText("去完善");
                    dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            ProfileActivity.launch(getActivity());
                        }
                    });
                    dialog.show();
                } else {
                    SimpleStyleDialog dialog = new SimpleStyleDialog(getActivity(), "提交约会信息后，工作人员会尽快联系您，审核通过后，您的约会信息将会被展示在邂逅主页");
                    dialog.setPositiveButtonText("提交审核");
                    dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // The submit request carries a header and a null body. The outcome is
                            // only shown as a toast, and no user state changes.
                            Request request = new Request(
                                    RequestHeader.create("date040"), null);
                            HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {
                                @Override
                                public void onResponse(ApiResponse<?> response) {
                                    ToastMaster.shortToast("提交成功！");
                                }

                                @Override
                                public void onError(HttpError error) {
                                    ToastMaster.shortToast("提交失败！");
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Called by User on any change; the arguments are ignored and the whole page is redrawn.
        updateUI();
    }

    /**
     * Redraws the page from User. If the fragment is not attached it only marks change and
     * returns, and onRefreshData redraws later. Otherwise visitors get animator child 0 with the
     * profile rows and logout button hidden, and logged-in users get child 1 with their details.
     * The avatar and VIP line are filled in both cases.
     */
    private void updateUI() {
        if (!isAdded()) {
            change = true;
            return;
        }
        if (User.get().isVisitor()) {
            stateAnimator.setDisplayedChild(0);
            despView.setText("登录后立即体验约会吧");
            loggedInfoLayout.setVisibility(View.GONE);
            loginOutBtn.setVisibility(View.GONE);
            goldNum.setText(String.valueOf(User.get().getCoin_number()));
            setTitle("我");
        } else {
            stateAnimator.setDisplayedChild(1);
            showLookCountDot();
            avatarView.setBitmapTransformation(new RoundImageProcessor(getActivity()));
            areaView.setText(User.get().getArea());
            // A null sign falls back to the default string resource; an empty sign is shown as it
            // is.
            if (User.get().getSign() != null) {
                despView.setText(User.get().getSign());
            } else {
                despView.setText(getString(R.string.default_sign));
            }
            jobView.setText(User.get().getOccupation());
            setTitle(User.get().getNick_name());
            goldNum.setText(String.valueOf(User.get().getCoin_number()));
            loggedInfoLayout.setVisibility(View.VISIBLE);
            loginOutBtn.setVisibility(View.VISIBLE);
        }
        avatarView.setImageUri(R.mipmap.icon_avatar, User.get().getUser_img());
        if (User.get().isVip()) {
            // VIP users see their end time followed by an expiry suffix; others see a prompt to
            // open VIP.
            vipDesp.setText(User.get().getEnd_time() + "到期");
        } else {
            vipDesp.setText("立即开通");
        }
    }
}
