package com.peldavo.common.widget;

import static com.peldavo.nplayer.net.UPnPScannerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void browsesLocalTreeAndPicksFile() throws Exception {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "KEY", "nPlayerSDK.lic");
        } catch (Exception refused) {   // runs begin behind the licence check
        }
        File root = tmp.newFolder("movies");
        new File(root, "a.mp4").createNewFile();
        new File(root, "notes.txt").createNewFile();
        File sub = new File(root, "sub");
        sub.mkdir();
        new File(sub, "c.mp4").createNewFile();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> chosen = new ArrayList<String>();
        final FileDialog dialog = new FileDialog(activity, path -> chosen.add(path), root.getAbsolutePath(), "mp4");
        waitFor(() -> rows(dialog.mList).equals("..;sub;a.mp4;"));

        dialog.mList.performItemClick(null, 1, 1);
        waitFor(() -> rows(dialog.mList).equals("..;c.mp4;"));
        dialog.mList.performItemClick(null, 1, 1);
        assertEquals(root.getAbsolutePath() + "/sub/c.mp4", chosen.get(0));
        assertFalse(dialog.m_alertDialog.isShowing());
    }
}
