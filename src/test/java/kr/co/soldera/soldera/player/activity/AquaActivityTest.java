package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.soldera.soldera.R;

@RunWith(RobolectricTestRunner.class)
public class AquaActivityTest {
    @Test
    public void eachTabOpensItsScreen() {
        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        int[] tabs = {R.id.list, R.id.playlist, R.id.download};
        Class<?>[] screens = {AquaContent.class, AquaPlaylist.class, AquaDownload.class};
        for (int i = 0; i < tabs.length; i++) {
            setting.findViewById(tabs[i]).performClick();
            Intent intent = shadowOf(setting).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("BTNCALL", false));
            assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.getFlags());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.findViewById(R.id.config));
            // the config tab leads back to the settings screen
            screen.findViewById(R.id.config).performClick();
            assertEquals(AquaSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // the current screen's own tab starts nothing
        setting.findViewById(R.id.config).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeExit() {
        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        setting.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.app_end), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.cancle_btn).performClick();
        assertFalse(setting.isFinishing());
        setting.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void loadingDialogShowsTheSpinner() {
        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        setting.showLoadingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(android.R.id.content));
        setting.dismissLoading();
        assertFalse(loading.isShowing());
    }
}
