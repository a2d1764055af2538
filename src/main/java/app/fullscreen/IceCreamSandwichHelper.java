/*
 * Builds the system-UI flag sets for Ice Cream Sandwich, where the navigation bar can be hidden;
 * ImmersiveHelper applies these flags and reads changes back through getVisibilityMask.
 */
package app.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.fullscreen.FullScreenHelper.VisibilityListener;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class IceCreamSandwichHelper extends ImmersiveHelper {

    IceCreamSandwichHelper(Activity activity, int type, int requestedFeatures,
                           VisibilityListener visibilityListener) {
        super(activity, type, requestedFeatures, visibilityListener);
    }

    @Override
    protected int getHideFlags() {
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // From MODE_HIDE_NAVIGATION upward, the navigation bar is hidden as well as dimmed.
        if (mode >= MODE_HIDE_NAVIGATION) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    @Override
    protected int getVisibilityMask() {
        int mask = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // For these modes only the navigation bit is tested, so the low-profile bit alone no
        // longer counts.
        if (mode >= MODE_HIDE_NAVIGATION) {
            mask = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return mask;
    }

}
