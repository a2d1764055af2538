package kr.co.soldera.soldera.aquasdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.player.activity.AquaSetting;

@RunWith(RobolectricTestRunner.class)
public class AquaLauncherTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void grantedPermissionsOpenSettings() {
        AquaLauncher launcher = Robolectric.buildActivity(AquaLauncher.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, req.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launcher.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0, 0});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AquaSetting.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheNoticeAndEnd() {
        AquaLauncher launcher = Robolectric.buildActivity(AquaLauncher.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(launcher).getLastRequestedPermission();
        launcher.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, -1, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.app_premission), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        assertFalse(launcher.isFinishing());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void moreThanTwoStorageRootsEndTheApp() throws Exception {
        // The DRM core reports at most two SD roots, so a third comes from a downloader that lists three.
        AquaGlobal global = (AquaGlobal) RuntimeEnvironment.getApplication();
        ContentDownloader threeRoots = new ContentDownloader(global) {
            @Override
            public ArrayList<String> getExternalPaths() {
                ArrayList<String> paths = new ArrayList<String>();
                for (int i = 1; i <= 3; i++) paths.add(global.getCacheDir() + "/sd" + i);
                return paths;
            }
        };
        Field f = AquaGlobal.class.getDeclaredField("systemManager");
        f.setAccessible(true);
        f.set(global, threeRoots);
        shadowOf(global).grantPermissions(PERMISSIONS);

        AquaLauncher launcher = Robolectric.buildActivity(AquaLauncher.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.exceed_nmount_storage), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
