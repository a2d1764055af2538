package com.peldavo.nplayer.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.net.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's init loads the engine and starts its local server, then the licence is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class nPlayerSDKTest {
    @Test
    public void initReachesLicenceRefusal() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            nPlayerSDK.init(ctx, "ANY-KEY", "nPlayerSDK.lic");
            fail("licence accepted");
        } catch (Exception expected) {
        }
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertTrue(HttpServer.sharedServer().isRunning());
        // The player facade stays closed behind the refused licence.
        try {
            new MediaPlayer(ctx, MediaPlayer.DecoderType.NPLAYER, new MediaPlayerConfig(ctx));
            fail("player built without a licence");
        } catch (Exception expected) {
        }
    }
}
