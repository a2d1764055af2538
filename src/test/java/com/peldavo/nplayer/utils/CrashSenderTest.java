package com.peldavo.nplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.webhook.WebhookReceiver;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashSenderTest {

    WebhookReceiver receiver;
    Throwable passedOn;

    @Before
    public void setUp() throws Exception {
        receiver = new WebhookReceiver().start();
        System.setProperty("jandi.webhook.url", receiver.url("/jandi"));
        System.setProperty("slack.webhook.url", receiver.url("/slack"));
    }

    @After
    public void tearDown() {
        receiver.stop();
        System.clearProperty("jandi.webhook.url");
        System.clearProperty("slack.webhook.url");
    }

    /** Crashes the running app through the handler it installed; returns log.txt's text. */
    String crash(Application app) throws Exception {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        assertEquals("boom", passedOn.getMessage());
        File log = new File(app.getFilesDir(), "log.txt");
        assertTrue(log.exists());
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    /**
     * Robolectric's network infos have no type name, a device's do ("WIFI", "MOBILE"): the app,
     * created on its first getApplication(), starts with named ones, Wi-Fi off.
     */
    void setWifi(boolean on) {
        ConnectivityManager cm = Shadow.newInstanceOf(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, named(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, named(ConnectivityManager.TYPE_WIFI, "WIFI", on));
    }

    NetworkInfo named(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    @Config(application = JandiSenderApplication.class)
    public void jandiPostsLastCrashOnNextStartOverWifi() throws Exception {
        setWifi(false);
        JandiSenderApplication app = (JandiSenderApplication) RuntimeEnvironment.getApplication();
        app.previousHandler = (t, e) -> passedOn = e;
        String log = crash(app);
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("\tat com.peldavo.nplayer.utils.CrashSenderTest.crash"));

        setWifi(false);
        app.onCreate();
        assertNull(receiver.next(500));
        assertTrue(new File(app.getFilesDir(), "log.txt").exists());

        setWifi(true);
        app.onCreate();
        WebhookReceiver.Request r = receiver.next(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/jandi", r.path);
        assertEquals("application/vnd.tosslab.jandi-v2+json", r.accept);
        JSONObject json = new JSONObject(r.body);
        assertTrue(json.getString("body").startsWith("[[" + Build.MODEL + "]]"));
        JSONObject note = json.getJSONArray("connectInfo").getJSONObject(0);
        assertEquals("Notes", note.getString("title"));
        assertEquals(log, note.getString("description"));
        assertFalse(new File(app.getFilesDir(), "log.txt").exists());
    }

    @Test
    @Config(application = SlackCrachSenderApplication.class)
    public void slackPostsLastCrashOnNextStartOverWifi() throws Exception {
        setWifi(false);
        SlackCrachSenderApplication app = (SlackCrachSenderApplication) RuntimeEnvironment.getApplication();
        app.previousHandler = (t, e) -> passedOn = e;
        String log = crash(app);
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));

        setWifi(false);
        app.onCreate();
        assertNull(receiver.next(500));

        setWifi(true);
        app.onCreate();
        WebhookReceiver.Request r = receiver.next(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/slack", r.path);
        assertTrue(r.contentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(r.body.startsWith("payload="));
        JSONObject json = new JSONObject(URLDecoder.decode(r.body.substring("payload=".length()), "UTF-8"));
        JSONObject attachment = json.getJSONArray("attachments").getJSONObject(0);
        assertTrue(attachment.getString("pretext").contains("|" + Build.MODEL + ">"));
        JSONObject note = attachment.getJSONArray("fields").getJSONObject(0);
        assertEquals("Notes", note.getString("title"));
        assertEquals(log, note.getString("value"));
        assertFalse(note.getBoolean("short"));
        assertFalse(new File(app.getFilesDir(), "log.txt").exists());
    }
}
