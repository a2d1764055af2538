package com.peldavo.nplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OAuth2Test {
    @Test
    public void authorizeUrlAndRefusedLogin() throws Exception {
        UPnPScannerTest.loadLibraries();
        OAuth2 oauth = OAuth2.newDropBox();
        assertTrue(oauth.getAuthorizeUrl().contains("provider=Dropbox"));
        assertTrue(oauth.getAuthorizeUrl().contains("redirect_uri=" + java.net.URLEncoder.encode(oauth.getRedirectUri(), "UTF-8")));

        final ArrayList<String> events = new ArrayList<String>();
        oauth.login("code-from-redirect", new OAuth2.OnOAuth2Listener() {
            public void onError(OAuth2 o, String origin, int code, String message) { events.add("error " + origin + " " + code); }
            public void onLogin(OAuth2 o, JSONObject object) { events.add("login"); }
        });
        UPnPScannerTest.waitFor(() -> !events.isEmpty());
        assertEquals("[error Dropbox 401]", events.toString());
        oauth.release();
    }
}
