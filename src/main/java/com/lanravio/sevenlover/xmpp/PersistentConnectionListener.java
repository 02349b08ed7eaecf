/*
 * A Smack connection listener that only logs, except when the connection closes on an error. Then
 * it starts the client's reconnection thread, unless the client reports that it is disconnecting.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.framework.utils.Logger;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Keeps the connection up: a connection lost by error starts the client's reconnection thread,
 * unless the client is shutting it down.
 */
public class PersistentConnectionListener implements ConnectionListener {

    private final XmppClient xmppClient;

    public PersistentConnectionListener(XmppClient xmppClient) {
        this.xmppClient = xmppClient;
    }

    @Override
    public void connectionClosed() {
        // A normal close starts no reconnection.
        Logger.i("xmpp connection closed.");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.e("xmpp connection closed on error: " + e);
        // This check stops an error raised during the client's own disconnect from starting a
        // reconnection.
        if (!xmppClient.isDisconnecting()) {
            xmppClient.startReconnectionThread();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        Logger.i("xmpp reconnecting in " + seconds + " s");
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.i("xmpp reconnection successful.");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.e("xmpp reconnection failed: " + e);
    }
}
