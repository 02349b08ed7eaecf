package com.lanravio.sevenlover.xmpp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanravio.framework.utils.Logger;

/**
 * Connects the client again (logging in with the stored account) when mobile data comes back.
 */
public class PhoneStateChangeListener extends PhoneStateListener {

    private final XmppClient xmppClient;

    public PhoneStateChangeListener(XmppClient xmppClient) {
        this.xmppClient = xmppClient;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        Logger.i("data connection state: " + state);
        if (state == TelephonyManager.DATA_CONNECTED) {
            xmppClient.connect();
        }
    }
}
