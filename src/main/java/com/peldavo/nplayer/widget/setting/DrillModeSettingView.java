/*
 * Shows a draggable popup for drill mode: a switch that turns drill mode on the player on or off,
 * a switch for drill subtitles, and a button that opens a dialog for choosing the drill repeat
 * count. reset() inflates the layout, tints both switches with textColor, copies the player's
 * current state into the controls through updateDrillControls(false), and only then attaches the
 * listeners. Switch changes go straight to playerControl and are then forwarded to the optional
 * DrillModeListener. Item clicks in the count dialog go to DrillCountClickListener, which receives
 * this view and the item list.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import base.app.widget.dialog.listener.DrillCountClickListener;
import base.app.widget.dialog.listener.CancelListener;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

public class DrillModeSettingView extends DragPopupView {
    /**
     * Callbacks for the host; the listener may be null, and every call site checks for that before
     * invoking it.
     */
    public interface DrillModeListener {
        void onDrillModeChanged(boolean drill);
        void onSubtitleToggled(boolean visible);
        void onDrillCountChanged(int count);
    }

    public IMediaController.MediaPlayerControl playerControl;
    public int textColor;

    public Switch drillModeSwitch;
    public View repeatButton;
    public Switch subtitleSwitch;
    public View subtitleLayout;
    public AlertDialog repeatDialog;
    public TextView countText;

    public DrillModeListener listener;

    public DrillModeSettingView(Context context, IMediaController.MediaPlayerControl playerControl, DrillModeListener listener, int textColor) {
        super(context);

        this.playerControl = playerControl;
        this.listener = listener;
        this.textColor = textColor;

        // The fields must be assigned before reset(), because reset() reads playerControl and
        // textColor while building the controls.
        reset();
    }

    @Override
    public void reset() {
        super.reset();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drill_mode_setting_view, this);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setTextColor(textColor);

        drillModeSwitch = (Switch) findViewById(R.id.switch_drill_mode);
        repeatButton = findViewById(R.id.btn_drill_mode_repeat);
        countText = findViewById(R.id.text_drill_mode_count);
        subtitleLayout = findViewById(R.id.show_subtitle_layout);
        subtitleSwitch = findViewById(R.id.switch_show_subtitle);

        // The thumb tint applies on every API level; the track tint is only applied on Lollipop
        // and later, through the version checks.
        drillModeSwitch.getThumbDrawable().setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drillModeSwitch.getTrackDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        subtitleSwitch.getThumbDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            subtitleSwitch.getTrackDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        // Syncing before any listener is attached keeps the setChecked calls in
        // updateDrillControls from firing them, which would otherwise call setDrillMode and the
        // host listener during setup.
        updateDrillControls(false);

        drillModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playerControl.setDrillMode(isChecked);
                // With notify set to true, updateDrillControls leaves both switches as the user
                // set them and only updates visibility and the count text.
                updateDrillControls(true);
                if (listener != null)
                    listener.onDrillModeChanged(isChecked);
            }
        });

        subtitleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDrillControls(true);
                if (listener != null)
                    listener.onSubtitleToggled(isChecked);
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices are 1 to 20 followed by 100. The preselected index is count minus
                // one for counts 1 to 20, the 100 entry for a count of 100, and -1 (nothing
                // checked) for any other count. For example, a count of 5 checks index 4.
                int count = playerControl.getMaxDrillCount();
                ArrayAdapter<String> items = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);

                int checkedItem = -1;
                for (int i=1; i<=20; i++) {
                    items.add(String.valueOf(i));
                    if (i == count)
                        checkedItem = i - 1;
                }
                items.add(String.valueOf(100));

                // the trailing "100" entry sits at index 20
                if (count == 100)
                    checkedItem = 20;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.drill_mode_repeat));
                builder.setSingleChoiceItems(items, checkedItem, new DrillCountClickListener(DrillModeSettingView.this, items));
                builder.setNegativeButton(getContext().getString(R.string.cancel), new CancelListener(DrillModeSettingView.this));

                repeatDialog = builder.show();
            }
        });
    }

    /**
     * Mirrors drill mode from playerControl. When it is on, the repeat button and subtitle row are
     * shown and the current maximum drill count is written; when it is off, they are hidden with
     * INVISIBLE, which keeps their layout space. With notify false the switches are forced to
     * match the player; with notify true they are left untouched. The isChecked guards skip
     * setChecked calls that would change nothing.
     */
    public final void updateDrillControls(boolean notify) {
        if (playerControl.isDrillMode()) {
            repeatButton.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.VISIBLE);
            if (!notify && !drillModeSwitch.isChecked()) drillModeSwitch.setChecked(true);
            countText.setText("" + playerControl.getMaxDrillCount());
            // The subtitle switch only follows isShowDrillModeSubtitle while drill mode is on;
            // when drill mode is off it keeps its last state.
            if (playerControl.isShowDrillModeSubtitle()) {
                if (!notify && !subtitleSwitch.isChecked()) subtitleSwitch.setChecked(true);
            } else if (!notify && subtitleSwitch.isChecked()) subtitleSwitch.setChecked(false);
        } else {
            repeatButton.setVisibility(View.INVISIBLE);
            subtitleLayout.setVisibility(View.INVISIBLE);
            if (!notify && drillModeSwitch.isChecked()) drillModeSwitch.setChecked(false);
        }
    }
}
