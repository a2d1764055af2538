package stubs.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the play-auth server that app.selriza talks to, listening on 127.0.0.1 only.
 * - /aquaauth4/dup_setSession.php, getCurrentState.php, dup_closeSession.php (DupSessionManager): the body is
 *   "data=" + Base64(Blowfish/ECB/PKCS5 of "sid=&uid=&su=&dup=&dup_user=&cid=..."); the answer is
 *   Base64(Blowfish/ECB of "<result><code>N</code></result>" padded with spaces). A user holds at most dup_user
 *   sessions at once: a further session gets 430, and so does a state query for a session that is not open.
 * - any other path (SelriZaManager's PlayTimeCheckUrl, GET): "<result><code>400</code></result>" when the
 *   query's userid was blocked with {@link #block}, else code 200.
 */
public class AuthServer {
    private final String key;
    private final HttpServer server;
    private final Map<String, Set<String>> open = new HashMap<String, Set<String>>();
    private final Set<String> blocked = new HashSet<String>();

    public AuthServer(String blowfishKey) throws IOException {
        key = blowfishKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void block(String userId) {
        blocked.add(userId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        if (path.startsWith("/aquaauth4/")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> q = parse(crypt(Cipher.DECRYPT_MODE, "PKCS5Padding",
                    Base64.getMimeDecoder().decode(body.substring(body.indexOf('=') + 1))));
            reply = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, "NoPadding",
                    pad(xml(session(path.substring(11), q)))));
        } else {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = xml(blocked.contains(q.get("userid")) ? "400" : "200");
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized String session(String page, Map<String, String> q) {
        String user = q.get("su") + "/" + q.get("uid");
        String sid = q.get("sid");
        Set<String> sids = open.get(user);
        if (sids == null) {
            sids = new HashSet<String>();
            open.put(user, sids);
        }
        if (page.equals("dup_setSession.php")) {
            int allowed = Math.max(1, Integer.parseInt(q.containsKey("dup_user") ? q.get("dup_user") : "1"));
            if (!sids.contains(sid) && sids.size() >= allowed)
                return "430";
            sids.add(sid);
            return "200";
        } else if (page.equals("getCurrentState.php")) {
            return sids.contains(sid) ? "200" : "430";
        } else {
            sids.remove(sid);
            return "200";
        }
    }

    private static String xml(String code) {
        return "<result><code>" + code + "</code></result>";
    }

    private static byte[] pad(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[(b.length + 7) / 8 * 8];
        java.util.Arrays.fill(out, (byte) ' ');
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    private byte[] crypt(int mode, String padding, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("Blowfish/ECB/" + padding);
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(Object query) {
        Map<String, String> m = new HashMap<String, String>();
        String s = query instanceof byte[] ? new String((byte[]) query, StandardCharsets.UTF_8) : (String) query;
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(kv.substring(0, i), kv.substring(i + 1));
            }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            b.write(buf, 0, n);
        return b.toByteArray();
    }
}
