/*
 * A photo entry built on PhotoBase that can be sent through a Parcel. Its equality and hash rules
 * treat net photos apart from local ones.
 */
package com.lanravio.sevenlover.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片的类
 */
public class Photo extends PhotoBase {
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

        @Override
        public Photo createFromParcel(Parcel source) {
            return PhotoBase.readFromParcel(source, new Photo());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Photo photo = (Photo) o;
        // Two distinct objects match only when neither is a net photo and their imgPath strings
        // are equal, so a net photo equals nothing but itself.
        return isNetUrl == 1 || photo.isNet() ? false : imgPath.equals(photo.imgPath);
    }

    @Override
    public int hashCode() {
        // Net photos hash by thumbPath, all others by imgPath.
        return isNetUrl == 1 ? thumbPath.hashCode() : imgPath.hashCode();
    }

    public String getName() {
        String name = null;
        if (imgPath != null) {
            int index = imgPath.lastIndexOf("/");
            if (index >= 0) {
                // The result keeps the slash: "/sd/a.jpg" gives "/a.jpg". A null path, or one
                // without "/", gives null.
                name = imgPath.substring(index);
            }
        }
        return name;
    }
}
