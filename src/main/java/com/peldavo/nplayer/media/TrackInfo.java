/*
 * Describes one media track, built from a JSON object or from given values. Parsing picks the
 * track type from the type string, "Video" or "Audio" in any case, and fills mMediaFormat with the
 * matching two keys; any other type gives an unknown track with an empty format. isEqual compares
 * tracks by type, name, subtype, language and format entries, ignoring the enabled flag, the
 * description and the DivX flag.
 */
package com.peldavo.nplayer.media;

import app.util.LanguageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfo {
    public static final String TAG = "TrackInfo";

    public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TRACK_TYPE_VIDEO = 1;
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;
    public static final int MEDIA_TRACK_TYPE_SUBTITLE = 3;

    public int mTrackType = MEDIA_TRACK_TYPE_UNKNOWN;

    /*
     * If type is MEDIA_TRACK_TYPE_VIDEO, it has two items, "width" and "height".
     * If type is MEDIA_TRACK_TYPE_AUDIO, it has two items, "sampleRate" and "channel".
     */
    public Map<String, String> mMediaFormat;

    public String mName = "Unknown";
    public int mSubtype = 0;
    public String mLanguage = "und";
    public boolean mEnabled = false;
    public String mDescription; // can be null
    public boolean mIsDivxPacked;


    /**
     * Only the key "isDivxPacked", in any case, is recognized; any other key returns false.
     */
    public boolean get(String key) {
        if (key.equalsIgnoreCase("isDivxPacked")) {
            return mIsDivxPacked;
        }

        return false;
    }

    /**
     * Both tracks need a non-null format map, since compareEntries reads the key sets of both.
     */
    public boolean isEqual(TrackInfo lhs) {
        if (getTrackType() == lhs.getTrackType()
                && getName().compareTo(lhs.getName()) == 0
                && getSubtype() == lhs.getSubtype()
                && getLanguage().compareTo(lhs.getLanguage()) == 0
                && compareEntries(getMediaFormat(), lhs.getMediaFormat()) == true) {
            return true;
        }

        return false;
    }

    /**
     * Two nulls are equal, while a null and a non-null are not.
     */
    public static boolean equal(Object one, Object two) {
        if (one == two) {
            return true;
        }

        return (one != null && one.equals(two));
    }

    /**
     * Checks every key in the union of both key sets: a key present in only one map, or mapped to
     * unequal values, makes the maps differ. Example: {width=1920, height=1080} against
     * {width=1920} fails on height.
     */
    public static <K extends Comparable<? super K>, V> boolean compareEntries(Map<K, V> leftMap, Map<K, V> rightMap) {
        // collect the keys of both maps
        Set<K> set = new HashSet<K>();

        set.addAll(leftMap.keySet());
        set.addAll(rightMap.keySet());

        Map<K, V> sortedMap = new TreeMap<K, V>();
        for(K key: set) {
            if(leftMap.containsKey(key) != rightMap.containsKey(key) || !equal(leftMap.get(key), rightMap.get(key))) {
                return false;
            }
        }

        return true;
    }

    public TrackInfo(String serializedTrackInfo) throws JSONException {
        JSONObject jsonObject = new JSONObject(serializedTrackInfo);
        init(jsonObject);
    }

    public TrackInfo(JSONObject jsonObject) throws JSONException {
        init(jsonObject);
    }

    /**
     * type, name, subtype, language and enabled must be present, or the getters throw
     * JSONException; description is read only when present.
     */
    private void init(JSONObject jsonObject) throws JSONException {
        Map<String, String> mediaFormat;
        String type = jsonObject.getString("type");
        String name = jsonObject.getString("name");
        int subtype = jsonObject.getInt("subtype");
        String language = jsonObject.getString("language");
        boolean enabled = jsonObject.getBoolean("enabled");
        if (jsonObject.has("description") == true) {
            mDescription = jsonObject.getString("description");
        }
        if (type.equalsIgnoreCase("Video")) {
            // Video width and height are required and kept as strings in the format map.
            String width = jsonObject.getString("width");
            String height = jsonObject.getString("height");
            // Read only for video tracks, with false passed as the default; for other types
            // mIsDivxPacked stays false.
            mIsDivxPacked = LanguageUtil.getBooleanOrDefault(jsonObject, "divx_packed", false);

            mediaFormat = new HashMap<String, String>();
            mediaFormat.put("width", width);
            mediaFormat.put("height", height);
            mTrackType = MEDIA_TRACK_TYPE_VIDEO;
            mMediaFormat = mediaFormat;
        } else if (type.equalsIgnoreCase("Audio")) {
            String sampleRate = jsonObject.getString("sampleRate");
            String channel = jsonObject.getString("channel");

            mediaFormat = new HashMap<String, String>();
            mediaFormat.put("sampleRate", sampleRate);
            mediaFormat.put("channel", channel);
            mTrackType = MEDIA_TRACK_TYPE_AUDIO;
            mMediaFormat = mediaFormat;
        } else {
            mediaFormat = new HashMap<String, String>();
            mTrackType = MEDIA_TRACK_TYPE_UNKNOWN;
            mMediaFormat = mediaFormat;
        }

        mName = name;
        mSubtype = subtype;
        mLanguage = language;
        mEnabled = enabled;
    }

    public int getTrackType() {
        return mTrackType;
    }

    public String getName() {
        return mName;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Map<String, String> getMediaFormat() {
        return mMediaFormat;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The given map is stored as is, not copied, so later changes to it show in this track.
     */
    public TrackInfo(int type, Map<String, String> mediaFormat, String name, int subtype, String language, boolean enabled) {
        mTrackType = type;
        mMediaFormat = mediaFormat;
        mName = name;
        mSubtype = subtype;
        mLanguage = language;
        mEnabled = enabled;
    }
}
