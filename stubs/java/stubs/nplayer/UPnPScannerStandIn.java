package stubs.nplayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * UPnPScanner's native side: SSDP discovery. M-SEARCH goes to the address in the system property
 * upnp.ssdp.address ("host:port", default 127.0.0.1:1900, this machine); answers and NOTIFY
 * alive messages give UPnPScanner.onAddDevice(location), byebye gives onRemoveDevice(USN).
 */
public class UPnPScannerStandIn {
    static class Scanner {
        Object java;
        String criteria = "ssdp:all";
        DatagramSocket socket;
        final HashSet<String> seen = new HashSet<String>();
        final HashMap<String, String> locations = new HashMap<String, String>();
    }

    public static Object newNativeContext(Object thiz, Object[] a) {
        Scanner s = new Scanner();
        s.java = thiz;
        return StandIns.put(s);
    }

    public static Object releaseNativeContext(Object thiz, Object[] a) {
        stopNative(thiz, a);
        StandIns.remove(StandIns.context(thiz));
        return null;
    }

    public static Object startNative(Object thiz, Object[] a) {
        final Scanner s = (Scanner) StandIns.of(thiz);
        if (s == null || s.socket != null) return null;
        try {
            s.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (Exception e) {
            return null;
        }
        final DatagramSocket socket = s.socket;
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[8192];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        received(s, new String(p.getData(), 0, p.getLength(), "UTF-8"));
                    } catch (Exception e) {
                        // socket closed by stop
                    }
                }
            }
        }, "UPnPScanner");
        t.setDaemon(true);
        t.start();
        search(s);
        return null;
    }

    public static Object stopNative(Object thiz, Object[] a) {
        Scanner s = (Scanner) StandIns.of(thiz);
        if (s != null && s.socket != null) {
            s.socket.close();
            s.socket = null;
        }
        return null;
    }

    public static Object refreshNative(Object thiz, Object[] a) {
        Scanner s = (Scanner) StandIns.of(thiz);
        if (s != null) {
            synchronized (s) {
                s.seen.clear();
            }
            search(s);
        }
        return null;
    }

    public static Object getFilterCriteriaNative(Object thiz, Object[] a) {
        Scanner s = (Scanner) StandIns.of(thiz);
        return s == null ? null : s.criteria;
    }

    public static Object setFilterCriteriaNative(Object thiz, Object[] a) {
        Scanner s = (Scanner) StandIns.of(thiz);
        if (s != null) s.criteria = a[0] == null || ((String) a[0]).isEmpty() ? "ssdp:all" : (String) a[0];
        return null;
    }

    static void search(Scanner s) {
        DatagramSocket socket = s.socket;
        if (socket == null) return;
        String[] target = System.getProperty("upnp.ssdp.address", "127.0.0.1:1900").split(":");
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + s.criteria + "\r\n\r\n";
        try {
            byte[] b = msg.getBytes("UTF-8");
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1])));
        } catch (Exception e) {
            // nobody listens there
        }
    }

    static void received(Scanner s, String text) {
        String[] lines = text.split("\r\n");
        HashMap<String, String> h = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int c = lines[i].indexOf(':');
            if (c > 0) h.put(lines[i].substring(0, c).trim().toUpperCase(Locale.US), lines[i].substring(c + 1).trim());
        }
        String location = h.get("LOCATION"), usn = h.get("USN");
        String type = h.containsKey("ST") ? h.get("ST") : h.get("NT");
        boolean byebye = "ssdp:byebye".equals(h.get("NTS"));
        if (byebye) {
            String seenAt;
            synchronized (s) {
                seenAt = s.locations.remove(usn);
                if (seenAt != null) s.seen.remove(seenAt);
            }
            if (seenAt != null) StandIns.callback(s.java, "onRemoveDevice", usn);
            return;
        }
        if (location == null || !matches(s.criteria, type, usn)) return;
        boolean added;
        synchronized (s) {
            added = s.seen.add(location);
            if (usn != null) s.locations.put(usn, location);
        }
        if (added) StandIns.callback(s.java, "onAddDevice", location);
    }

    static boolean matches(String criteria, String type, String usn) {
        return criteria.equals("ssdp:all") || criteria.equalsIgnoreCase(type) || (usn != null && usn.startsWith(criteria));
    }
}
