/*
 * Shows a full-screen, swipeable guide built from the images in `ids`, with a page indicator and
 * register and login buttons. Swipe events from the indicator post delayed messages to `handler`,
 * which shows the "look around" text on the last page and hides it on the others. Tapping that
 * text closes the guide; if the user is still flagged as first-in, it opens MainActivity first.
 * The screen also finishes when it is notified with the CLOSE_GUIDE extra. onDestroy drops pending
 * messages and releases the views it holds.
 */
package com.lanravio.sevenlover.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.R;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.adapter.GuidePagerAdapter;
import com.lanravio.sevenlover.widget.SquarePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnRippleCompleteListener{
	
	protected int currentPageIndex;
	protected int oldTemp;
	private RippleButton regBtn,loginBtn;
	private List<ImageView> guides = new ArrayList<ImageView>();
	private ViewPager pager;
	private TextView open;
	/**
	 * Each entry becomes one page, and the last index marks the end page; with these two images,
	 * page index 1 is the end.
	 */
	private int[] ids = new int[] { R.mipmap.img_guide01,
								    R.mipmap.img_guide02};
	private static final int TO_THE_END = 0;
	private static final int LEAVE_FROM_END = 1;
	@Override
	public void onNotifyClosed(Object broadcastExtra) {
		if(Constants.ActivityExtra.CLOSE_GUIDE.equals(broadcastExtra))
			finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so these
		// window calls must stay ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome_guid);
		initView();
	}

	private void initView() {
		// Every page gets the same fixed w720 x h1280 dimension size, and FIT_XY stretches each
		// image to fill it regardless of its aspect ratio.
		for (int i = 0; i < ids.length; i++) {     
			ImageView iv = new ImageView(this);
			iv.setImageResource(ids[i]);
			int width = getResources().getDimensionPixelSize(R.dimen.w720);
			int height = getResources().getDimensionPixelSize(R.dimen.h1280);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			guides.add(iv);
		}
		
		SquarePageIndicator indicator = (SquarePageIndicator) findViewById(R.id.guide_indicator);
		regBtn = (RippleButton) findViewById(R.id.guide_register_btn);
		loginBtn = (RippleButton) findViewById(R.id.guide_login_btn);
		open = (TextView) findViewById(R.id.look_around_tv);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MainActivity opens only while isFirstIn is true; otherwise the tap just closes
				// the guide and returns to whatever screen launched it.
				if(User.get().isFirstIn())
					MainActivity.launch(GuideActivity.this);
				User.get().markAppFirstStarted();
				finish();
			}
		});
		regBtn.setOnRippleCompleteListener(this);
		loginBtn.setOnRippleCompleteListener(this);
		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		pager = (ViewPager) findViewById(R.id.contentPager);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPageIndex = position;
				// With two images, selecting position 1 posts TO_THE_END and selecting position 0
				// posts LEAVE_FROM_END, each delivered 100 ms later.
				if(position == ids.length - 1){
					handler.sendEmptyMessageDelayed(TO_THE_END, 100);
				} else {
					handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
				}
			}
		});
	}
	/**
	 * Runs on the thread that created the activity, so it may change the visibility of `open`
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TO_THE_END) {
				open.setVisibility(View.VISIBLE);
			} else if (msg.what == LEAVE_FROM_END) {
				open.setVisibility(View.GONE);
			}
		}
	};
	public static void launch(Context context) {
		Intent intent = new Intent(context, GuideActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Removing both message codes stops a delayed message from reaching `open` after the
		// activity is gone, and the null checks let this run even if setup failed part way.
		if (guides != null && !guides.isEmpty()) {
			guides.clear();
		}
		if (pager != null)
			pager.removeAllViews();
		if (handler != null) {
			handler.removeMessages(LEAVE_FROM_END);
			handler.removeMessages(TO_THE_END);
		}
		guides = null;
		pager = null;
		handler = null;
		super.onDestroy();
	}

	public static final void lanuch(Context context){
		Intent intetn = new Intent(context, GuideActivity.class);
		context.startActivity(intetn);
	}
	
	@Override
	public void onComplete(View v) {
		// The login button passes true as launch_home, so LoginActivity broadcasts
		// finish_all_action when it starts and can later open MainActivity.
		switch (v.getId()) {
		case R.id.guide_register_btn:
			RegisterActivity.launch(this, true);
			break;
		case R.id.guide_login_btn:
			LoginActivity.launch(this, true);
			break;
		default:
			break;
		}
	}
}
