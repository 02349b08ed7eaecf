package com.lanravio.framework.utils;

import android.content.Context;
import android.os.Environment;

import com.lanravio.framework.BaseApplaction;

import java.io.File;

public class Utils {

    /**
     * A directory of that name in the app's external cache, or in the internal cache when no
     * external storage is mounted. The directory itself is not created.
     */
    public static File getDiskCachePath(String dirName) {
        Context context = BaseApplaction.getInstance();
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, dirName);
    }
}
