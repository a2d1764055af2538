/*
 * Builds the player's audio settings panel from an inflated layout and binds it to a media player
 * control. The panel has an audio delay label that opens a dialog for typing a value, minus and
 * plus buttons that step the delay, a boost seek bar, and a track row that opens an audio track
 * picker. Each control reads from and writes to mediaControl directly. A held step button is
 * driven by RepeatTouchListener, whose timer steps share the stepLocked flag with the click
 * handlers here. The view registers with NotificationCenter as an Observer, and its update method
 * refreshes the track row.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class AudioSettingView extends LinearLayout implements Observer {
    public IMediaController.MediaPlayerControl mediaControl;
    public TextView delayText;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public SeekBar boostSeekBar;
    public TextView boostText;
    public View trackInfoLayout;
    public TextView trackNameText;
    public TextView trackInfoText;

    /**
     * Each dialog field holds the most recently built dialog of its kind and stays null until that
     * dialog is first opened.
     */
    public AlertDialog delayDialog = null;
    public AlertDialog trackDialog;
    public View parentView;
    public int tintColor;

    public AudioSettingView(Context context, View parentView, IMediaController.MediaPlayerControl mediaControl, int tintColor) {
        super(context);
        new Handler();
        this.parentView = parentView;
        this.mediaControl = mediaControl;
        this.tintColor = tintColor;       

        // The fields must be assigned before this call, because setupViews reads tintColor and
        // mediaControl while it wires the views.
        setupViews();       
    }

    /**
     * Turns a sample rate in hertz, given as text, into kilohertz with one decimal. For example,
     * "44100" gives 44.1 and "48000" gives 48.0, each followed by kHz and written with the default
     * locale's decimal separator. Text that is not an integer is returned unchanged after its
     * stack trace is printed.
     */
    public final String formatSampleRate(String sampleRate)
    {
        String displaySampleRate = sampleRate;
        try {
            Integer sampleRateInt = Integer.valueOf(sampleRate);
            double sampleRateInKHz = (double)sampleRateInt / 1000;
            try {
                displaySampleRate = String.format("%.1fkHz", sampleRateInKHz);
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        return displaySampleRate;
    }
    /**
     * Inflates the layout into this view, then tints and wires each control. It runs once, from
     * the constructor, and dereferences mediaControl throughout, so the control must be non-null.
     */
    public void setupViews() {
        LayoutInflater inflater = (LayoutInflater)
                this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_setting_view, this);

        delayText = findViewById(R.id.text_audio_delay_time);
        plusButton = findViewById(R.id.btn_audio_delay_time_plus);
        minusButton = findViewById(R.id.btn_audio_delay_time_minus);

        boostText = findViewById(R.id.text_audio_boost);
        boostSeekBar = findViewById(R.id.seekbar_audio_boost);
        boostSeekBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        // The thumb is tinted only from API 16, where SeekBar.getThumb first exists; older devices
        // keep the default thumb colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boostSeekBar.getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        trackInfoLayout = findViewById(R.id.track_info_layout);
        trackNameText = findViewById(R.id.text_track_name);
        trackInfoText = findViewById(R.id.text_track_info);


        plusButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        minusButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        // The track row gets its picker only if the control reports a track list at construction
        // time; otherwise the row is left unwired and unfilled.
        if(mediaControl.getTrackInfos() != null) {
            updateTrackInfo();
            trackInfoLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog lists only audio tracks, so adapter positions count audio tracks
                    // alone. trackMap maps each label back to that track's position in the full
                    // list, which is the index passed to selectTrack. Two tracks with identical
                    // labels share one key, and the later track's index wins.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);
                    final HashMap<String, Integer> trackMap = new HashMap<>();

                    // selectTrackIndex stays -1 when no audio track is enabled, which leaves no
                    // item checked; if several are enabled, the last one is checked.
                    int selectTrackIndex = -1;
                    // i counts every track in the list, while audioIndex counts only audio tracks.
                    int i = 0;
                    int audioIndex = 0;
                    for (TrackInfo ti : mediaControl.getTrackInfos()) {
                        // 오디오 트랙 추가
                        if(ti.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {

                            String audioTrackName = ti.getName().toUpperCase(Locale.getDefault());
                            String language = ti.getLanguage();
                            String sampleRate = (String)ti.getMediaFormat().get("sampleRate");
                            String channel = (String)ti.getMediaFormat().get("channel");
                            String description = ti.getDescription();
                            boolean enabled = ti.isEnabled();


                            // Example: for the second audio track, named aac, with channel "2",
                            // sample rate "48000" and language "en", the label is the track string
                            // plus " #2". A newline follows, then "AAC / 2ch / 48.0kHz / " and the
                            // language's display name.
                            String fullText = String.format("%s #%d", getContext().getString(R.string.track), audioIndex+1);

                            // Channel count and sample rate are shown only when both format
                            // entries are present; otherwise the label has just the name and the
                            // language.
                            if(channel != null && sampleRate != null)
                                fullText = String.format("%s\n%s / %sch / %s / %s", fullText, audioTrackName, channel, formatSampleRate(sampleRate), new Locale(language).getDisplayLanguage());
                            else
                                fullText = String.format("%s\n%s / %s", fullText, audioTrackName, new Locale(language).getDisplayLanguage());

                            if(description != null && description.length() > 0)
                                fullText = fullText + " / " + description;

                            trackMap.put(fullText, i);
                            adapter.add(fullText);

                            if(enabled)
                                selectTrackIndex = audioIndex;

                            audioIndex++;
                        }

                        i++;
                    }


                    AlertDialog.Builder builder = new AlertDialog.Builder(parentView.getContext());

                    builder.setTitle(getContext().getString(R.string.track));

                    builder.setSingleChoiceItems(adapter, selectTrackIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the track's position in the audio-only list, so it is
                            // mapped back to the full-list index through the item's label.
                            int selectTrackIndex = trackMap.get(adapter.getItem(which));
                            String message = "select Track Index = " + selectTrackIndex;

                            mediaControl.selectTrack(selectTrackIndex);
                            // After the switch is announced as onAudioStreamIndexChange, the track
                            // row is re-read from the control before the dialog closes.
                            NotificationCenter.defaultCenter().postNotification("onAudioStreamIndexChange", selectTrackIndex);

                            updateTrackInfo();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    trackDialog = builder.show();

                }
            });
        }

        // The delay is shown in seconds with two decimals; for example, 0.25 gives "0.25 s".
        delayText.setText(String.format("%.02f s", mediaControl.getAudioDelayTime()));
        delayText.setTextColor(tintColor);
        delayText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(parentView.getContext());
                alert_box.setTitle(getContext().getString(R.string.subtitle_rate_setting));
                alert_box.setCancelable(true);

                final EditText input = new EditText(parentView.getContext());
                // Signed decimal input allows negative delays, and the field starts out holding
                // the current delay.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                input.setText(String.format("%.2f", mediaControl.getAudioDelayTime()));

                input.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(!hasFocus)
                            Util.hideKeyboard(getContext(), view);
                    }
                });

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                alert_box.setView(input);

                alert_box.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Commas become dots, so "0,5" parses as 0.5. A parsed value, or zero for
                        // an empty field, is set on the control and posted as
                        // onAudioDelayTimeUpdate. Unparseable text only prints a stack trace and
                        // leaves the delay unchanged.
                        String value = input.getText().toString().replace(',', '.');
                        if(value.length() > 0) {
                            try {
                                float delay = Float.parseFloat(value);
                                mediaControl.setAudioDelayTime(delay);
                                NotificationCenter.defaultCenter().postNotification("onAudioDelayTimeUpdate", Float.valueOf(delay));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mediaControl.setAudioDelayTime(0);
                            NotificationCenter.defaultCenter().postNotification("onAudioDelayTimeUpdate", Float.valueOf(0));
                        }

                        // The label is refreshed from the control in every case, so it shows the
                        // control's value rather than the typed text.
                        delayText.setText(String.format("%.02f s", mediaControl.getAudioDelayTime()));
                    }
                });
                alert_box.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

                delayDialog = alert_box.create();
                // The soft keyboard is hidden however the dialog closes, whether through OK,
                // Cancel or a cancel by the user.
                delayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Util.hideKeyboard(getContext(), input);
                    }
                });
                delayDialog.show();
            }
        });

        // A single tap steps the delay by 0.05 s from the control's current value. During a hold,
        // RepeatStep sets stepLocked, so the click that arrives on release is skipped and the hold
        // adds no extra step.
        final OnClickListener onMinusClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stepLocked)
                    return;

                String message = "audioDelayTime : " + mediaControl.getAudioDelayTime();
                mediaControl.setAudioDelayTime(mediaControl.getAudioDelayTime() - 0.05f);
                delayText.setText(String.format("%.02f s", mediaControl.getAudioDelayTime()));
            }
        };

        final OnClickListener onPlusClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stepLocked)
                    return;

                String message = "audioDelayTime : " + mediaControl.getAudioDelayTime();
                mediaControl.setAudioDelayTime(mediaControl.getAudioDelayTime() + 0.05f);
                delayText.setText(String.format("%.02f s", mediaControl.getAudioDelayTime()));
            }
        };

        // One RepeatTouchListener serves both buttons; RepeatStep tells them apart by comparing
        // its view with minusButton.
        RepeatTouchListener onTouchMinus = new RepeatTouchListener(this);
        minusButton.setOnTouchListener(onTouchMinus);
        plusButton.setOnTouchListener(onTouchMinus);
        minusButton.setOnClickListener(onMinusClick);
        plusButton.setOnClickListener(onPlusClick);

        // Progress runs from 0 to 350 and maps to the amplitude (progress + 50) / 100, so the bar
        // spans 50% to 400%. A key press moves 5 points, and progress 50 is 1.0, shown as 100%.
        boostSeekBar.setMax(350);
        boostSeekBar.setKeyProgressIncrement(5);
        setBoostText(mediaControl.getAudioBoost());

        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The amplitude is applied to the control on every progress change, whether it
                // comes from the user or from setProgress.
                setBoostText((progress+50) / 100.0);
            }
        });

        // Tapping the percentage resets the boost to 1.0, which shows 100% and moves the bar to
        // 50.
        boostText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBoostText(1.0);
            }
        });


        // From here on, posts named onAudioStreamChanged reach update on this view.
        NotificationCenter.defaultCenter().addObserver("onAudioStreamChanged", this);
    }

    /**
     * Applies an amplitude to the control and mirrors it in the label and the bar. For example,
     * amp 1.25 gives 125.0, shown as "125%", and a progress of round(125 - 50) = 75. Fractions of
     * a percent are rounded in both the label and the bar.
     */
    private void setBoostText(double amp) {
        mediaControl.setAudioBoost(amp);
        double percentage = amp*100;
        boostText.setText(String.format("%.0f%%", percentage));
        boostSeekBar.setProgress((int)Math.round(percentage-50));
    }


    /**
     * Re-reads the track list and fills the track row from the enabled audio track, numbered among
     * audio tracks only. With no list or no enabled audio track, the row keeps its previous text;
     * with several enabled tracks, the last one wins.
     */
    public final void updateTrackInfo() {
        ArrayList<TrackInfo> trackInfos = mediaControl.getTrackInfos();
        if(trackInfos != null)
        {
            int audioIndex = 0;
            for (TrackInfo ti : trackInfos) {
                // audio tracks only
                if(ti.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {

                    String audioTrackName = ti.getName().toUpperCase(Locale.getDefault());

                    // Only a track named DTS, in any letter case, is renamed from its subtype; any
                    // other name is shown upper-cased as given.
                    if(audioTrackName.equalsIgnoreCase("DTS"))
                    {
                        int subtype = ti.getSubtype();
                        // top byte of the subtype: 'l'/'L' master audio, 'e'/'E' express
                        int type = (subtype >> 24) & 0xFF;

                        switch (type) {
                            case 108:
                            case 76:
                                audioTrackName = "DTS-HD Master Audio";
                                break;
                            case 101:
                            case 69:
                                audioTrackName = "DTS Express";

                            default:
                                break;
                        }
                    }

                    String language = ti.getLanguage();
                    String sampleRate = (String)ti.getMediaFormat().get("sampleRate");
                    String channel = (String)ti.getMediaFormat().get("channel");
                    String description = ti.getDescription();
                    boolean enabled = ti.isEnabled();

                    String fullText = "";

                    // This text omits the track number, which goes into trackNameText instead.
                    if(channel != null && sampleRate != null)
                        fullText = String.format("%s / %sch / %s / %s", audioTrackName, channel, formatSampleRate(sampleRate), new Locale(language).getDisplayLanguage());
                    else
                        fullText = String.format("%s / %s", audioTrackName, new Locale(language).getDisplayLanguage());

                    if(description != null && description.length() > 0)
                        fullText = fullText + " / " + description;

                    if(enabled)
                    {
                        trackNameText.setText(String.format("%s #%d", getContext().getString(R.string.track), audioIndex+1));
                        trackInfoText.setText(fullText);
                    }

                    audioIndex++;
                }
            }
        }
    }

    /**
     * Ignores both arguments and rebuilds the track row from the control.
     */
    @Override
    public void update(Observable o, Object arg) {
        updateTrackInfo();
    }

    /**
     * Set by RepeatStep on each timer step and cleared by RepeatTouchListener on each press. The
     * minus and plus click handlers skip their single step while it is true.
     */
    public boolean stepLocked = false;
}
