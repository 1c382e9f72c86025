/*
 * A chapter of a comic together with its pages. It can pass between Android components as a
 * Parcelable or be written with Java serialization, and getShortName turns the raw name into a
 * display label.
 */
package com.cytedex.comic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cytedex.comic.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Parcelable, Serializable {
    @SerializedName("comic_id")
    public int comicId;
    public String name;
    @SerializedName("track_url")
    public String trackUrl;
    public int index;

    public List<Page> pages;

    public boolean isDownload;

    public boolean isComplete;

    public Chapter() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    protected Chapter(Parcel in) {
        comicId = in.readInt();
        name = in.readString();
        trackUrl = in.readString();
        index = in.readInt();
        pages = in.createTypedArrayList(Page.CREATOR);
        // Each boolean is stored as one byte, and any nonzero value means true.
        isDownload = in.readByte() != 0;
        isComplete = in.readByte() != 0;
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFullName() {
        return name;
    }

    /**
     * Passes name through CommonUtils.substringFrom with base, then passes that result through it
     * again with an underscore. An empty result falls back to the full name, and an empty name
     * falls back to a label built from index; for example, index 3 gives 第3集.
     */
    public String getShortName(String base) {
        String shortName = CommonUtils.substringFrom("_", CommonUtils.substringFrom(base, name));
        if (TextUtils.isEmpty(shortName)) {
            shortName = getFullName();
            if (TextUtils.isEmpty(shortName)) {
                shortName = "第" + index + "集";
            }
        }
        return shortName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comicId);
        dest.writeString(name);
        dest.writeString(trackUrl);
        dest.writeInt(index);
        dest.writeTypedList(pages);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
    }
}
