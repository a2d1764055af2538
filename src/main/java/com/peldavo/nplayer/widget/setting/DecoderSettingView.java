/*
 * Shows a popup for choosing between hardware and software video decoding and applies the choice
 * through a HardwareDecoderControl. Both constructors call reset, which inflates the layout, tints
 * the title and the two check boxes with titleColor, checks the box that matches the control's
 * state and wires the click handlers. Each handler switches the decoder on the control, and the
 * popup closes 300 ms later through handler. Only the check box handlers notify decoderListener
 * and reset the checks; the row buttons change only the control.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

public class DecoderSettingView extends DragPopupView {
    /**
     * Receives true for hardware and false for software after a check box changes the decoder.
     */
    public interface OnDecoderChangedListener {
        public void onDecoderChanged(boolean isHardwareDecoder);
    }

    public IMediaController.HardwareDecoderControl hardwareControl;

    public CheckBox hardwareCheck;
    public CheckBox softwareCheck;
    public View hardwareButton;
    public View softwareButton;
    public int titleColor;

    public OnDecoderChangedListener decoderListener;
    /**
     * Created together with the view, so the delayed dismissals run on the thread that built it.
     */
    public Handler handler = new Handler();

    /**
     * This constructor takes the title colour from resources and leaves decoderListener null.
     */
    public DecoderSettingView(Context context, IMediaController.HardwareDecoderControl hardwareControl) {
        super(context);
        this.hardwareControl = hardwareControl;
        this.titleColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        reset();
    }

    /**
     * titleColor must be set before reset, which tints the title and both check boxes with it.
     */
    public DecoderSettingView(Context context, IMediaController.HardwareDecoderControl hardwareControl, OnDecoderChangedListener onDecoderChangedListener, int titleColor) {
        super(context);
        this.hardwareControl = hardwareControl;
        this.decoderListener = onDecoderChangedListener;
        this.titleColor = titleColor;

        reset();
    }

    /**
     * Keeps the two boxes mutually exclusive: exactly one is checked, and it is the hardware box
     * when hardwareDecoder is true.
     */
    public final void updateChecks(boolean hardwareDecoder) {
        if(hardwareDecoder) {
            hardwareCheck.setChecked(true);
            softwareCheck.setChecked(false);
        }
        else {
            hardwareCheck.setChecked(false);
            softwareCheck.setChecked(true);
        }
    }

    /**
     * Builds the whole popup content; it reads hardwareControl and titleColor, so both must be set
     * before it runs.
     */
    @Override
    public void reset() {
        super.reset();

        LayoutInflater inflater = (LayoutInflater)
                this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.decoder_setting_view, this);
        ((TextView)findViewById(R.id.text_title)).setTextColor(titleColor);

        hardwareCheck = findViewById(R.id.check_hardware);
        softwareCheck = findViewById(R.id.check_software);
        int tintColor = titleColor;
        // Each box gets its own drawable from the checkbox selector, multiplied by the title
        // colour.
        Drawable checkHardwareIcon = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        checkHardwareIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        Drawable checkSoftwareIcon = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        checkSoftwareIcon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        hardwareCheck.setButtonDrawable(checkHardwareIcon);
        softwareCheck.setButtonDrawable(checkSoftwareIcon);

        hardwareButton = findViewById(R.id.btn_hardware_decoder);
        softwareButton = findViewById(R.id.btn_software_decoder);

        String availableMessage = "isHardwareVideoDecodingAvailable : " + hardwareControl.isHardwareVideoDecodingAvailable();
        String enabledMessage = "isHardwareVideoDecodingEnabled : " + hardwareControl.isHardwareVideoDecodingEnabled();

        // When hardware decoding is unavailable, all four controls are disabled, the hardware row
        // is hidden and software is shown as chosen, whatever the control reports as enabled.
        if(hardwareControl.isHardwareVideoDecodingAvailable())
            updateChecks(hardwareControl.isHardwareVideoDecodingEnabled());
        else {
            hardwareCheck.setEnabled(false);
            softwareCheck.setEnabled(false);
            hardwareButton.setEnabled(false);
            softwareButton.setEnabled(false);
            hardwareButton.setVisibility(View.GONE);

            updateChecks(false);
        }

        // The row buttons switch the decoder without telling decoderListener and without updating
        // the boxes.
        hardwareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hardwareControl.setHardwareVideoDecodingEnabled(true);
                // dismiss runs 300 ms later on handler's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

        softwareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hardwareControl.setHardwareVideoDecodingEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

        hardwareCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control is switched before the listener is called, so a listener that reads
                // the control sees the new state.
                hardwareControl.setHardwareVideoDecodingEnabled(true);

                if(decoderListener != null)
                    decoderListener.onDecoderChanged(true);

                // Both boxes are set from the chosen decoder, so the clicked box stays checked.
                updateChecks(true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

        softwareCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hardwareControl.setHardwareVideoDecodingEnabled(false);

                if(decoderListener != null)
                    decoderListener.onDecoderChanged(false);

                updateChecks(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

    }



}
