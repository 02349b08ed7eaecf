/*
 * Wraps one named SharedPreferences file, opened private on the application instance, so the
 * constructor needs BaseApplaction.getInstance() to be set already. Each read returns the given
 * default when the key is missing.
 */
package com.lanravio.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one name, opened on the application context.
 */
public class SP {

    private SharedPreferences sp;

    public SP(String name) {
        sp = BaseApplaction.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Each put or remove opens its own editor and applies it, so the write reaches disk
     * asynchronously and several puts in a row are several separate commits.
     */
    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
