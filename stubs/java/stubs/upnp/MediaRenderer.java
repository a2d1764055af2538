package stubs.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.nplayer.StandIns;

/**
 * Stand-in UPnP media renderer on loopback: answers SSDP M-SEARCH on a UDP port (say byebye to
 * those who searched when it stops), serves its device description over HTTP and runs AVTransport
 * (SetAVTransportURI, Play, Pause, Stop, Seek, GetPositionInfo, GetTransportInfo). Loading fetches
 * the media (and the subtitle named in the metadata) to learn the duration from the MP4 header
 * (a URI it can't fetch fails, and the transport status turns ERROR_OCCURRED until a load succeeds);
 * the position runs with the clock while playing and playback stops at the end.
 */
public class MediaRenderer implements HttpHandler {
    public static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public final String udn = "uuid:" + UUID.randomUUID();
    public final String friendlyName;
    public HttpServer http;
    public DatagramSocket ssdp;
    public final ArrayList<SocketAddress> searchers = new ArrayList<SocketAddress>();

    public String uri, subtitleUri, subtitleText, state = "NO_MEDIA_PRESENT", status = "OK";
    public double duration, position;
    long playingSince;

    public MediaRenderer(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public MediaRenderer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[4096];
                while (!ssdp.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        ssdp.receive(p);
                        String msg = new String(p.getData(), 0, p.getLength(), "UTF-8");
                        if (msg.startsWith("M-SEARCH") && answers(msg)) {
                            synchronized (searchers) {
                                if (!searchers.contains(p.getSocketAddress())) searchers.add(p.getSocketAddress());
                            }
                            send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                                    + "\r\nST: " + TYPE + "\r\nUSN: " + udn + "::" + TYPE + "\r\n\r\n", p.getSocketAddress());
                        }
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "MediaRenderer-SSDP");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** "127.0.0.1:port" of the SSDP socket, for the scanner's upnp.ssdp.address setting. */
    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    boolean answers(String msg) {
        Matcher m = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(msg);
        String st = m.find() ? m.group(1) : "";
        return st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equalsIgnoreCase(TYPE) || st.equals(udn);
    }

    void send(String msg, SocketAddress to) throws IOException {
        byte[] b = msg.getBytes("UTF-8");
        ssdp.send(new DatagramPacket(b, b.length, to));
    }

    /** Leaves the network: byebye to every control point that searched, then closes. */
    public void stop() {
        synchronized (searchers) {
            for (SocketAddress a : searchers) {
                try {
                    send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + TYPE + "\r\nNTS: ssdp:byebye\r\nUSN: "
                            + udn + "::" + TYPE + "\r\n\r\n", a);
                } catch (IOException e) {
                    // gone already
                }
            }
        }
        ssdp.close();
        http.stop(0);
    }

    public synchronized double position() {
        if (state.equals("PLAYING")) {
            position += (System.currentTimeMillis() - playingSince) / 1000.0;
            playingSince = System.currentTimeMillis();
            if (position >= duration) {
                position = duration;
                state = "STOPPED";
            }
        }
        return position;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply;
        if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals("/description.xml")) {
            reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>" + TYPE + "</deviceType><friendlyName>" + friendlyName + "</friendlyName>"
                    + "<manufacturer>stubs</manufacturer><modelName>Loopback Renderer</modelName><modelNumber>1</modelNumber>"
                    + "<UDN>" + udn + "</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                    + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport.xml</SCPDURL>"
                    + "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL></service>"
                    + "</serviceList></device></root>";
        } else if (ex.getRequestMethod().equals("POST") && ex.getRequestURI().getPath().equals("/AVTransport/control")) {
            String body = new String(StandIns.readAll(ex.getRequestBody()), "UTF-8");
            String action = ex.getRequestHeaders().getFirst("SOAPACTION").replace("\"", "");
            action = action.substring(action.indexOf('#') + 1);
            String out = action(action, body);
            if (out == null) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            reply = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                    + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + out + "</u:" + action + "Response></s:Body></s:Envelope>";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    synchronized String action(String action, String body) {
        position();
        if (action.equals("SetAVTransportURI")) {
            uri = unesc(arg(body, "CurrentURI"));
            String meta = unesc(arg(body, "CurrentURIMetaData"));
            Matcher m = Pattern.compile("<res protocolInfo=\"http-get:\\*:text/srt:\\*\">([^<]*)</res>").matcher(meta == null ? "" : meta);
            subtitleUri = m.find() ? unesc(m.group(1)) : null;
            try {
                duration = StandIns.mp4Duration(fetch(uri));
                subtitleText = subtitleUri == null ? null : new String(fetch(subtitleUri), "UTF-8");
                state = "STOPPED";
                status = "OK";
            } catch (IOException e) {
                duration = 0;
                state = "NO_MEDIA_PRESENT";
                status = "ERROR_OCCURRED";
                return null;
            }
            position = 0;
            return "";
        }
        if (action.equals("Play") && uri != null) {
            if (!state.equals("PLAYING")) {
                if (position >= duration) position = 0;
                state = "PLAYING";
                playingSince = System.currentTimeMillis();
            }
            return "";
        }
        if (action.equals("Pause") && state.equals("PLAYING")) {
            state = "PAUSED_PLAYBACK";
            return "";
        }
        if (action.equals("Stop")) {
            state = uri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
            position = 0;
            return "";
        }
        if (action.equals("Seek") && uri != null) {
            position = Math.min(duration, StandIns.parseTime(arg(body, "Target")));
            playingSince = System.currentTimeMillis();
            return "";
        }
        if (action.equals("GetPositionInfo")) {
            return "<Track>1</Track><TrackDuration>" + StandIns.formatTime(duration) + "</TrackDuration><TrackURI>" + (uri == null ? "" : esc(uri))
                    + "</TrackURI><RelTime>" + StandIns.formatTime(position) + "</RelTime><AbsTime>" + StandIns.formatTime(position) + "</AbsTime>";
        }
        if (action.equals("GetTransportInfo")) {
            return "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>" + status + "</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        }
        return null;
    }

    static byte[] fetch(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        return StandIns.readAll(in);
    }

    static String arg(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    static String unesc(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
