/*
 * Retries the client's connection in a loop with a growing delay, and stops once the client is
 * connected, the client is disconnecting, or the thread is interrupted. Each round sleeps first,
 * so the first attempt comes only after 10 seconds. It connects only when the network is available
 * and counts every round that ends without a connection. An interrupt reports reconnectionFailed
 * through the client's handler.
 */
package com.lanravio.sevenlover.xmpp;

import android.util.Log;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.sevenlover.DateApplication;

public class ReconnectionThread extends Thread {

    private final static String LOGTAG = Logger.LogUtil.makeLogTag(ReconnectionThread.class);
    private final XmppClient xmppClient;
    private int attempts;

    ReconnectionThread(XmppClient xmppClient) {
        this.xmppClient = xmppClient;
        this.attempts = 0;
    }

    @Override
    public void run() {
        try {
            while (!this.isInterrupted()) {
                // Interrupting the thread during this sleep ends the loop through the catch block.
                Thread.sleep(waiting() * 1000L);
                Log.d(LOGTAG, "Trying to reconnect in " + waiting()
                        + " seconds");
                if (xmppClient.isDisconnecting()) {
                    Log.d(LOGTAG, "stop recconnect thread , because xmppclient shutdown now.");
                    return;
                }
                if (NetworkUtil.isNetworkAvailable(DateApplication.getInstance())) {
                    xmppClient.connect();
                }
                // Checked even when the network was unavailable, so a connection made elsewhere
                // also ends the loop.
                if (xmppClient.isConnected()) {
                    return;
                }
                attempts++;
            }
        } catch (final InterruptedException e) {
            xmppClient.getHandler().post(new Runnable() {
                public void run() {
                    xmppClient.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    /**
     * Delay in seconds by attempt count: 10 for 0 to 7, 60 for 8 to 13, 300 for 14 to 20 and 600
     * after that.
     */
    private int waiting() {
        if (attempts > 20) {
            return 10 * 60;
        }
        if (attempts > 13) {
            return 5 * 60;
        }
        if (attempts > 7) {
            return 60;
        }

        return 10;
    }

}
