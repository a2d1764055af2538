/*
 * Adds the KitKat immersive flags on top of the Jelly Bean set, and only in MODE_IMMERSIVE.
 */
package app.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.fullscreen.FullScreenHelper.VisibilityListener;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatHelper extends JellyBeanHelper {

    KitKatHelper(Activity activity, int type, int requestedFeatures,
                 VisibilityListener visibilityListener) {
        super(activity, type, requestedFeatures, visibilityListener);
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();
        if (mode == MODE_IMMERSIVE) {
            // With the FLAG_FULLY_IMMERSIVE bit the sticky variant is used, where bars revealed by
            // a swipe hide again on their own; without it the plain immersive flag applies.
            if ((this.flags & FLAG_FULLY_IMMERSIVE) != 0) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
        }
        return flags;
    }

}
