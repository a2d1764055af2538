package stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the content server the download screens talk to, listening on 127.0.0.1 only.
 * - a content file ({@link #putContent}, {@link #putPackage}): asks for the session the app sends (Cookie "sid=..;tid=.." and an
 *   X-Auth-Hash header, else 403), honours "Range: bytes=FROM-[TO]" with 206 and Content-Range, and sends
 *   the file's Last-Modified ({@link #changeContent} moves it on). {@link #putPackage} serves a content as a DRM package. {@link #holdAfter} makes the next transfer of a file stop sending after some
 *   bytes until {@link #release}, so a download can be caught mid-way.
 * - a download list ({@link #putList}): an XML "&lt;list&gt;&lt;content&gt;&lt;path/&gt;&lt;url/&gt;&lt;cid/&gt;
 *   &lt;subtitle_url/&gt;&lt;/content&gt;...&lt;/list&gt;", sent in the DRM core's protocol encoding
 *   (hex of the bytes XORed with the core's pad), which the app decodes with the core's DecryptHttp.
 * - a plain file ({@link #put}: the watermark image, a subtitle), no session asked.
 * Anything else, or a name not put, answers 404. Every request's path and Range header are recorded.
 */
public class ContentServer {
    private static final byte[] PAD = "cdncore-param".getBytes(StandardCharsets.US_ASCII);
    private static final long LAST_MODIFIED = 1700000000000L;

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final java.util.Set<String> contents = new java.util.HashSet<String>();
    private final Map<String, Long> modified = new HashMap<String, Long>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile long holdAt = -1;
    private volatile CountDownLatch held = new CountDownLatch(0);

    public ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves data at path as a plain file. */
    public synchronized void put(String path, byte[] data) {
        files.put(path, data);
    }

    /** Serves data at path as a content file. */
    public synchronized void putContent(String path, byte[] data) {
        files.put(path, data);
        contents.add(path);
        modified.put(path, LAST_MODIFIED);
    }

    /** The content at path changes: new bytes and a Last-Modified a day later. */
    public synchronized void changeContent(String path, byte[] data) {
        putContent(path, data);
        modified.put(path, LAST_MODIFIED + 86400000L);
    }

    /**
     * Serves content at path as a DRM package: a 4110-byte header block "CDNDRM\nsize=N\n" (zero-padded), the
     * package format the DRM core stand-in reads as the download header, followed by the content. Returns the
     * package.
     */
    public byte[] putPackage(String path, byte[] content) {
        byte[] pkg = packageOf(content);
        putContent(path, pkg);
        return pkg;
    }

    /** The DRM package of content, as putPackage serves it and a download stores it. */
    public static byte[] packageOf(byte[] content) {
        byte[] pkg = new byte[4110 + content.length];
        byte[] head = ("CDNDRM\nsize=" + content.length + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, pkg, 0, head.length);
        System.arraycopy(content, 0, pkg, 4110, content.length);
        return pkg;
    }

    /** Serves a download list at path naming {path, url, cid, subtitle_url} for each item. */
    public void putList(String path, String[]... items) {
        StringBuilder xml = new StringBuilder("<list>");
        for (String[] item : items) {
            xml.append("<content><path>").append(item[0]).append("</path><url>").append(item[1])
               .append("</url><cid>").append(item[2]).append("</cid>");
            if (item.length > 3) xml.append("<subtitle_url>").append(item[3]).append("</subtitle_url>");
            xml.append("</content>");
        }
        xml.append("</list>");
        put(path, encode(xml.toString()).getBytes(StandardCharsets.US_ASCII));
    }

    /** The next content transfer sends only up to offset bytes of the file, then waits for release(). */
    public void holdAfter(long offset) {
        held = new CountDownLatch(1);
        holdAt = offset;
    }

    public void release() {
        held.countDown();
    }

    /** "PATH RANGE" of every request so far, RANGE being "-" when none was sent. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        release();
        server.stop(0);
    }

    static String encode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < b.length; i++) out.append(String.format("%02X", (b[i] ^ PAD[i % PAD.length]) & 0xff));
        return out.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + (range == null ? "-" : range));
        byte[] data;
        boolean content;
        long lastModified;
        synchronized (this) {
            data = files.get(path);
            content = contents.contains(path);
            lastModified = content ? modified.get(path) : 0;
        }
        try {
            if (data == null) {
                reply(ex, 404, "not found");
            } else if (!content) {
                ex.sendResponseHeaders(200, data.length);
                ex.getResponseBody().write(data);
            } else {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                String hash = ex.getRequestHeaders().getFirst("X-Auth-Hash");
                if (cookie == null || !cookie.matches("sid=[^;]+;tid=[^;]+") || hash == null || !hash.matches("-?\\d+")) {
                    reply(ex, 403, "no session");
                    return;
                }
                sendContent(ex, data, range, lastModified);
            }
        } finally {
            ex.close();
        }
    }

    private void sendContent(HttpExchange ex, byte[] data, String range, long lastModified) throws IOException {
        long from = 0, to = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0].trim());
            if (r.length > 1 && r[1].trim().length() > 0) to = Math.min(to, Long.parseLong(r[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                reply(ex, 416, "");
                return;
            }
        }
        ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(lastModified), java.time.ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        long len = to - from + 1;
        ex.sendResponseHeaders(range != null ? 206 : 200, len);
        OutputStream out = ex.getResponseBody();
        long stop = holdAt;
        if (stop > from && stop <= to) {
            holdAt = -1;
            out.write(data, (int) from, (int) (stop - from));
            out.flush();
            try {
                held.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            from = stop;
        }
        out.write(data, (int) from, (int) (to - from + 1));
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
