package stubs.lms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the LMS servers LmsSender reports to (the player's bookmark_url, the CP's lms_url and mega_lms,
 * the RUM collector), listening on 127.0.0.1 only. It answers every request with 200 "OK" and records it: method,
 * path, the query and the body, and the fields of both ("a=b&c=d"). What a record is follows from its fields:
 * pos_type=progress|done|reg|del|mid (progress, done, bookmark registration/deletion, device registration);
 * rows joined by "&lt;CR&gt;&lt;LF&gt;" with ts/tm/rt (download-mode rows of sendTransInfo); TM/PT/ET/B1.. (mega-LMS);
 * a JSON body (RUM). Given an SSLContext it serves HTTPS (the RUM path) instead of HTTP.
 */
public class LmsServer {

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String contentType;

        Request(String method, String path, String query, String body, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        /** The fields of the query and then of the body; a later field of the same name wins. */
        public Map<String, String> fields() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (String part : new String[] { query, body }) {
                if (part == null || part.startsWith("{"))
                    continue;
                for (String pair : part.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            return map;
        }

        public String field(String name) {
            return fields().get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " [" + body + "]");
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();

    public LmsServer() throws IOException {
        this(null);
    }

    public LmsServer(SSLContext tls) throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (tls == null) {
            server = HttpServer.create(loopback, 0);
        } else {
            HttpsServer https = HttpsServer.create(loopback, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** Waits until at least count requests have come in, or timeoutMs has passed; returns what came. */
    public synchronized List<Request> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count && System.currentTimeMillis() < end)
            wait(Math.max(1, end - System.currentTimeMillis()));
        return new ArrayList<Request>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                body, ex.getRequestHeaders().getFirst("Content-Type"));
        synchronized (this) {
            requests.add(r);
            notifyAll();
        }
        byte[] reply = "OK".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        return out.toByteArray();
    }
}
