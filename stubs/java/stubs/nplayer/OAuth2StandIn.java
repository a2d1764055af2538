package stubs.nplayer;

import java.net.URLEncoder;

/**
 * OAuth2's native side, a plain sign-in stand-in: it builds the provider's authorize URL (the
 * address in the system property oauth2.authorize.url, default https://127.0.0.1/oauth2/authorize,
 * with the provider, redirect URI and response_type=code as query), and refuses every login with
 * onError(provider, 401, ...): no sign-in service can be reached here.
 */
public class OAuth2StandIn {
    static final String REDIRECT = "http://127.0.0.1/oauth2/callback";

    public static Object newNativeContext(Object thiz, Object[] a) {
        return StandIns.put(a[0]);
    }

    public static Object releaseNativeContext(Object thiz, Object[] a) {
        StandIns.remove(StandIns.context(thiz));
        return null;
    }

    public static Object getAuthorizeUrlNative(Object thiz, Object[] a) {
        String provider = (String) StandIns.of(thiz);
        try {
            return System.getProperty("oauth2.authorize.url", "https://127.0.0.1/oauth2/authorize")
                    + "?provider=" + URLEncoder.encode(provider, "UTF-8")
                    + "&response_type=code&redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getRedirectUriNative(Object thiz, Object[] a) {
        return REDIRECT;
    }

    public static Object loginNative(final Object thiz, final Object[] a) {
        final String provider = (String) StandIns.of(thiz);
        Thread t = new Thread(new Runnable() {
            public void run() {
                StandIns.callback(thiz, "onError", a[1], provider, 401, "Sign-in is not available");
            }
        }, "OAuth2");
        t.setDaemon(true);
        t.start();
        return null;
    }
}
