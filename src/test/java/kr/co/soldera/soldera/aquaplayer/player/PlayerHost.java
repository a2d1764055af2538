package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.SurfaceView;

import com.ixlefen.movieplayer.CDNPlay;
import com.peldavo.nplayer.media.nPlayerSDK;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import kr.co.soldera.soldera.R;

/**
 * Test setup for the player screens behind the nPlayer licence, with the two host gaps Robolectric leaves:
 * it lists no running task (PlayerFragment reads getRunningTasks(1).get(0)) and its surface holder has no frame
 * (CDNPlay.onResume reads getSurfaceFrame()).
 */
public final class PlayerHost {
    private PlayerHost() {
    }

    /** the licensed SDK init is refused; the caller goes on behind it */
    public static void behindLicence() {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic");
            fail("the nPlayer licence was accepted");
        } catch (Exception refused) {
        }
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        nPlayerSDK.initialized = true;
    }

    /** starts a player activity behind the licence: created and started, its surface given a frame, then resumed */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        runningTask(type);
        behindLicence();
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create().start();
        PlayerFragment fragment = ReflectionHelpers.getField(c.get(), "playerFragment");
        surfaceFrame(fragment.playerBase);
        return c.postCreate(null).resume().visible();
    }

    /** AquaPlayerFragmentActivity behind the licence, resumed, its play started by the start button; the fragment's surface gets its frame once its view is made */
    public static ActivityController<AquaPlayerFragmentActivity> startByButton(Intent intent) {
        runningTask(AquaPlayerFragmentActivity.class);
        behindLicence();
        ActivityController<AquaPlayerFragmentActivity> c = Robolectric.buildActivity(AquaPlayerFragmentActivity.class, intent).setup();
        AquaPlayerFragmentActivity activity = c.get();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                surfaceFrame(((PlayerFragment) f).playerBase);
            }
        }, false);
        activity.findViewById(R.id.player_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static void runningTask(Class<?> type) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** a DRM package of the content, as the DRM core stand-in reads one: its 4110-byte header block, then the content */
    public static byte[] drmPackage(byte[] content) {
        byte[] pkg = new byte[4110 + content.length];
        byte[] head = ("CDNDRM\nsize=" + content.length + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, pkg, 0, head.length);
        System.arraycopy(content, 0, pkg, 4110, content.length);
        return pkg;
    }

    public static void surfaceFrame(CDNPlay player) {
        SurfaceView surface = ReflectionHelpers.getField(player.getVideoView(), "mSurfaceView");
        ReflectionHelpers.setField(Shadow.extract(surface), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 1280, 720);
            }
        });
    }
}
