package stubs.nplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Shared parts of the nPlayer network stand-ins (libnplayer.core.c hands every native call to a
 * <Class>StandIn here): native handles kept as Java objects, the Java object's mNativeContext, and
 * calling a callback method of the Java object, private ones included.
 */
public class StandIns {
    static final HashMap<Long, Object> handles = new HashMap<Long, Object>();
    static long next = 1;

    public static synchronized long put(Object o) {
        long id = next++;
        handles.put(id, o);
        return id;
    }

    public static synchronized Object get(long id) {
        return handles.get(id);
    }

    public static synchronized Object remove(long id) {
        return handles.remove(id);
    }

    /** The state behind thiz's mNativeContext, or null once released. */
    public static Object of(Object thiz) {
        try {
            return get(thiz.getClass().getField("mNativeContext").getLong(thiz));
        } catch (Exception e) {
            return null;
        }
    }

    public static long context(Object thiz) {
        try {
            return thiz.getClass().getField("mNativeContext").getLong(thiz);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Calls target's method of that name whose parameters take args (overloads picked by argument type). */
    public static void callback(Object target, String name, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) continue;
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
            }
            if (!fits) continue;
            try {
                m.setAccessible(true);
                m.invoke(target, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        throw new IllegalArgumentException("no callback " + name);
    }

    static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == boolean.class) return Boolean.class;
        return c;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** "H:MM:SS[.fff]" (UPnP time) to seconds; 0 for anything else. */
    public static double parseTime(String t) {
        if (t == null) return 0;
        String[] p = t.trim().split(":");
        if (p.length != 3) return 0;
        try {
            return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Double.parseDouble(p[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatTime(double sec) {
        long ms = Math.round(sec * 1000);
        return String.format(java.util.Locale.US, "%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Duration in seconds from an MP4's mvhd box, or 0 when there is none. */
    public static double mp4Duration(byte[] b) {
        for (int i = 4; i + 28 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                int p = i + 4;
                boolean v1 = b[p] == 1;
                long scale = u32(b, p + (v1 ? 20 : 12));
                long dur = v1 ? (u32(b, p + 24) << 32 | u32(b, p + 28)) : u32(b, p + 16);
                return scale > 0 ? (double) dur / scale : 0;
            }
        }
        return 0;
    }

    static long u32(byte[] b, int p) {
        return (b[p] & 0xffL) << 24 | (b[p + 1] & 0xffL) << 16 | (b[p + 2] & 0xffL) << 8 | (b[p + 3] & 0xffL);
    }
}
