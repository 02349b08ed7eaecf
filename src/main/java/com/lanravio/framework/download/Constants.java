package com.lanravio.framework.download;

/**
 * Names of the broadcast sent when a download has finished.
 */
public class Constants {

    public static final String ACTION_DOWNLOAD_COMPLETE = "fans.intent.action.DOWNLOAD_COMPLETE";
    /** Path of the saved file. */
    public static final String EXTRA_DATA = "_data";
    public static final String EXTRA_MIMETYPE = "mimetype";
}
