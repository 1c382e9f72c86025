/*
 * Single page of a chapter, identified by id and index, with its URL read from the track_url JSON
 * key. It is Parcelable so that a Chapter can write and read its page list.
 */
package com.cytedex.comic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Page implements Parcelable, Serializable {
    public int id;

    public int index;

    @SerializedName("track_url")
    public String url;


    public Page() {
    }

    /**
     * Reads id, index and url in the same order writeToParcel writes them; the two methods must
     * stay in step.
     */
    protected Page(Parcel in) {
        id = in.readInt();
        index = in.readInt();
        url = in.readString();
    }

    public Page(String url) {
        this.url = url;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(index);
        dest.writeString(url);
    }
}
