/*
 * Shows and hides the Android system bars for an activity through one helper, chosen once in the
 * constructor from the running SDK level. Each public show or hide first cancels any pending
 * HideRunnable on the main-thread handler, then forwards to that helper. All helpers share
 * BaseHelper's mode, which sets how much UI to hide, its flag bits, and its last reported
 * visibility. Each helper pushes that visibility to the optional listener through
 * notifyVisibility.
 */
package app.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public final class FullScreenHelper {

    private final BaseHelper helper;
    private final Handler handler;
    private final Runnable runnable;

    /**
     * Checks run from the newest level to the oldest, so each device gets the most capable helper;
     * an SDK 16 device fails the KitKat test and gets JellyBeanHelper. The type argument becomes
     * the helper's mode and requestedFeatures becomes its flag bits.
     */
    public FullScreenHelper(Activity activity, int type, int requestedFeatures,
                            VisibilityListener visibilityListener) {
        handler = new Handler(Looper.getMainLooper());
        runnable = new HideRunnable();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            helper = new KitKatHelper(activity, type, requestedFeatures, visibilityListener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helper = new JellyBeanHelper(activity, type, requestedFeatures, visibilityListener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            helper = new IceCreamSandwichHelper(activity, type, requestedFeatures, visibilityListener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helper = new ImmersiveHelper(activity, type, requestedFeatures, visibilityListener);
        } else {
            helper = new LegacyHelper(activity, type, requestedFeatures, visibilityListener);
        }
    }

    public void show() {
        cancelScheduledHide();
        helper.show();
    }

    public void hide() {
        cancelScheduledHide();
        helper.hide();
    }

    /**
     * Removes a queued HideRunnable, so a delayed hide cannot undo an explicit show or repeat a
     * hide already done.
     */
    private void cancelScheduledHide() {
        handler.removeCallbacks(runnable);
    }

    abstract static class BaseHelper {

        // Levels of system UI hiding; each level hides more than the one before.
        static final int MODE_LOW_PROFILE = 0;
        static final int MODE_HIDE_STATUS_BAR = 1;
        static final int MODE_HIDE_NAVIGATION = 2;
        static final int MODE_IMMERSIVE = 3;

        // Bits of the flags argument.
        static final int FLAG_LAYOUT = 1;
        static final int FLAG_FULLY_IMMERSIVE = 2;

        final Activity activity;

        final VisibilityListener listener;

        /**
         * One of the MODE_ constants. Subclasses compare it with >= or ==, so the constants must
         * keep their rising order.
         */
        final int mode;

        /**
         * Bit set built from FLAG_LAYOUT and FLAG_FULLY_IMMERSIVE.
         */
        final int flags;

        /**
         * Starts true and is overwritten on each notifyVisibility call.
         */
        boolean visible;

        BaseHelper(Activity activity, int mode, int flags, VisibilityListener visibilityListener) {
            this.visible = true;
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.listener = visibilityListener;
        }

        abstract void show();

        abstract void hide();

        /**
         * The new state is stored before the listener runs, so a listener that reads the helper
         * sees the updated value; a null listener is skipped.
         */
        void notifyVisibility(boolean visible) {
            this.visible = visible;
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }

    }

    /**
     * Used below Honeycomb, where only the window FLAG_FULLSCREEN can hide the status bar.
     */
    static class LegacyHelper extends BaseHelper {

        LegacyHelper(Activity activity, int type, int requestedFeatures,
                     VisibilityListener visibilityListener) {
            super(activity, type, requestedFeatures, visibilityListener);
            // With the FLAG_LAYOUT bit, the window is laid out over the whole screen once, so
            // toggling the status bar later does not move the content.
            if ((this.flags & FLAG_LAYOUT) != 0) {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        @Override
        void show() {
            // In low-profile mode this helper has nothing to toggle, so it neither changes the
            // window nor notifies.
            if (mode > MODE_LOW_PROFILE) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                notifyVisibility(true);
            }
        }

        @Override
        void hide() {
            if (mode > MODE_LOW_PROFILE) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                notifyVisibility(false);
            }
        }

    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean visible);
    }

    /**
     * Calls the outer hide, which also clears any other queued copy of this runnable.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            hide();
        }

    }

}
