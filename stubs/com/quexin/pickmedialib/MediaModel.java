/*
 * Stand-in for the media-picker library's picked item (com.quexin.pickmedialib), which no registry
 * serves: one picked file with its name, path, size, duration text and mime type.
 */
package com.quexin.pickmedialib;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {
    private String name;
    private String path;
    private long size;
    private String duration;
    private String mimeType;
    private int flag;
    private int width;
    private int height;

    public MediaModel(String name, String path, long size, String duration, String mimeType) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readString();
        mimeType = in.readString();
        flag = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(duration);
        dest.writeString(mimeType);
        dest.writeInt(flag);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getFlag() {
        return flag;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
