/*
 * Hosts the main screen, with three tabs whose fragments are swapped into content_frame through
 * the radio group. Touching a tab's layout checks its radio button, and onCheckedChanged then
 * swaps the fragment. A database listener on GDRecentMessage refreshes the unread dots for chats
 * and notifications; it is added in onCreate and removed in onDestroy. onCreate also starts or
 * resumes the XMPP login and schedules an update check one second later. Pressing back twice
 * within two seconds exits.
 */
package com.lanravio.sevenlover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.db.DaoFactory;
import com.lanravio.sevenlover.db.greendao.GDRecentMessage;
import com.lanravio.sevenlover.fragment.HomeFragment;
import com.lanravio.sevenlover.fragment.MyHomeFragment;
import com.lanravio.sevenlover.fragment.RecentMessagesFragment;
import com.lanravio.sevenlover.utils.UpdateManager;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.widget.MutilRadioGroup;
import com.lanravio.sevenlover.xmpp.XmppClient;

import java.util.List;

/*
 * 主页面
 */
public class MainActivity extends BaseActivity implements
		View.OnTouchListener, MutilRadioGroup.OnCheckedChangeListener {

	private View homeLayout;
	private View profileLayout;
	private View chatLayout;
	private MutilRadioGroup radioGroup;
	/**
	 * Time of the back press that last showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	private View newMessageIconChat;
	private View newMessageIconNotify;
	private static final int CHECK_UPDATE = 0x00000010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The listener field is initialized before onCreate runs; it must be removed in onDestroy
		// to match this registration.
		DaoFactory.addListener(GDRecentMessage.class,
				messageSqlListener);
		initView();
		initData();
		loginXmpp();
		mHandler.sendEmptyMessageDelayed(CHECK_UPDATE, 1000);   //延迟1s自动检查更新
	}

	private void initView() {
		homeLayout = (View) findViewById(R.id.main_menu_home_layout);
		chatLayout = (View) findViewById(R.id.main_menu_chat_layout);
		profileLayout = (View) findViewById(R.id.main_menu_profile_layout);
		radioGroup = (MutilRadioGroup) findViewById(R.id.main_radio_group);
		newMessageIconChat = findViewById(R.id.unread_message_count_chat);
		newMessageIconNotify = findViewById(R.id.unread_message_count_notify);
		homeLayout.setOnTouchListener(this);
		chatLayout.setOnTouchListener(this);
		profileLayout.setOnTouchListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void initData() {
		// For example, 2 checks the chat radio, and onCheckedChanged then shows
		// RecentMessagesFragment; 0 and every other value show a fragment directly without
		// changing which radio is checked.
		int position = getIntent().getIntExtra("check_position", 0);    //如果不传位置参数，默认位置为0；
	    if(position == 0)
		    showFragment(HomeFragment.class);
		else if(position == 2)
			radioGroup.check(R.id.main_menu_chat);
		else 
			showFragment(MyHomeFragment.class);
		showUnReadMessageIcon();
	}
	
	private void loginXmpp() {
		// When no client exists yet, the service is only started and no login happens on this
		// call; an existing client that is not authenticated logs in automatically.
		XmppClient xmpp = DateApplication.getInstance().getXmppClient();
		if (xmpp == null)
			DateApplication.getInstance().startXmppService();
	   if(xmpp != null && !xmpp.isAuthenticated())
		xmpp.loginAutomatically();
	}

	private void showUnReadMessageIcon() {
		// Without a user id, both dots are hidden and no counts are queried.
		if(User.get().getId() != null) {
			// The notification count is narrowed from long to int before the comparison.
			int notifyCounts = (int) Utils.queryNewNotificationsCounts();
			if (notifyCounts > 0) {
				newMessageIconNotify.setVisibility(View.VISIBLE);
			} else {
				newMessageIconNotify.setVisibility(View.GONE);
			}
			int chatCounts = Utils.queryUnreadMessageCount();
			if (chatCounts > 0) {
				newMessageIconChat.setVisibility(View.VISIBLE);
			} else {
				newMessageIconChat.setVisibility(View.GONE);
			}
		} else {
			newMessageIconChat.setVisibility(View.GONE);
			newMessageIconNotify.setVisibility(View.GONE);
		}
	}

	public Fragment showFragment(Class<? extends Fragment> fragmentClass) {
		return Utils.replace(getSupportFragmentManager(),R.id.content_frame, fragmentClass);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Maps a press on each layout to its radio id; returning true for every action consumes
		// the whole gesture, so the layouts get no click handling of their own.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.main_menu_home_layout:
				radioGroup.check(R.id.main_menu_home);
				break;
			case R.id.main_menu_chat_layout:
				radioGroup.check(R.id.main_menu_chat);
				break;
			case R.id.main_menu_profile_layout:
				radioGroup.check(R.id.main_menu_profile);
				break;

			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a press at 0 s shows the toast, a press at 1.5 s finishes, and a press
			// at 2.5 s would instead show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastMaster.shortToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void checkUpdate() {
		String userID = DateApplication.getInstance().getCurrentUser().getId();
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.update(false, new UpdateManager.CallBack() {
			@Override
			public void updateFinsh() {

			}

			@Override
			public void updateError() {

			}
		}, userID);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Exceptions from stopping the shared executor are ignored so that listener removal
			// and super.onDestroy still run.
			Utils.getDefaultExecutor().stop();
			
		} catch (Exception e) {
		}
		DaoFactory.removeListener(GDRecentMessage.class,
				messageSqlListener);
		super.onDestroy();
	}
	
	DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener() {
		@Override
		public void onDataChanged(int event, List<?> rows) {
			// Visitors' dots are left unchanged when messages change.
			if(!User.get().isVisitor())
				showUnReadMessageIcon();
		}
	};
	
	@Override
	public void onCheckedChanged(MutilRadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_menu_home:
			showFragment(HomeFragment.class);
			break;
		case R.id.main_menu_chat:
			showFragment(RecentMessagesFragment.class);
			break;
		case R.id.main_menu_profile:
			showFragment(MyHomeFragment.class);
			break;
		}
	}
	/**
	 * Posting CHECK_UPDATE from onCreate delays checkUpdate by 1000 ms; returning false also lets
	 * the Handler's own handleMessage run.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_UPDATE:
				checkUpdate();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
