package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.example.PlayerExampleActivity;
import com.peldavo.nplayer.media.MediaPlayerService;
import com.peldavo.nplayer.widget.setting.DrillModeSettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The example's second generation: NPlayerVideoViewV2 + MediaControllerV2 play through MediaPlayerService; drill mode popup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerExampleV2Test {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void v2PlaysThroughTheServiceAndDrillModePopupSetsIt() throws Exception {
        // Robolectric hands bound services no binder by itself: give it the service's own.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), service.onBind(new Intent()));
        PlayerExampleActivity activity = start(clip().putExtra("v2", true));
        final NPlayerVideoViewV2 view = activity.videoViewV2;
        assertTrue(waitFor(() -> activity.service != null && view.getDuration() > 0));
        assertEquals(2000.0, view.getDuration(), 1);

        activity.controllerV2.findViewById(R.id.btn_play).performClick();
        boolean nowPlaying = view.isPlaying();
        activity.controllerV2.findViewById(R.id.btn_play).performClick();
        assertTrue(waitFor(() -> view.isPlaying() != nowPlaying));

        view.showDrillModeSettingView(null);
        DrillModeSettingView drill = view.drillModeSettingView;
        drill.drillModeSwitch.setChecked(true);
        assertTrue(view.isDrillMode());
        drill.repeatButton.performClick();
        drill.repeatDialog.getListView().performItemClick(null, 4, 4);
        assertEquals(5, view.getMaxDrillCount());
        assertEquals("5", drill.countText.getText().toString());
        drill.dismiss();
    }
}

