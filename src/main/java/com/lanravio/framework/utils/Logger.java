/*
 * Thin wrappers over android.util.Log at info, error and verbose levels; the Class forms use the
 * class's simple name as the tag.
 */
package com.lanravio.framework.utils;

import android.util.Log;

/**
 * Log wrapper; messages without a tag go under the tag "Logger".
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text "null", so every method accepts null.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(LogUtil.makeLogTag(cls), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(LogUtil.makeLogTag(cls), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static class LogUtil {

        public static String makeLogTag(Class<?> cls) {
            return cls.getSimpleName();
        }
    }
}
