package com.ixlefen.movieplayer;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.ArrayList;

import app.player.DownloadContext;
import app.player.DrmSession;
import app.player.LmsSettings;
import app.player.PlayContent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CDNDRMTest {

    @Test
    public void downloadIsRecordedButItsRenewalIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CDNDRM drm = new CDNDRM(ctx);
        ctx.getDatabasePath("aqua_dnp.db").getParentFile().mkdirs();
        drm.initialize(ctx, "device-1", ctx.getFilesDir().getAbsolutePath());

        String query = "customer_id=cp1&user_id=u1&masterkey=k&download_list_url=http://127.0.0.1/list"
                + "&lms_url=&lms_option=1&prevent_rooting=0&prevent_output=1&prevent_capture=1"
                + "&wm_text=u1&wm_size=20&wm_color=FF0000&wm_shade_color=000000&wm_image=&wm_padding=5,6&wm_pos=3"
                + "&mega_lms=&dup_user=1&dup_scope=2&dup_cycle=10&dup_custom_key=ck&dup_domain=127.0.0.1";
        DownloadContext dc = drm.initDownloadContext(drm.encryptString(query), "model");
        assertEquals("u1", dc.getUserId());
        assertEquals("http://127.0.0.1/list", dc.getDownloadListUrl());
        assertEquals("u1", dc.getSession().getText());
        assertEquals(3, dc.getSession().getPosition());
        assertEquals(5, dc.getSession().getPaddingX());

        // the stand-in has no DRM packaging: the header answers a plain download
        DrmSession header = drm.getDownloadHeader("cp1", "http://127.0.0.1/a.mp4", "k", URLEncoder.encode("/lec/a.mp4", "utf-8"));
        assertEquals(DownloadErrorMessages.CONTENT_NOT_AVAILABLE, header.getState());
        DrmSession session = drm.getDownloadSession("cid-1", "http://127.0.0.1/a.mp4");
        DrmSession renewed = drm.resumeDownloadSession(session);
        assertEquals(session.getSid(), renewed.getSid());
        drm.endDownload("/lec/a.mp4", session, true);
        drm.release(); // the core keeps what it recorded in the app's database file
        drm.initialize(ctx, "device-1", ctx.getFilesDir().getAbsolutePath());

        PlayContent info = drm.getContentInfo("/lec/a.mp4");
        assertEquals("cid-1", info.getContentId());
        assertEquals("cp1", info.getCustomerId());
        assertEquals("u1", info.getUserId());
        // a plain download holds no rights to expire or check (a DRM package's are refused: AquaPlayerFragmentActivityTest)
        assertFalse(info.isExpired());
        assertEquals(DownloadErrorMessages.UNSET_ZERO, drm.checkPlayRight("/lec/a.mp4", "cp1", "u1", "cid-1", true));
        assertNotEquals(DownloadErrorMessages.UNSET_ZERO, drm.updateContent("/lec/a.mp4"));

        ArrayList<LmsSettings> cps = drm.getCpInfoList();
        assertEquals("cp1", cps.get(0).getCustomerId());
        assertEquals(10, cps.get(0).getDupCycle());

        drm.deleteContent("/lec/a.mp4");
        assertEquals("", drm.getContentInfo("/lec/a.mp4").getContentId());
        try {
            drm.endDownload("/lec/b.mp4", new DrmSession(), true);
            fail("unknown session accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith(drm.getErrorPrefix()));
            assertTrue(e.getMessage().contains(ctx.getString(
                    ctx.getResources().getIdentifier("cddr_dl_sid_auth_fail", "string", ctx.getPackageName()))));
        }
    }

    @Test
    public void errorMessagesMapProtocolAndLibraryCodes() {
        Context ctx = RuntimeEnvironment.getApplication();
        CDNDRM drm = new CDNDRM(ctx);
        assertTrue(drm.getErrorMessage(903).endsWith("(403)."));
        assertTrue(drm.getErrorMessage(DownloadErrorMessages.CONTENT_HEADER_TIME_NOT_START_306).endsWith("has not started yet."));
        assertEquals("", DownloadErrorMessages.getDownloadMessage(0, ctx.getResources(), ctx.getPackageName()));
    }
}
