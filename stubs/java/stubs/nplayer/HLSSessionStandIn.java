package stubs.nplayer;

/**
 * HLSSession's native side, a plain stand-in: HttpServer.createHLSSession never hands out a
 * session here (its native returns 0), so a session made directly has no tracks, no index URL and
 * no passthrough.
 */
public class HLSSessionStandIn {
    public static Object newNativeContext(Object thiz, Object[] a) { return StandIns.put(new Object()); }
    public static Object releaseNativeContext(Object thiz, Object[] a) { StandIns.remove(StandIns.context(thiz)); return null; }
    public static Object getVideoTracksNative(Object thiz, Object[] a) { return "[]"; }
    public static Object getAudioTracksNative(Object thiz, Object[] a) { return "[]"; }
    public static Object getIndexUrlNative(Object thiz, Object[] a) { return null; }
    public static Object canPassthruNative(Object thiz, Object[] a) { return Boolean.FALSE; }
    public static Object startNative(Object thiz, Object[] a) { return null; }
    public static Object stopNative(Object thiz, Object[] a) { return null; }
    public static Object closeNative(Object thiz, Object[] a) { return null; }
}
