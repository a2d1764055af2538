package base.app.widget.dialog.listener;

import android.content.DialogInterface;

import com.peldavo.nplayer.widget.setting.DrillModeSettingView;

/**
 * Cancel button of the drill-count dialog: closes the dialog.
 */
public class CancelListener implements DialogInterface.OnClickListener {
    public final DrillModeSettingView view;

    public CancelListener(DrillModeSettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (view.repeatDialog != null)
            view.repeatDialog.dismiss();
    }
}
