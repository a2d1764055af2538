package base.app.widget.dialog.listener;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.peldavo.nplayer.widget.setting.DrillModeSettingView;

/**
 * Choice listener of the drill-count dialog: applies the chosen count to the player, tells the
 * view's listener, shows it and closes the dialog.
 */
public class DrillCountClickListener implements DialogInterface.OnClickListener {
    public final DrillModeSettingView view;
    public final ArrayAdapter<String> items;

    public DrillCountClickListener(DrillModeSettingView view, ArrayAdapter<String> items) {
        this.view = view;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int count = Integer.parseInt(items.getItem(which));
        view.playerControl.setMaxDrillCount(count);
        if (view.listener != null)
            view.listener.onDrillCountChanged(count);
        view.countText.setText("" + count);
        if (view.repeatDialog != null)
            view.repeatDialog.dismiss();
    }
}
