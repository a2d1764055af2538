package com.peldavo.nplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.upnp.MediaRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UPnPScannerTest {

    /** Runs the main looper until done holds (10 s at most). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    public static void loadLibraries() {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "KEY", "nPlayerSDK.lic");
        } catch (Exception refused) {   // runs begin behind the licence check
        }
    }

    @Test
    public void discoversRendererAndSeesItLeave() throws Exception {
        loadLibraries();
        MediaRenderer renderer = new MediaRenderer("Loopback TV").start();
        System.setProperty("upnp.ssdp.address", renderer.ssdpAddress());
        final ArrayList<String> events = new ArrayList<String>();
        final UPnPScanner scanner = new UPnPScanner();
        scanner.addListener(new UPnPScanner.OnUPnPScannerListener() {
            public void onDeviceAdded(UPnPDevice device) { events.add("added " + device.getFriendlyName()); }
            public void onDeviceRemoved(UPnPDevice device) { events.add("removed " + device.getFriendlyName()); }
        });
        scanner.start();
        waitFor(() -> events.size() == 1);
        assertEquals("added Loopback TV", events.get(0));
        UPnPDevice device = scanner.getDevices().get(0);
        assertEquals(renderer.udn + "::" + MediaRenderer.TYPE, device.getId());
        assertEquals(renderer.location(), device.getUrl());

        renderer.stop();
        waitFor(() -> events.size() == 2);
        assertEquals("removed Loopback TV", events.get(1));
        assertTrue(scanner.getDevices().isEmpty());
        scanner.stop();
        scanner.release();
        System.clearProperty("upnp.ssdp.address");
    }
}
