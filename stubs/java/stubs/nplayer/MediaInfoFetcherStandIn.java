package stubs.nplayer;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MediaInfoFetcher's native side. extractMediaFileInfo reads what a local MP4's boxes give
 * (duration, and per track its type, codec, language, size or sample rate and channels) as JSON;
 * fetch, which asks an online media-info service, answers as a service that cannot be reached
 * (onError(null, 503, ...)).
 */
public class MediaInfoFetcherStandIn {
    public static Object extractMediaFileInfoNative(Object thiz, Object[] a) {
        String url = (String) a[0];
        String path = url.startsWith("file://") ? url.substring(7) : url;
        try {
            RandomAccessFile f = new RandomAccessFile(new File(path), "r");
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            f.close();
            JSONObject info = new JSONObject();
            info.put("url", url);
            info.put("fileSize", b.length);
            JSONArray tracks = new JSONArray();
            if (!boxes(b, 0, b.length, info, tracks, null)) return null;
            info.put("tracks", tracks);
            return info.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Walks the boxes in [s, e); false when this is no MP4 (no moov). */
    static boolean boxes(byte[] b, int s, int e, JSONObject info, JSONArray tracks, JSONObject track) throws Exception {
        boolean moov = false;
        while (s + 8 <= e) {
            int size = (int) StandIns.u32(b, s);
            String type = new String(b, s + 4, 4, "ISO-8859-1");
            if (size < 8 || s + size > e) break;
            int d = s + 8;
            if (type.equals("ftyp")) {
                info.put("container", "mp4");
                info.put("brand", new String(b, d, 4, "ISO-8859-1").trim());
            } else if (type.equals("moov")) {
                moov = true;
                info.put("duration", StandIns.mp4Duration(b));
                boxes(b, d, s + size, info, tracks, null);
            } else if (type.equals("trak")) {
                JSONObject t = new JSONObject();
                boxes(b, d, s + size, info, tracks, t);
                tracks.put(t);
            } else if (type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                boxes(b, d, s + size, info, tracks, track);
            } else if (track != null && type.equals("tkhd")) {
                int o = d + (b[d] == 1 ? 88 : 76);
                if (StandIns.u32(b, o) > 0) {
                    track.put("width", StandIns.u32(b, o) >> 16);
                    track.put("height", StandIns.u32(b, o + 4) >> 16);
                }
            } else if (track != null && type.equals("mdhd")) {
                int l = (b[d + (b[d] == 1 ? 32 : 20)] & 0xff) << 8 | (b[d + (b[d] == 1 ? 33 : 21)] & 0xff);
                track.put("language", "" + (char) ((l >> 10 & 31) + 0x60) + (char) ((l >> 5 & 31) + 0x60) + (char) ((l & 31) + 0x60));
            } else if (track != null && type.equals("hdlr")) {
                String h = new String(b, d + 8, 4, "ISO-8859-1");
                track.put("type", h.equals("vide") ? "Video" : h.equals("soun") ? "Audio" : h);
            } else if (track != null && type.equals("stsd")) {
                int entry = d + 8;
                track.put("codec", new String(b, entry + 4, 4, "ISO-8859-1"));
                if ("Audio".equals(track.optString("type"))) {
                    track.put("channel", (b[entry + 24] & 0xff) << 8 | (b[entry + 25] & 0xff));
                    track.put("sampleRate", StandIns.u32(b, entry + 32) >> 16);
                }
            }
            s += size;
        }
        return moov;
    }

    public static Object newNativeContext(Object thiz, Object[] a) {
        return StandIns.put(new String[] { (String) a[0] });
    }

    public static Object releaseNativeContext(Object thiz, Object[] a) {
        StandIns.remove(StandIns.context(thiz));
        return null;
    }

    public static Object setLanguageNative(Object thiz, Object[] a) {
        String[] language = (String[]) StandIns.of(thiz);
        if (language != null) language[0] = (String) a[0];
        return null;
    }

    public static Object getLanguageNative(Object thiz, Object[] a) {
        String[] language = (String[]) StandIns.of(thiz);
        return language == null ? null : language[0];
    }

    public static Object fetchNative(final Object thiz, final Object[] a) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                StandIns.callback(thiz, "onError", a[2], null, 503, "Media info service unavailable");
            }
        }, "MediaInfoFetcher");
        t.setDaemon(true);
        t.start();
        return null;
    }

    public static Object cancelNative(Object thiz, Object[] a) {
        return null;
    }
}
