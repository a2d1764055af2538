package kr.co.soldera.soldera.player.activity;

import static kr.co.soldera.soldera.player.activity.DownloadScreenTest.bytes;
import static kr.co.soldera.soldera.player.activity.DownloadScreenTest.dialogMessage;
import static kr.co.soldera.soldera.player.activity.DownloadScreenTest.global;
import static kr.co.soldera.soldera.player.activity.DownloadScreenTest.tap;
import static kr.co.soldera.soldera.player.activity.DownloadScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixlefen.movieplayer.DownloadErrorMessages;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.util.CdnPrefs;

/** Content info of a downloaded DRM package, and its renewal, which the DRM core refuses (no licence server). */
@RunWith(RobolectricTestRunner.class)
public class AquaContentTest extends DownloadScreenTest {

    /** Downloads a DRM package from the download screen: the core takes its header block as the download header. */
    private ContentRights downloadPackage() throws Exception {
        byte[] pkg = server.putPackage("/content/lec01.mp4", bytes(200000, 9));
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        tap(act, 0, R.id.download_btn);
        ContentRights item = global().getDownloadQueue().get(0);
        waitFor(() -> item.getState() == 2);
        assertArrayEquals(pkg, Files.readAllBytes(new File(item.toString()).toPath()));
        return item;
    }

    @Test
    public void showsTheDownloadedContentAndItsRenewalIsRefused() throws Exception {
        downloadPackage();

        AquaContent content = Robolectric.buildActivity(AquaContent.class).setup().get();
        assertEquals("lec01.mp4", ((TextView) content.findViewById(R.id.content_info)).getText().toString());
        assertEquals(content.getString(R.string.info_customer) + " cust1",
                ((TextView) content.findViewById(R.id.customer_info)).getText().toString());
        TextView renew = (TextView) content.findViewById(R.id.content_play);
        assertEquals(content.getString(R.string.txt_renew_btn), renew.getText().toString());

        renew.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(global().getSystemManager().getLibraryErrorMessage(DownloadErrorMessages.ISSUE_RIGHT_FAIL)
                .replaceAll("<so>CDN</so>", ""), dialogMessage());
    }

    @Test
    public void deletingTheDownloadedContentRemovesItsFileAndRecord() throws Exception {
        ContentRights item = downloadPackage();
        assertEquals("user1", global().getSystemManager().getContentInfo(item.toString()).getUserId());

        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        setting.findViewById(R.id.btnDeleteDownload1).performClick();

        assertFalse(new File(item.toString()).exists());
        assertNull(CdnPrefs.getContent1(setting));
        assertEquals("", global().getSystemManager().getContentInfo(item.toString()).getUserId());
    }
}
