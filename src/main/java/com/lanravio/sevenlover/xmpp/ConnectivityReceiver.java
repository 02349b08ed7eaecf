package com.lanravio.sevenlover.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;

/**
 * Connects the client again (logging in with the stored account) when the network comes back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final XmppClient xmppClient;

    public ConnectivityReceiver(XmppClient xmppClient) {
        this.xmppClient = xmppClient;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtil.isNetworkAvailable(context);
        Logger.i("network changed, available=" + available);
        if (available) {
            xmppClient.connect();
        }
    }
}
