package com.lanravio.framework.download;

import android.net.Uri;

/**
 * Names of the download table. The downloads are kept in memory by DownloadManager, which notifies
 * CONTENT_URI on every status change so observers can look at them again.
 */
public class DownloadProvider {

    public static final class DownloadTableMetaData {

        public static final String AUTHORITY = "com.lanravio.framework.download";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_FAILED = 491;

        public static boolean isStatusSuccess(int status) {
            return status >= 200 && status < 300;
        }
    }
}
