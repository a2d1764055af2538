package com.peldavo.nplayer.media;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import com.peldavo.nplayer.media.widget.PlayerExampleTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** MediaPlayerService given a playlist plays it with no view, answers its media session and ACTION_STOP, and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerServiceTest {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void playsAPlaylistInTheBackground() throws Exception {
        PlayerExampleTest.beginBehindLicence();
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        final MediaPlayerService service = controller.get();
        String clip = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
        MediaPlayerPlayList list = new MediaPlayerPlayList();
        list.addItem(new MediaPlayerItem(clip, "one"));
        final MediaPlayerItem second = new MediaPlayerItem(clip, "two");
        list.addItem(second);
        service.setOnPrepareListener(new MediaPlayerService.OnPrepareListener() {
            public boolean onPrepare(MediaPlayerItem item) {
                return true;
            }
        });
        service.setMediaPlayerPlayList(list, null, true);
        assertTrue(waitFor(() -> service.getDuration() > 0));

        service.sessionCallback.onPlay();
        assertTrue(waitFor(() -> service.isPlaying()));
        service.sessionCallback.onPause();
        assertTrue(waitFor(() -> !service.isPlaying()));
        service.sessionCallback.onSkipToNext();
        assertTrue(waitFor(() -> service.mCurrentMediaPlayerItem == second && service.getDuration() > 0));

        controller.withIntent(new Intent(MediaPlayerService.ACTION_STOP)).startCommand(0, 2);
        assertNull(service.mMediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
