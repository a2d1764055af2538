/*
 * Extends the Ice Cream Sandwich flags for Jelly Bean, so higher modes also hide the status bar
 * and lay content out behind the bars. Its enter and exit hooks no longer touch the window flag.
 * They change the action bar only in low-profile mode and leave the other modes to the system-UI
 * flags.
 */
package app.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import app.fullscreen.FullScreenHelper.VisibilityListener;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class JellyBeanHelper extends IceCreamSandwichHelper {

    JellyBeanHelper(Activity activity, int type, int requestedFeatures,
                    VisibilityListener visibilityListener) {
        super(activity, type, requestedFeatures, visibilityListener);
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();
        // For MODE_HIDE_NAVIGATION this gives LOW_PROFILE and HIDE_NAVIGATION from the parent,
        // plus LAYOUT_STABLE, LAYOUT_FULLSCREEN, FULLSCREEN and LAYOUT_HIDE_NAVIGATION.
        if (mode >= MODE_HIDE_STATUS_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (mode >= MODE_HIDE_NAVIGATION) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flags;
    }

    @Override
    protected int getShowFlags() {
        int flags = super.getShowFlags();
        // The layout flags stay set while showing, so content keeps the same full-screen layout
        // and does not jump as the bars appear; only the hiding flags are dropped.
        if (mode >= MODE_HIDE_STATUS_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mode >= MODE_HIDE_NAVIGATION) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flags;
    }

    @Override
    protected void enterFullScreen() {
        // In the higher modes the action bar is left as it is.
        if (mode == MODE_LOW_PROFILE) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        notifyVisibility(false);
    }

    @Override
    protected void exitFullScreen() {
        if (mode == MODE_LOW_PROFILE) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }

        notifyVisibility(true);
    }

}
