/*
 * Describes one playable entry (URL, title, file name, type code, size, subtitle lists and saved
 * playback state) and carries it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must use the same order: three strings, type, size, then each subtitle list
 * as a count followed by an array only when the count is positive, then the recent-play flag.
 * Position, duration, track selections, the subtitle-selection map and config are not parceled, so
 * a copy rebuilt from a Parcel has them at their defaults.
 */
package com.peldavo.nplayer.media;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaPlayerItem implements Parcelable {

    public final static int FILE_TYPE_UNKNOWN = 0;
    public final static int FILE_TYPE_GENERIC_FILE = 1;
    public final static int FILE_TYPE_AUDIO = 3;
    public final static int FILE_TYPE_VIDEO = 5;
    public final static int FILE_TYPE_IMAGE = 7;
    public final static int FILE_TYPE_SUBTITLE = 9;
    public final static int FILE_TYPE_DIRECT_URL = 11;
    public final static int FILE_TYPE_DIRECTORY = 65536;
    public final static int FILE_TYPE_PLAYLIST = 196608;

    public String url;
    public String title;
    public String fileName;
    public int fileType;
    public long fileSize;
    public ArrayList<SubtitleInfo> subtitles;
    public ArrayList<SubtitleInfo> extSubtitles;
    /**
     * Defaults to true and is parceled as 1 or 0.
     */
    public boolean regRecentPlayInfo = true;
    public double position;
    public double duration;
    /**
     * -1 means no track index has been chosen, and a Parcel round trip resets both indexes to -1.
     */
    public int selectAudioTrackIndex = -1;
    public int selectVideoTrackIndex = -1;
    public HashMap<Integer, Boolean> selectSubtitleTrackMap;
    public Config config;


    public MediaPlayerItem() {

    }

    public MediaPlayerItem(Parcel in) {
        url = in.readString();
        title = in.readString();
        fileName = in.readString();
        fileType = in.readInt();
        fileSize = in.readLong();

        // The count only decides whether an array follows, and the list is rebuilt from the
        // array's own length; when the count is 0 the list stays null rather than empty.
        int subtitlesCount = in.readInt();

        if (subtitlesCount > 0) {
            Parcelable arr[] = in.readParcelableArray(SubtitleInfo.class.getClassLoader());
            subtitles = new ArrayList<>();
            for (Parcelable subtitle : arr) {
                subtitles.add((SubtitleInfo) subtitle);
            }
        }

        int extSubtitlesCount = in.readInt();

        if (extSubtitlesCount > 0) {
            Parcelable arr[] = in.readParcelableArray(SubtitleInfo.class.getClassLoader());
            extSubtitles = new ArrayList<>();
            for (Parcelable subtitle : arr) {
                extSubtitles.add((SubtitleInfo) subtitle);
            }
        }

        // Any stored value other than 1 reads back as false.
        regRecentPlayInfo = (in.readInt() == 1);
    }

    public MediaPlayerItem(String url, String title) {
        this.url = url;
        this.title = title;
        // The file name copies the title, the type stays FILE_TYPE_UNKNOWN, and the size stays 0.
        this.fileName = title;
        this.fileType = FILE_TYPE_UNKNOWN;
    }

    public MediaPlayerItem(String url, String title, String fileName, int fileType, long fileSize) {
        this.url = url;
        this.title = title;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    public static class Config {

    }

    public Config getConfig() {
        return null;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public ArrayList<SubtitleInfo> getSubtitles() {
        return subtitles;

    }

    /**
     * Returns early when a stored entry's URL equals the given one, so calling this twice with
     * "a.srt" leaves one entry that keeps the first description and MIME type. The list is created
     * lazily on the first add.
     */
    public void addExtSubtitle(String description,  String url, String mimeType) {
        if (extSubtitles == null) {
            extSubtitles = new ArrayList<SubtitleInfo>();
        }

        for(SubtitleInfo subtitleInfo : extSubtitles) {
            if(subtitleInfo.getUrl().equals(url))
                return;
        }

        extSubtitles.add(new SubtitleInfo(description, url, mimeType));
    }

    /**
     * Unlike addExtSubtitle, this does not check for duplicate URLs, so the same URL can appear
     * more than once.
     */
    public void addSubtitle(String description,  String url, String mimeType) {
        if (subtitles == null) {
            subtitles = new ArrayList<SubtitleInfo>();
        }

        subtitles.add(new SubtitleInfo(description, url, mimeType));
    }

    public List<SubtitleInfo> getExtSubtitles() {
        return extSubtitles;
    }

    /**
     * Sets the list to null instead of leaving it empty, which matches how the Parcel constructor
     * represents no entries; addExtSubtitle recreates it when needed.
     */
    public void clearExtSubtitles() {
        if (extSubtitles != null) {
            extSubtitles.clear();
            extSubtitles = null;
        }
    }
    public double getDuration() {
        return duration;
    }

    public void setDuration(double dur) {
        this.duration = dur;
    }

    public double getPosition() {
        return position;
    }

    public void setPosition(double pos) {
        this.position = pos;
    }

    public int getSelectAudioTrackIndex() {
        return selectAudioTrackIndex;
    }

    public void setSelectAudioTrackIndex(int selectAudioTrackIndex) {
        this.selectAudioTrackIndex = selectAudioTrackIndex;
    }

    public int getSelectVideoTrackIndex() {
        return selectVideoTrackIndex;
    }

    public void setSelectVideoTrackIndex(int selectVideoTrackIndex) {
        this.selectVideoTrackIndex = selectVideoTrackIndex;
    }

    public HashMap<Integer, Boolean> getSelectSubtitleTrackMap() {
        return selectSubtitleTrackMap;
    }

    public void setSelectSubtitleTrackMap(HashMap<Integer, Boolean> selectSubtitleTrackMap) {
        this.selectSubtitleTrackMap = selectSubtitleTrackMap;
    }

    public boolean isRegRecentPlayInfo() {
        return regRecentPlayInfo;
    }

    public void setRegRecentPlayInfo(boolean regRecentPlayInfo) {
        this.regRecentPlayInfo = regRecentPlayInfo;
    }


    @Override
    @SuppressLint("WrongConstant")
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeInt(fileType);
        dest.writeLong(fileSize);
        // Null and empty lists both write a count of 0 and no array, so the reader cannot tell
        // them apart and produces null for both.
        if (subtitles != null) {
            dest.writeInt(subtitles.size());
            if (subtitles.size() > 0) {
                dest.writeParcelableArray(subtitles.toArray(new SubtitleInfo[subtitles.size()]), flags);
            }
        } else {
            dest.writeInt(0);
        }
        if (extSubtitles != null) {
            dest.writeInt(extSubtitles.size());
            if (extSubtitles.size() > 0) {
                dest.writeParcelableArray(extSubtitles.toArray(new SubtitleInfo[extSubtitles.size()]), flags);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(regRecentPlayInfo ? 1 : 0);
    }

    /**
     * Parcelable unmarshalling looks up this field, and it delegates to the Parcel constructor, so
     * field order is defined there and in writeToParcel.
     */
    public static final Parcelable.Creator<MediaPlayerItem> CREATOR
            = new Parcelable.Creator<MediaPlayerItem>() {
        public MediaPlayerItem createFromParcel(Parcel in) {
            return new MediaPlayerItem(in);
        }

        public MediaPlayerItem[] newArray(int size) {
            return new MediaPlayerItem[size];
        }
    };
}
