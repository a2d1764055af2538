package kr.co.soldera.soldera.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.soldera.soldera.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogHelperTest {
    private Activity activity;
    private final ArrayList<Integer> pressed = new ArrayList<Integer>();
    private final DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
        @Override
        public void onButtonClick(int buttonId) { pressed.add(buttonId); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DialogHelper.dismissDialog(); // the helper keeps its dialog in a static field
    }

    private View view(int layout) {
        return activity.getLayoutInflater().inflate(layout, null);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Presses the button and checks the dialog closed and reported it. */
    private void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
        assertEquals(Integer.valueOf(id), pressed.get(pressed.size() - 1));
    }

    @Test
    public void eachFormShowsTitleMessageButtonsAndReportsThePress() {
        String title = activity.getString(R.string.notice_title);

        DialogHelper.showAlert(activity, view(R.layout.custom_dialog), R.string.notice_title, R.string.app_end, " lecture.mp4", listener);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(title, text(d, R.id.txt_title));
        assertEquals(activity.getString(R.string.app_end) + " lecture.mp4", text(d, R.id.txt_message));
        press(d, R.id.ok_btn);

        DialogHelper.showScrollableAlert(activity, view(R.layout.custom_dialog), R.string.notice_title, R.string.app_end, listener);
        d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_end), text(d, R.id.txt_message));
        press(d, R.id.ok_btn);

        DialogHelper.showTextAlert(activity, view(R.layout.custom_dialog), "T", "M", listener);
        d = ShadowDialog.getLatestDialog();
        assertEquals("T", text(d, R.id.txt_title));
        assertEquals("M", text(d, R.id.txt_message));
        press(d, R.id.ok_btn);

        DialogHelper.showConfirm(activity, view(R.layout.custom_dialog_2btn), R.string.notice_title, R.string.app_end, listener);
        d = ShadowDialog.getLatestDialog();
        assertEquals(title, text(d, R.id.txt_title));
        press(d, R.id.cancle_btn);

        DialogHelper.showConfirmText(activity, view(R.layout.custom_dialog_2btn), R.string.notice_title, "M", listener);
        d = ShadowDialog.getLatestDialog();
        assertEquals("M", text(d, R.id.txt_message));
        press(d, R.id.ok_btn);

        DialogHelper.showCustomButtons(activity, view(R.layout.custom_dialog_setup2btn), R.string.notice_title, "M", listener, R.string.ok, R.string.cancel);
        d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ok), ((Button) d.findViewById(R.id.ok_btn)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), ((Button) d.findViewById(R.id.cancle_btn)).getText().toString());
        press(d, R.id.cancle_btn);
        assertEquals(6, pressed.size());
    }

    @Test
    public void aNewDialogReplacesTheShownOne() {
        DialogHelper.showTextAlert(activity, view(R.layout.custom_dialog), "first", "M", listener);
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        DialogHelper.showTextAlert(activity, view(R.layout.custom_dialog), "second", "M", listener);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mobileNetworkWarningAsksOnlyOnMobile() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DialogHelper.show3gWarning(activity, view(R.layout.custom_dialog_3g), listener);
        assertEquals(Integer.valueOf(1), pressed.get(0));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        DialogHelper.show3gWarning(activity, view(R.layout.custom_dialog_3g), listener);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_3g_title), text(d, R.id.txt_title));
        assertEquals(activity.getString(R.string.alert_3g), text(d, R.id.txt_message));
        press(d, R.id.ok_btn);
    }
}
