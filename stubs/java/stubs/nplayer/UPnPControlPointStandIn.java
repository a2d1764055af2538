package stubs.nplayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UPnPControlPoint's native side: AVTransport SOAP actions on the device's control URL, and a
 * poller (every 100 ms) that reports transport state (0 no media, 1 stopped, 2 paused,
 * 3 transitioning, 4 playing), status (1 OK, 2 error), a new track duration and the end of media
 * (playing turned stopped without a stop from here) to the Java object. A failed SetAVTransportURI
 * is polled at once, so the renderer's error status reaches the Java object.
 */
public class UPnPControlPointStandIn {
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";

    static class ControlPoint {
        Object java;
        String control;
        volatile boolean running = true, stopRequested;
        int state = -1, status = -1;
        double duration;
    }

    public static Object newNativeContext(Object thiz, Object[] a) {
        final ControlPoint cp = new ControlPoint();
        cp.java = thiz;
        UPnPDeviceStandIn.Device d = (UPnPDeviceStandIn.Device) StandIns.get((Long) a[0]);
        cp.control = d == null ? null : d.control("AVTransport");
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (cp.running) {
                    poll(cp);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "UPnPControlPoint");
        t.setDaemon(true);
        t.start();
        return StandIns.put(cp);
    }

    static synchronized void poll(ControlPoint cp) {
        String info = soap(cp, "GetTransportInfo", "");
        if (info == null || !cp.running) return;
        String s = value(info, "CurrentTransportState");
        int state = "PLAYING".equals(s) ? 4 : "TRANSITIONING".equals(s) ? 3 : "PAUSED_PLAYBACK".equals(s) ? 2 : "STOPPED".equals(s) ? 1 : 0;
        String st = value(info, "CurrentTransportStatus");
        int status = "OK".equals(st) ? 1 : "ERROR_OCCURRED".equals(st) ? 2 : 0;
        double duration = StandIns.parseTime(value(soap(cp, "GetPositionInfo", ""), "TrackDuration"));
        if (!cp.running) return;
        if (duration != cp.duration) {
            cp.duration = duration;
            StandIns.callback(cp.java, "onCurrentTrackDurationChanged", duration);
        }
        if (status != cp.status) {
            cp.status = status;
            StandIns.callback(cp.java, "onTransportStatusChanged", status);
        }
        if (state != cp.state) {
            boolean ended = cp.state == 4 && state == 1 && !cp.stopRequested;
            cp.state = state;
            if (state != 1) cp.stopRequested = false;
            StandIns.callback(cp.java, "onTransportStateChanged", state);
            if (ended) StandIns.callback(cp.java, "onEndOfMedia");
        }
    }

    static ControlPoint cp(Object thiz) {
        return (ControlPoint) StandIns.of(thiz);
    }

    public static Object closeNative(Object thiz, Object[] a) {
        ControlPoint cp = cp(thiz);
        if (cp != null) cp.running = false;
        return null;
    }

    public static Object releaseNativeContext(Object thiz, Object[] a) {
        closeNative(thiz, a);
        StandIns.remove(StandIns.context(thiz));
        return null;
    }

    /** Called as (title, media URL, subtitle URL) by UPnPPlayer. */
    public static Object loadNative(Object thiz, Object[] a) {
        String title = esc((String) a[0]), url = (String) a[1], subtitle = (String) a[2];
        String meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\">"
                + "<dc:title>" + title + "</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\">" + esc(url) + "</res>"
                + (subtitle != null && !subtitle.isEmpty() ? "<res protocolInfo=\"http-get:*:text/srt:*\">" + esc(subtitle) + "</res>" : "")
                + "</item></DIDL-Lite>";
        if (soap(cp(thiz), "SetAVTransportURI", "<CurrentURI>" + esc(url) + "</CurrentURI><CurrentURIMetaData>" + esc(meta) + "</CurrentURIMetaData>") == null)
            poll(cp(thiz));
        return null;
    }

    public static Object playNative(Object thiz, Object[] a) { soap(cp(thiz), "Play", "<Speed>1</Speed>"); return null; }
    public static Object pauseNative(Object thiz, Object[] a) { soap(cp(thiz), "Pause", ""); return null; }

    public static Object stopNative(Object thiz, Object[] a) {
        ControlPoint cp = cp(thiz);
        if (cp != null) cp.stopRequested = true;
        soap(cp, "Stop", "");
        return null;
    }

    public static Object seekNative(Object thiz, Object[] a) {
        soap(cp(thiz), "Seek", "<Unit>REL_TIME</Unit><Target>" + StandIns.formatTime((Double) a[0]) + "</Target>");
        return null;
    }

    public static Object getCurrentTimeNative(Object thiz, Object[] a) {
        return StandIns.parseTime(value(soap(cp(thiz), "GetPositionInfo", ""), "RelTime"));
    }

    public static Object getDurationNative(Object thiz, Object[] a) {
        return StandIns.parseTime(value(soap(cp(thiz), "GetPositionInfo", ""), "TrackDuration"));
    }

    /** Posts one AVTransport action; the response body, or null on failure. */
    static String soap(ControlPoint cp, String action, String args) {
        if (cp == null || cp.control == null) return null;
        try {
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + AVT + "\">"
                    + "<InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>";
            HttpURLConnection c = (HttpURLConnection) new URL(cp.control).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + AVT + "#" + action + "\"");
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (c.getResponseCode() != 200) return null;
            return new String(StandIns.readAll(c.getInputStream()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static String value(String xml, String tag) {
        if (xml == null) return null;
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
