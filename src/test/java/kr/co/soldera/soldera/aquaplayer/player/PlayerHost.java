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

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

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

    /** clip.mp4 (2 s) with its mvhd duration made the given seconds */
    public static byte[] clip(int seconds) throws Exception {
        byte[] clip = Files.readAllBytes(Paths.get("src/test/resources/media/clip.mp4"));
        int duration = new String(clip, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 20; // version 0: timescale, duration
        ByteBuffer.wrap(clip).putInt(duration, seconds * ByteBuffer.wrap(clip).getInt(duration - 4));
        return clip;
    }

    /** runs the main looper's clock until cond holds, at most the given rounds of 10 ms; answers cond */
    public static boolean waitFor(int rounds, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < rounds && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return cond.getAsBoolean();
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
