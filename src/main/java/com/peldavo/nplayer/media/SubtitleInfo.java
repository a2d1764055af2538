/*
 * Carries a subtitle's name, URL and MIME type across a Parcel. writeToParcel writes the three
 * strings in that order and the Parcel constructor reads them back in the same order, so the two
 * must change together; null strings survive the round trip.
 */
package com.peldavo.nplayer.media;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleInfo implements Parcelable {
    public String name;
    public String url;
    public String mimeType;

    public SubtitleInfo(String name, String url, String mimeType) {
        this.name = name;
        this.url = url;
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the format SubtitleInfo(Parcel) reads back.
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(mimeType);
    }

    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel source) {
            return new SubtitleInfo(source);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    public SubtitleInfo(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.mimeType = in.readString();
    }
}
