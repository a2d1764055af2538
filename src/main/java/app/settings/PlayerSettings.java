/*
 * Reads and writes player preferences through one shared instance that holds a Context. Each
 * getter first reads its key as an integer. If that read throws ClassCastException, it reads the
 * same key as a string and parses it, so both stored forms give an int. setScreenRotation writes a
 * string and then posts a notification with the new value.
 */
package app.settings;

import android.content.Context;

import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

public class PlayerSettings {
    public static volatile PlayerSettings ourInstance;
    /**
     * Once the instance exists it is returned without locking, and only the first calls
     * synchronize. The volatile field makes the fully built instance visible to other threads.
     */
    public static PlayerSettings getInstance(Context context) {
        if (ourInstance != null)
            return ourInstance;
        synchronized (PlayerSettings.class) {
            if (ourInstance == null) {
                PlayerSettings instance = new PlayerSettings();
                // The context is set before the instance is published, so no caller sees it null.
                // Contexts passed on later calls are ignored.
                instance.context = context;
                ourInstance = instance;
            }
        }
        return ourInstance;
    }

    public Context context = null;

    public int getFastBackward() {
        try {
            return Util.getIntegerForKey(context, "fast_back_foward", 10);
        }
        catch (ClassCastException e) {
            // A stored string such as "15" parses to 15. A non-numeric string makes
            // Integer.valueOf throw NumberFormatException, which is not caught here.
            return Integer.valueOf(Util.getStringForKey(context, "fast_back_foward", "10"));
        }
    }

    public void setBrightness(int value) {
        Util.setIntegerForKey(context, "brightness", value);
    }

    public int getFastForward() {
        try {
            return Util.getIntegerForKey(context, "fast_foward", 10);
        }
        catch (ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, "fast_foward", "10"));
        }
    }

    public void setScreenRotation(int type) {
        // The value is written as a string, which getScreenRotation's catch branch parses.
        // Listeners then get the same value boxed as an Integer.
        Util.setStringForKey(context, "screen_rotation", String.valueOf(type));
        NotificationCenter.defaultCenter().postNotification("onScreenRotationChanged", Integer.valueOf(type));
    }

    public int getNavigation() {
        try {
            return Util.getIntegerForKey(context, "navigation", 2);
        }
        catch (ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, "navigation", "2"));
        }
    }

    public int getOutputSubtitle() {
        try {
            return Util.getIntegerForKey(context, "output_subtitle", 0);
        }
        catch (ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, "output_subtitle", "0"));
        }
    }

    public int getScreenRotation() {
        try {
            return Util.getIntegerForKey(context, "screen_rotation", 0);
        }
        catch (ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, "screen_rotation", "0"));
        }
    }
}
