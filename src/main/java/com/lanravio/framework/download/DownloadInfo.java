package com.lanravio.framework.download;

/**
 * One download. mStatus is one of the DownloadTableMetaData STATUS_ values; it and mData change on
 * the main thread only.
 */
public class DownloadInfo {

    public long mId;
    public String mUri;
    public int mStatus;
    /** For an APK, the package name read from the file once it is saved. */
    public String mPackageName;
    /** Name of the saved file (see Helper.generateSaveFile) and key of the download maps. */
    public String mTitle;
    public String mDescription;
    public String mMimeType;
    public int mDestination;
    public int mSourceType;
    /** Path of the saved file. */
    public String mData;
}
