package stubs.nplayer;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * NetClient's native side. "Local" lists and removes files for real (paths or file:// URLs);
 * every network type (WebDAV, SMB, NFS, FTP, SFTP, Google Drive) answers as a server that cannot be
 * reached: onSetup, onError(url, 503, "Server unavailable"), onTearDown.
 */
public class NetClientStandIn {
    static class Client {
        String type;
        volatile boolean cancelled;
    }

    public static Object newNativeContext(Object thiz, Object[] a) {
        Client c = new Client();
        c.type = (String) a[0];
        return StandIns.put(c);
    }

    public static Object releaseNativeContext(Object thiz, Object[] a) {
        StandIns.remove(StandIns.context(thiz));
        return null;
    }

    public static Object cancelNative(Object thiz, Object[] a) {
        Client c = (Client) StandIns.of(thiz);
        if (c != null) c.cancelled = true;
        return null;
    }

    public static Object enumerateNative(final Object thiz, final Object[] a) {
        final Client c = (Client) StandIns.of(thiz);
        run(thiz, a[1], new Runnable() {
            public void run() {
                String url = (String) a[0];
                if (c == null || !"Local".equals(c.type)) {
                    StandIns.callback(thiz, "onError", a[1], url, 503, "Server unavailable");
                    return;
                }
                File dir = new File(path(url));
                File[] files = dir.listFiles();
                if (files == null) {
                    StandIns.callback(thiz, "onError", a[1], url, 404, "Not a folder: " + url);
                    return;
                }
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File x, File y) {
                        if (x.isDirectory() != y.isDirectory()) return x.isDirectory() ? -1 : 1;
                        return x.getName().compareTo(y.getName());
                    }
                });
                String prefix = url.endsWith("/") ? url : url + "/";
                for (int i = 0; i < files.length && !c.cancelled; i++) {
                    StandIns.callback(thiz, "onItem", a[1], item(i, files[i], prefix + files[i].getName()));
                }
                StandIns.callback(thiz, "onComplete", a[1]);
            }
        });
        return null;
    }

    public static Object removeNative(final Object thiz, final Object[] a) {
        final Client c = (Client) StandIns.of(thiz);
        run(thiz, a[1], new Runnable() {
            public void run() {
                String[] urls = (String[]) a[0];
                for (int i = 0; i < urls.length; i++) {
                    if (c == null || !"Local".equals(c.type)) {
                        StandIns.callback(thiz, "onError", a[1], urls[i], 503, "Server unavailable");
                        return;
                    }
                    File f = new File(path(urls[i]));
                    byte[] removed = item(i, f, urls[i]);
                    if (!delete(f)) {
                        StandIns.callback(thiz, "onError", a[1], urls[i], 403, "Cannot remove " + urls[i]);
                        return;
                    }
                    StandIns.callback(thiz, "onItem", a[1], removed);
                }
                StandIns.callback(thiz, "onComplete", a[1]);
            }
        });
        return null;
    }

    /** onSetup, the work, onTearDown, on a thread of their own. */
    static void run(final Object thiz, final Object listener, final Runnable work) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                StandIns.callback(thiz, "onSetup", listener);
                work.run();
                StandIns.callback(thiz, "onTearDown", listener);
            }
        }, "NetClient");
        t.setDaemon(true);
        t.start();
    }

    static String path(String url) {
        return url.startsWith("file://") ? url.substring(7) : url;
    }

    static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return f.delete();
    }

    static byte[] item(int index, File f, String url) {
        try {
            JSONObject o = new JSONObject();
            o.put("index", index);
            o.put("name", f.getName());
            o.put("type", f.isDirectory() ? "Directory" : "File");
            o.put("URL", url);
            o.put("Encoding", "UTF-8");
            o.put("fileSize", f.length());
            o.put("fileModifiedDate", f.lastModified() / 1000);
            return o.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
