package com.peldavo.nplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Recorder implements NetClient.OnEnumerateListener, NetClient.OnRemoveListener {
        final ArrayList<String> events = new ArrayList<String>();
        public void onSetup(NetClient c) { events.add("setup"); }
        public void onTearDown(NetClient c) { events.add("teardown"); }
        public void onComplete(NetClient c) { events.add("complete"); }
        public void onError(NetClient c, String origin, int code, String message) { events.add("error " + code + " " + origin); }
        public void onItem(NetClient c, String item) { events.add("item"); }
    }

    @Test
    public void networkShareAnswersUnavailableAndLocalRemoves() throws Exception {
        UPnPScannerTest.loadLibraries();
        String url = "smb://127.0.0.1/share/";
        Recorder smb = new Recorder();
        NetClient client = new NetClient(NetClient.isNetClientType(url));
        client.enumerate(url, (NetClient.OnEnumerateListener) smb);
        UPnPScannerTest.waitFor(() -> smb.events.contains("teardown"));
        assertEquals("[setup, error 503 smb://127.0.0.1/share/, teardown]", smb.events.toString());

        File f = tmp.newFile("gone.mp4");
        Recorder local = new Recorder();
        new NetClient().remove(new String[] { f.getAbsolutePath() }, (NetClient.OnRemoveListener) local);
        UPnPScannerTest.waitFor(() -> local.events.contains("teardown"));
        assertEquals("[setup, item, complete, teardown]", local.events.toString());
        assertFalse(f.exists());
    }
}
