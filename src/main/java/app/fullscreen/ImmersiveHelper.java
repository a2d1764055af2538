/*
 * Drives system UI through the window's decor view: show and hide push flag sets from the
 * overridable getShowFlags and getHideFlags, then request a new layout. The decor view reports
 * each change to onSystemUiVisibilityChange, which tests the new bits with getVisibilityMask and
 * runs enterFullScreen or exitFullScreen. The listener therefore hears about changes only from
 * that callback, never from show or hide directly.
 */
package app.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.fullscreen.FullScreenHelper.BaseHelper;
import app.fullscreen.FullScreenHelper.VisibilityListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ImmersiveHelper extends BaseHelper implements
        View.OnSystemUiVisibilityChangeListener {

    final View decorView;

    ImmersiveHelper(final Activity activity, int type, int requestedFeatures,
                    VisibilityListener visibilityListener) {
        super(activity, type, requestedFeatures, visibilityListener);
        decorView = activity.getWindow().getDecorView();
        // Registering here means that changes the system makes itself, such as the user revealing
        // the bars, also reach the callback.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void show() {
        decorView.setSystemUiVisibility(getShowFlags());
        decorView.requestLayout();
    }

    @Override
    void hide() {
        decorView.setSystemUiVisibility(getHideFlags());
        decorView.requestLayout();
    }

    protected void enterFullScreen() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibility(false);
    }

    protected void exitFullScreen() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notifyVisibility(true);
    }

    /**
     * Final, so subclasses change behavior only through the flag and mask methods and the enter
     * and exit hooks. With the base mask, a visibility that contains SYSTEM_UI_FLAG_LOW_PROFILE
     * leads to enterFullScreen, which hides the action bar, sets FLAG_FULLSCREEN and reports not
     * visible.
     */
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        boolean visible = (visibility & getVisibilityMask()) != 0;
        if (visible) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    protected int getHideFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    protected int getVisibilityMask() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }


}
