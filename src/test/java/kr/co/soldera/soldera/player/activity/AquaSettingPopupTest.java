package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.popup.PopupVideoWindow;

/** The settings sample's popup button opens the floating player and sends it the sample bundle. */
@RunWith(RobolectricTestRunner.class)
public class AquaSettingPopupTest {
    @Test
    public void simplePopupButtonOpensPopup() {
        Application app = RuntimeEnvironment.getApplication();
        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        setting.findViewById(R.id.btnSimplePopup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent show = shadowOf(app).getNextStartedService();
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(PopupVideoWindow.class.getName(), show.getComponent().getClassName());
        assertEquals(PopupVideoWindow.class.getName(), send.getComponent().getClassName());

        ServiceController<PopupVideoWindow> controller = Robolectric.buildService(PopupVideoWindow.class).create();
        controller.get().onStartCommand(show, 0, 1);
        assertNotNull(controller.get().getWindow(0).findViewById(R.id.video_view));
        Bundle data = send.getBundleExtra("wei.data");
        assertEquals("mp3 test", data.getString("content_title"));
        assertFalse(data.getBoolean("video_render"));
        controller.destroy();
    }
}
