package d.e.b.d;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import d.e.a.a.e.b_2;

/**
 * Stand-in: Remote Config (old API) under the short name IndexAvtivity uses. There is no config
 * backend here: fetch reads a properties file on this machine named by the system property
 * "soldera.remoteconfig" (key=value, e.g. latest_version=1.2.0). No file, or an unreadable one,
 * makes the fetch fail. activateFetched makes the fetched values the ones getString answers;
 * an unknown key answers "".
 */
public class a_2 {
    public static final String CONFIG_PROPERTY = "soldera.remoteconfig";

    private static a_2 instance;

    private Properties fetched;
    private Properties active = new Properties();
    private e settings;

    /** getInstance */
    public static synchronized a_2 c() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** setConfigSettings */
    public void f(e configSettings) {
        settings = configSettings;
    }

    /** fetch(cacheExpirationSeconds) */
    public b_2<Void> b(long cacheExpiration) {
        String path = System.getProperty(CONFIG_PROPERTY);
        if (path == null || path.length() == 0) {
            return new b_2<Void>(false);
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            values.load(in);
        } catch (Exception e) {
            return new b_2<Void>(false);
        }
        fetched = values;
        return new b_2<Void>(true);
    }

    /** activateFetched */
    public boolean a() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** getString */
    public String d(String key) {
        return active.getProperty(key, "");
    }
}
