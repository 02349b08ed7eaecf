package com.lanravio.sevenlover.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Fields shared by a picked photo and a photo folder. isNetUrl is 1 when the paths are URLs, 0 for
 * files on the device. Serializable as well, because a photo list also travels as a Serializable
 * intent extra.
 */
public class PhotoBase implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String imgPath;
    public String thumbPath;
    public String compressedPath;
    public int isNetUrl;

    public boolean isNet() {
        return isNetUrl == 1;
    }

    /**
     * Fills the given instance in the order writeToParcel wrote the fields and returns it.
     */
    public static <T extends PhotoBase> T readFromParcel(Parcel source, T photo) {
        photo.id = source.readString();
        photo.imgPath = source.readString();
        photo.thumbPath = source.readString();
        photo.compressedPath = source.readString();
        photo.isNetUrl = source.readInt();
        return photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgPath);
        dest.writeString(thumbPath);
        dest.writeString(compressedPath);
        dest.writeInt(isNetUrl);
    }
}
