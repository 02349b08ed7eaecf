/*
 * Keeps process-wide state: the current User, created in onCreate after Api.init, and one shared
 * XmppClient. setXmppClient stores a client and wakes every waiter; asynGetXmppClient answers at
 * once when a client exists, otherwise runs a task on its own cached pool that blocks until one is
 * set and then calls the listener on the main thread.
 */
package com.lanravio.sevenlover;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.sevenlover.api.Api;
import com.lanravio.sevenlover.service.XmppService;
import com.lanravio.sevenlover.xmpp.XmppClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DateApplication extends BaseApplaction {

    private XmppClient mXmppClient;
    // The wait for the client may be long, so it has threads of its own and holds up no AsyncTask.
    private static final Executor xmppWaitExecutor = Executors.newCachedThreadPool();

    private ReentrantLock xmppLock;
    private Condition condition;

    private User user;

    public DateApplication() {
        super();
        xmppLock = new ReentrantLock();
        condition = xmppLock.newCondition();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Api.init();
        user = new User();
    }

    public static DateApplication getInstance() {
        return (DateApplication) BaseApplaction.getInstance();
    }

    public void startXmppService() {
        Intent intent = new Intent(this,
                XmppService.class);
        startService(intent);
    }

    /**
     * Signalling while holding xmppLock means a waiter that saw null is already parked in await,
     * so no wake-up is lost; passing null wakes nobody.
     */
    public void setXmppClient(XmppClient client) {
        mXmppClient = client;
        if (client != null) {
            xmppLock.lock();
            condition.signalAll();
            xmppLock.unlock();
        }
    }

    public XmppClient getXmppClient() {
        return mXmppClient;
    }

    public void asynGetXmppClient(final XmppClientCreatedListener xmppClientCreatedListener) {
        if (mXmppClient != null) {
            xmppClientCreatedListener.onXmppClientCreated(mXmppClient);
        } else {
            AsyncTask<Void, Void, Void> xmppCreateTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    xmppLock.lock();
                    // The loop re-checks after every wake-up, so spurious wake-ups and interrupts,
                    // which are only printed, do not end the wait.
                    while (mXmppClient == null) {
                        try {
                            condition.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    xmppLock.unlock();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // mXmppClient can be set back to null after the wait ends, so this keeps the
                    // listener from receiving null.
                    if (mXmppClient != null) {
                        xmppClientCreatedListener.onXmppClientCreated(mXmppClient);
                    }
                }
            };
            xmppCreateTask.executeOnExecutor(xmppWaitExecutor);
        }
    }

    @Override
    public User getCurrentUser() {
        return user;
    }

    /**
     * Clears the existing User in place, so getCurrentUser keeps returning the same object.
     */
    public void clearUser() {
        if (user != null) {
            user.clear();
        }
    }

    public interface XmppClientCreatedListener {
        public void onXmppClientCreated(XmppClient xmppClient);
    }
}
