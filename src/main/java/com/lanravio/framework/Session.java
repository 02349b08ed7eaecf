/*
 * Holds app-wide state built from one context: display metrics set from outside, the download
 * manager and the last known connectivity. The constructor stores itself as the static instance,
 * so getInstance returns null until a Session has been made. A connectivity receiver registered on
 * the application context compares each broadcast with isConnected and calls the registered
 * listeners only when the value flips. The device id and version name are read on demand each
 * time.
 */
package com.lanravio.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 通用数据：屏幕参数、版本、设备号、网络状态和下载管理。Built once by BaseApplaction.onCreate.
 */
public class Session {

    private static Session mInstance;

    private Context mContext;
    private DisplayMetrics displayMetrics;
    private DownloadManager downloadManager;
    private boolean isConnected;
    private List<NetworkChangedListener> networkListeners = new ArrayList<NetworkChangedListener>();

    /**
     * Tells the listeners only when connectivity really changes, not on the sticky broadcast that
     * arrives right after registering.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtil.isNetworkAvailable(context);
            if (connected != isConnected) {
                isConnected = connected;
                // Iterates over a copy so a listener may add or remove listeners from inside its
                // callback without a ConcurrentModificationException.
                for (NetworkChangedListener listener : new ArrayList<NetworkChangedListener>(networkListeners)) {
                    listener.onNetworkStateChanged(connected);
                }
            }
        }
    };

    public Session(Context context) {
        mInstance = this;
        mContext = context.getApplicationContext();
        downloadManager = new DownloadManager(mContext);
        // Must come before registerReceiver: with isConnected already current, the broadcast
        // delivered on registration compares equal and calls no one.
        isConnected = NetworkUtil.isNetworkAvailable(mContext);
        mContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Session getInstance() {
        return mInstance;
    }

    public DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package manager does not know this package name.
            return null;
        }
    }

    /**
     * ANDROID_ID; where the system has none, an id made once and kept in preferences.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            SharedPreferences sp = mContext.getSharedPreferences("session", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                // The 32 hex digits of a random UUID with the dashes removed, cut to the first 16.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                // Saved so later calls return the same id for as long as these preferences are
                // kept.
                sp.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void addNetworkChangedListener(NetworkChangedListener listener) {
        // A listener already present is not added twice, so it is called once per change.
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkChangedListener(NetworkChangedListener listener) {
        networkListeners.remove(listener);
    }

    public interface NetworkChangedListener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
