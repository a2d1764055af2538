package kr.co.soldera.soldera.aquasdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import kr.co.soldera.soldera.player.activity.AquaSetting;

@RunWith(RobolectricTestRunner.class)
public class AquaLauncherTest {
    @Test
    public void grantedPermissionsOpenSettings() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APP " + app.getClass());
        ActivityController<AquaLauncher> c = Robolectric.buildActivity(AquaLauncher.class).setup();
        AquaLauncher launcher = c.get();
        ShadowActivity sa = shadowOf(launcher);
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        System.out.println("REQ " + req);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = sa.getNextStartedActivity();
        System.out.println("NEXT " + next);
        assertEquals(AquaSetting.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
