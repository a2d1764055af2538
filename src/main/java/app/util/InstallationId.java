/*
 * Gives the installation a random UUID kept in a file named INSTALLATION in the app's files
 * directory. The file is created on first use, then read back and cached in a static field, so
 * later calls skip file access.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    public static String cachedId;
    /**
     * The method is synchronized on the class, so concurrent first calls cannot both create the
     * file or race on the cache.
     */
    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    String id = UUID.randomUUID().toString();
                    out.write(id.getBytes());
                    out.close();
                }

                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);

                f.close();
                cachedId = new String(bytes);
            } catch (Exception e) {
                // An I/O failure surfaces unchecked and leaves cachedId null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }

        return cachedId;
    }
}
