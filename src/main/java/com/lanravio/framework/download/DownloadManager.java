/*
 * Keeps every download in memory by id and, for APKs and audio, also by title; enqueue assigns the
 * next id and starts one daemon thread per download. The worker thread does the HTTP GET and file
 * write, while each status change is handed to the main thread through publish, which updates the
 * DownloadInfo, notifies observers and, on success, broadcasts completion to this app's receivers.
 * remove may be called at any time; a download it has dropped still runs to the end but sends no
 * completion broadcast.
 */
package com.lanravio.framework.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.download.DownloadProvider.DownloadTableMetaData;
import com.lanravio.framework.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Fetches each enqueued request by HTTP GET on its own thread into the file Helper.generateSaveFile
 * names after the title. Downloads are kept in memory; APKs and audio are also listed by title.
 * Each status change notifies DownloadTableMetaData.CONTENT_URI, and a finished download sends
 * Constants.ACTION_DOWNLOAD_COMPLETE with the data uri "package:&lt;mPackageName&gt;".
 */
public class DownloadManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context mContext;
    /**
     * Incremented inside the synchronized enqueue, so ids start at 1 and one manager never hands
     * out the same id twice.
     */
    private long mNextId = 1;
    private HashMap<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();
    /**
     * Keyed by title: a later request with the same title replaces the earlier entry here while
     * both stay in mDownloads.
     */
    private HashMap<String, DownloadInfo> mDownloadingApks = new HashMap<String, DownloadInfo>();
    private HashMap<String, DownloadInfo> mDownloadingAmr = new HashMap<String, DownloadInfo>();

    public DownloadManager(Context context) {
        mContext = context;
    }

    public HashMap<String, DownloadInfo> getDownloadingApks() {
        return mDownloadingApks;
    }

    public HashMap<String, DownloadInfo> getDownloadingAmr() {
        return mDownloadingAmr;
    }

    public synchronized long enqueue(DownloadRequest request) {
        final DownloadInfo info = new DownloadInfo();
        info.mId = mNextId++;
        info.mUri = request.uri.toString();
        info.mPackageName = request.packageName;
        info.mTitle = request.title;
        info.mDescription = request.description;
        info.mMimeType = request.mimeType;
        info.mDestination = request.destination;
        info.mSourceType = request.sourceType;
        info.mStatus = DownloadTableMetaData.STATUS_PENDING;
        mDownloads.put(info.mId, info);
        // At most one title map is chosen: the APK type matched exactly, or any type beginning
        // with "audio/"; other types, and null, go only into mDownloads.
        if (APK_MIME_TYPE.equals(info.mMimeType)) {
            mDownloadingApks.put(info.mTitle, info);
        } else if (info.mMimeType != null && info.mMimeType.startsWith("audio/")) {
            mDownloadingAmr.put(info.mTitle, info);
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                download(info);
            }
        }, "download-" + info.mId);
        thread.setDaemon(true);
        thread.start();
        return info.mId;
    }

    /**
     * Forgets the download and deletes its file.
     */
    public synchronized void remove(long id) {
        DownloadInfo info = mDownloads.remove(id);
        if (info == null) {
            return;
        }
        // Compared by identity so that removing an older download does not drop a newer one that
        // took over the same title.
        if (mDownloadingApks.get(info.mTitle) == info) {
            mDownloadingApks.remove(info.mTitle);
        }
        if (mDownloadingAmr.get(info.mTitle) == info) {
            mDownloadingAmr.remove(info.mTitle);
        }
        // mData is set only by a successful publish, so before that no file is deleted here.
        if (info.mData != null) {
            new File(info.mData).delete();
        }
        mContext.getContentResolver().notifyChange(DownloadTableMetaData.CONTENT_URI, null);
    }

    private void download(DownloadInfo info) {
        publish(info, DownloadTableMetaData.STATUS_RUNNING, null);
        HttpURLConnection connection = null;
        String path = null;
        try {
            // 15 s to connect and 30 s between reads; either timeout throws and the download is
            // marked failed.
            connection = (HttpURLConnection) new URL(info.mUri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails, e.g. 404 / 100 = 4; the IOException takes the
            // failure path below.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + info.mUri);
            }
            // getContentLength is -1 when the length is unknown, which never exceeds the free
            // space, so the space check then passes.
            path = Helper.generateSaveFile(info.mTitle, info.mMimeType, info.mDestination,
                    connection.getContentLength(), info.mSourceType);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed even when the copy loop throws, the output first.
                out.close();
                in.close();
            }
            publish(info, DownloadTableMetaData.STATUS_SUCCESS, path);
        } catch (Exception e) {
            Logger.e(DownloadManager.class, "download failed: " + info.mUri + ", " + e);
            // path is set only once generateSaveFile has returned, so a failure before it, such as
            // a bad response code, deletes nothing; a later failure deletes the partial file.
            if (path != null) {
                new File(path).delete();
            }
            publish(info, DownloadTableMetaData.STATUS_FAILED, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void publish(final DownloadInfo info, final int status, final String path) {
        BaseApplaction.getInstance().post(new Runnable() {

            @Override
            public void run() {
                // Applied before notifyChange so observers that look again see the new status and
                // path.
                info.mStatus = status;
                if (path != null) {
                    info.mData = path;
                    if (APK_MIME_TYPE.equals(info.mMimeType)) {
                        // The install receiver matches the installed package against this name.
                        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(path, 0);
                        if (packageInfo != null) {
                            info.mPackageName = packageInfo.packageName;
                        }
                    }
                }
                mContext.getContentResolver().notifyChange(DownloadTableMetaData.CONTENT_URI, null);
                // The identity check skips the broadcast for a download removed while it ran.
                if (DownloadTableMetaData.isStatusSuccess(status) && mDownloads.get(info.mId) == info) {
                    Intent intent = new Intent(Constants.ACTION_DOWNLOAD_COMPLETE,
                            Uri.parse("package:" + info.mPackageName));
                    // setPackage limits delivery to receivers in this application.
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra(Constants.EXTRA_DATA, info.mData);
                    intent.putExtra(Constants.EXTRA_MIMETYPE, info.mMimeType);
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    public static class DownloadRequest {

        /**
         * Read directly by enqueue; unset strings stay null and ints 0, and a null uri makes
         * enqueue throw at toString.
         */
        private Uri uri;
        private String packageName;
        private String title;
        private String description;
        private String mimeType;
        private int destination;
        private int sourceType;

        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setDestination(int destination) {
            this.destination = destination;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * No notification is shown.
         */
        public void setShowRunningNotification(boolean show) {
        }
    }
}
