/*
 * Holds process-wide services for the app, all reachable through the static instance that onCreate
 * sets: an in-memory key/value map, a private SharedPreferences store, a main-thread Handler, disk
 * cache directories and a registry of observers keyed by any object. onCreate must run before
 * getInstance or any cache, post or session call, because those fields are assigned there. The
 * registry works in three steps: registerChange adds an Observer to a set under a key,
 * unRegisterChange removes it, and notifyChange calls update(null, data) on each Observer in that
 * key's set.
 */
package com.lanravio.framework;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.lanravio.framework.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseApplaction extends Application {

    public static final boolean isDebug = false;
    private Handler mainThreadHandler;

    private SharedPreferences persistentCache;
    private ConcurrentHashMap<Object, Object> mQuickCache;
    /**
     * Equals 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    static int MAX_MEMORY_SIZE = 20 * 1024 * 1024;

    public static final int MAX_IMAGE_WIDTH = 1080;
    public static final int MAX_IMAGE_HEIGHT = 1920;

    private static BaseApplaction mInstance;
    private Session session;

    private HashMap<Object, Set<Observer>> observersMap = new HashMap<Object, Set<Observer>>();

    @Override
    public void onCreate() {
        super.onCreate();
        // 内存控制
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        // getInstance returns null until this assignment has run.
        mInstance = this;
        session = new Session(this);
        mQuickCache = new ConcurrentHashMap<Object, Object>();
        persistentCache = getSharedPreferences("local_cache", Context.MODE_PRIVATE);
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // 图片缓存设置
        File dir = Utils.getDiskCachePath("photo_cache");
        // File.mkdir creates only the last path segment, so the parent of the directory from Utils
        // must already exist for this to succeed.
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = Utils.getDiskCachePath("common_cache");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * @return BaseApplaction instance.
     */
    public static BaseApplaction getInstance() {
        return mInstance;
    }

    /**
     * 快速存放Map中存入一份数据。
     */
    public void quickCache(Object key, Object object) {
        // ConcurrentHashMap rejects null keys and values, so a null key or object here throws
        // NullPointerException.
        mQuickCache.put(key, object);
    }

    public void persistentlyCache(String key, String value) {
        // commit writes to disk synchronously, so the calling thread waits for the write.
        persistentCache.edit().putString(key, value).commit();
    }

    public String getPersistentCache(String key) {
        // Returns null when the key was never stored.
        return persistentCache.getString(key, null);
    }

    /**
     * 拿出快速map中存放的数据，存取只有一次，使用完成后会删除对象引用。
     */
    public Object popCache(Object key) {
        // remove hands back the stored value and drops the entry, so a second pop with the same
        // key returns null.
        return mQuickCache.remove(key);
    }

    /**
     * 快速map中存放的数据存取多次。尽可能使用{@link #popCache(Object)}方法。
     */
    public Object getCache(Object key) {
        return mQuickCache.get(key);
    }

    /**
     * 快速获取一些通用数据，如{@link DisplayMetrics}等信息。
     */
    public Session getSession() {
        return session;
    }

    /**
     * 获取图片的缓存路径
     */
    public File getImageCacheDir() {
        return Utils.getDiskCachePath("photo_cache");
    }

    /**
     * 获取文件的缓存路径
     */
    public File getDownloadCacheDir() {
        return Utils.getDiskCachePath("common_cache");
    }

    public File getUploadCacheDir(){
        return Utils.getDiskCachePath("upload_dir");
    }

    /**
     * 主要用于获取用户相关信息
     */
    public abstract BaseUser getCurrentUser();

    public void clearQuickCache() {
        mQuickCache.clear();
    }

    /**
     * Posts the runnable to the main thread.
     */
    public void post(Runnable runnable) {
        // The runnable runs on the main looper whatever thread calls this.
        mainThreadHandler.post(runnable);
    }

    public void postDelay(Runnable runnable, int delay) {
        // The delay is in milliseconds, measured from the time of the call.
        mainThreadHandler.postDelayed(runnable, delay);
    }

    public void registerChange(Object object, Observer observer) {
        Set<Observer> observers = observersMap.get(object);
        if (observers == null) {
            observers = new HashSet<Observer>();
            observersMap.put(object, observers);
        }
        // The HashSet ignores adding the same observer twice under one key, so it is notified once
        // per notifyChange.
        observers.add(observer);
    }

    public void unRegisterChange(Object object, Observer observer) {
        Set<Observer> observers = observersMap.get(object);
        if (observers != null) {
            // The key's set stays in the map even when it becomes empty.
            observers.remove(observer);
        }
    }

    public void notifyChange(Object key, Object data) {
        Set<Observer> observers = observersMap.get(key);
        if (observers != null) {
            // Iterates over a copy so an observer may unregister itself inside update without a
            // ConcurrentModificationException; the Observable argument is always null.
            for (Observer observer : new HashSet<Observer>(observers)) {
                observer.update(null, data);
            }
        }
    }

}
