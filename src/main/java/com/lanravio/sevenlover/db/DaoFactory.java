package com.lanravio.sevenlover.db;

import android.os.Handler;
import android.os.Looper;

import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.db.greendao.DaoSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the app's greenDAO database and tells the listeners of an entity class about changes to
 * its rows. Listeners are always called on the main thread, whichever thread wrote the rows.
 */
public class DaoFactory {

    public static final int EVENT_INSERT = 1;
    public static final int EVENT_UPDATE = 2;
    public static final int EVENT_DELETE = 3;

    public interface DBListener {
        /**
         * @param event    EVENT_INSERT, EVENT_UPDATE or EVENT_DELETE
         * @param entities the rows concerned
         */
        void onDataChanged(int event, List<?> entities);
    }

    private static DaoSession daoSession;
    // The application the session was opened for (a test host starts a new one per test).
    private static DateApplication owner;
    private static final Map<Class<?>, Set<DBListener>> listeners = new HashMap<Class<?>, Set<DBListener>>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens the database on first use. An older schema is upgraded keeping its rows.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null || owner != DateApplication.getInstance()) {
            owner = DateApplication.getInstance();
            UpdateDaoMaster.UpdateDevOpenHelper helper = new UpdateDaoMaster.UpdateDevOpenHelper(
                    DateApplication.getInstance(), Constants.DB_NAME, null);
            daoSession = new UpdateDaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public static void addListener(Class<?> entityClass, DBListener listener) {
        synchronized (listeners) {
            Set<DBListener> set = listeners.get(entityClass);
            if (set == null) {
                set = new LinkedHashSet<DBListener>();
                listeners.put(entityClass, set);
            }
            set.add(listener);
        }
    }

    public static void removeListener(Class<?> entityClass, DBListener listener) {
        synchronized (listeners) {
            Set<DBListener> set = listeners.get(entityClass);
            if (set != null) {
                set.remove(listener);
            }
        }
    }

    /**
     * Tells the listeners of entityClass about changed rows: at once when called on the main
     * thread, otherwise posted to it.
     */
    public static void notifyDataChanged(final Class<?> entityClass, final int event, final List<?> entities) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(entityClass, event, entities);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(entityClass, event, entities);
                }
            });
        }
    }

    private static void deliver(Class<?> entityClass, int event, List<?> entities) {
        List<DBListener> targets;
        synchronized (listeners) {
            Set<DBListener> set = listeners.get(entityClass);
            if (set == null) {
                return;
            }
            // A copy, so a listener may remove itself while being called.
            targets = new ArrayList<DBListener>(set);
        }
        for (DBListener listener : targets) {
            listener.onDataChanged(event, entities);
        }
    }
}
