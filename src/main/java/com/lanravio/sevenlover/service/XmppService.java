/*
 * Keeps the XMPP client alive in the background. At creation it builds the client, subscribes to
 * its authentication and send callbacks, and publishes it through DateApplication. It then logs in
 * with the stored user or only connects, and hooks connectivity and phone-state listeners that
 * drive the client. After an authentication with no chat sessions, messages the database reports
 * as unsent are sent again. A list of in-flight messages keeps the same message from being queued
 * twice until the client reports success or failure. A separate receiver rewards completed app
 * installs and installs downloaded packages.
 */
package com.lanravio.sevenlover.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.utils.Logger;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.User;
import com.lanravio.sevenlover.api.request.InstallSuccessRequest;
import com.lanravio.sevenlover.api.request.Request;
import com.lanravio.sevenlover.api.request.RequestHeader;
import com.lanravio.sevenlover.api.response.InstallSuccessResponse;
import com.lanravio.sevenlover.db.provider.ChatMessage;
import com.lanravio.sevenlover.db.provider.MessageDbHelper;
import com.lanravio.sevenlover.utils.Utils;
import com.lanravio.sevenlover.xmpp.ConnectivityReceiver;
import com.lanravio.sevenlover.xmpp.PhoneStateChangeListener;
import com.lanravio.sevenlover.xmpp.XmppClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.jivesoftware.smack.XMPPConnection;

public class XmppService extends Service implements Session.NetworkChangedListener, XmppClient.AuthenticatedListener,
		XmppClient.MessageSendListener {
	/**
	 * Shared with the rest of the app via DateApplication from onCreate until onDestroy clears it.
	 */
	private XmppClient xmppClient;
	private PhoneStateListener phoneStateListener;
	private BroadcastReceiver connectivityReceiver;
	private TelephonyManager telephonyManager;

	/**
	 * Messages handed to the client for resending and not yet reported back; membership uses
	 * ChatMessage.equals through List.contains.
	 */
	private List<ChatMessage> resendingMessages;

	private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Uri data = intent.getData();
			final String packageName = data.getSchemeSpecificPart();

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				// 安装包成功
				HashMap<String, DownloadInfo> apks = Session.getInstance().getDownloadManager().getDownloadingApks();
				// Matches the installed package against the tracked downloads; the break stops
				// after the first match, so one install sends at most one reward request.
				for (final DownloadInfo info : apks.values()) {
					if (packageName.equals(info.mPackageName)) {
						RequestHeader header = RequestHeader.create("date027");
						InstallSuccessRequest body = new InstallSuccessRequest();
						body.setObject_id(info.mTitle);
						HttpTaskExecutor.getInstance().execute(new Request(header, body),
								new ResponseListener<ApiResponse<?>>() {

									@Override
									public void onResponse(ApiResponse<?> response) {
										Logger.i("Resonse", "回头成功");
										// The cast expects the reward response type; the new coin
										// count is stored, observers are notified, and a toast
										// naming info.mDescription coins is posted.
										InstallSuccessResponse successResponse = (InstallSuccessResponse) response
												.getData();
										User.get().storeCoinNumber(successResponse.getCoin_number());
										User.get().notifyChange();
										BaseApplaction.getInstance().notifyChange("action_toast",
												"安装成功，获得" + info.mDescription + "金币");
									}

									@Override
									public void onError(HttpError error) {
									}
								});
						break;
					}
				}

			} else if ("fans.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
				String path = intent.getStringExtra("_data");
				String mimeType = intent.getStringExtra("mimetype");
				if (path != null && "application/vnd.android.package-archive".equals(mimeType)) {
					File file = new File(path);
					// Only a package that the app's own downloads saved in their folder is installed.
					if (file.exists() && file.equals(new File(DateApplication.getInstance().getDownloadCacheDir(), file.getName()))) {
						Utils.installApk(getApplicationContext(), new File(path));
					}
				}
			}
		}
	};
	/**
	 * Guards unregisterReceivers, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean isRegister = false;

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction("fans.intent.action.DOWNLOAD_COMPLETE");
		// With a data scheme set, only intents whose data uses the package scheme match, for every
		// action above.
		filter.addDataScheme("package");
		registerReceiver(mInstallReceiver, filter);
		isRegister = true;
	}

	private void unregisterReceivers() {
		if (isRegister)
			unregisterReceiver(mInstallReceiver);
		isRegister = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		xmppClient = new XmppClient();
		// Listeners are attached before login or connect below, so callbacks from that first
		// attempt are not missed.
		xmppClient.addAuthenticatedListener(this);
		xmppClient.addMessagewSendListener(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DateApplication.getInstance().setXmppClient(xmppClient);
		// A stored user logs in; otherwise the client only connects without credentials.
		if (!User.get().isNull()) {
			xmppClient.login(User.get().getId(), User.get().getPwd(), null);
		} else {
			xmppClient.connect();
		}
		Logger.i("onCreate Service...");
		Session.getInstance().addNetworkChangedListener(this);
		// Both listeners take the client, so they are built after it.
		connectivityReceiver = new ConnectivityReceiver(xmppClient);
		phoneStateListener = new PhoneStateChangeListener(xmppClient);
		resendingMessages = new ArrayList<ChatMessage>();
		registerConnectivityReceiver();
		registerReceivers();
	}

	/**
	 * 注册网络广播接收器
	 */
	private void registerConnectivityReceiver() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, mFilter);
	}

	/**
	 * 取消注册网络广播接收器
	 */
	private void unregisterConnectivityReceiver() {
		// LISTEN_NONE stops the phone-state callbacks registered in registerConnectivityReceiver.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.i("onstart");
		if (!xmppClient.isAuthenticated() && !User.get().isNull()) {
			xmppClient.login(User.get().getId(), User.get().getPwd(), null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate: callbacks, the shared client reference, the network listener
		// and both receiver groups are released.
		xmppClient.removeAuthenticatedListener(this);
		xmppClient.removeMessageSendListner(this);
		DateApplication.getInstance().setXmppClient(null);
		Session.getInstance().removeNetworkChangedListener(this);
		unregisterConnectivityReceiver();
		unregisterReceivers();
	}

	@Override
	public void onNetworkStateChanged(boolean isConnected) {
	}

	@Override
	public void onAuthenticated(XMPPConnection connection) {
		// 客户端一登录成功,发送列表里未发送的消息
		if (xmppClient.getChatSessions().size() == 0) {
			List<ChatMessage> unSendMessages = MessageDbHelper.DEFAULT_HELPER.queryUnSendMessages();
			if (unSendMessages != null && unSendMessages.size() > 0) {
				for (ChatMessage chatMessage : unSendMessages) {
					if (!resendingMessages.contains(chatMessage)) {
						resendingMessages.add(chatMessage);
						xmppClient.sendMessage(chatMessage.toMessage());
					}
				}
			}
		}
	}

	@Override
	public void onMessageSendSuccessful(ChatMessage chatMessage) {
		// Removing on success or failure alike lets a failed message be queued again on a later
		// authentication if it is still reported unsent.
		resendingMessages.remove(chatMessage);
	}

	@Override
	public void onMessageSendFailed(ChatMessage chatMessage) {
		resendingMessages.remove(chatMessage);
	}
}
