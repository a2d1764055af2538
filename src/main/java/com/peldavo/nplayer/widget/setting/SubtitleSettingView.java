/*
 * Shows a draggable popup where the user changes subtitle settings for the current video: whether
 * subtitles show, text-to-speech, timing delay, vertical position, text scale, which embedded
 * subtitle tracks are on, and which external subtitle files are loaded. Each constructor stores
 * the player and video controls, then calls reset(), which inflates the layout, binds the widgets,
 * wires the listeners and loads the current values from the controls. User changes go straight to
 * those controls, and some are also posted through NotificationCenter. reset() registers the view
 * for "onSubtitleFileDownloadComplete", so update() can refresh the lists after a download, and
 * dismiss() removes that registration.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.util.LanguageUtil;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class SubtitleSettingView extends DragPopupView implements Observer {
    public TextView delayText;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public View addSubtitleButton;

    /**
     * playerControl supplies the delay, TTS state, track list and timed-text sources, and
     * videoControl supplies visibility, font size, font position and layout type; reset() calls
     * both without null checks, so both must be non-null before it runs.
     */
    public IMediaController.MediaPlayerControl playerControl;
    public IVideoViewControl videoControl;

    public ViewGroup subtitleLayout;
    public ViewGroup trackInfoLayout;
    public ViewGroup urlLayout;
    public ViewGroup bottomMarginLayout;
    public ViewGroup scaleLayout;
    public ViewGroup ttsLayout;
    public ViewGroup delayLayout;
    public SeekBar bottomMarginSeekBar;
    public TextView bottomMarginText;
    public SeekBar scaleSeekBar;
    public TextView scaleText;

    public View anchorView;
    public OnSubtitleFileRemovedListener fileRemovedListener;

    /**
     * Holds the external subtitle files listed in urlLayout. It is the caller's list object when
     * one is passed, so delete buttons and update() change the caller's list as well; a null
     * argument is replaced by an empty list so update() can append to it.
     */
    public ArrayList<SubtitleInfo> subtitles;
    /**
     * Tints the delay text, sync buttons, seek bars, switches and track checkboxes, and reset()
     * reads it, so it must be set before reset() runs.
     */
    public int titleColor;

    /**
     * Each checkbox's tag is the zero-based position of its row among the subtitle-type entries,
     * as set in refreshTrackInfos(); here it is passed to selectSubtitleTrack and used to index
     * the list from getSubtitleTrackInfos.
     */
    public OnClickListener trackClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer trackIndex = (Integer) view.getTag();
            String logMsg = String.valueOf(trackIndex);
            CheckBox check = (CheckBox)view;
            logMsg = "subtitleCheckClick : " + logMsg + " " + check.isChecked();
            // The checkbox has already toggled by the time onClick runs, so isChecked() is the new
            // state; the same index and state are also posted as "onSubtitleTrackChanged" so other
            // observers can follow the change.
            if (!check.isChecked()) {
                playerControl.selectSubtitleTrack(trackIndex, false);
                NotificationCenter.defaultCenter().postNotification("onSubtitleTrackChanged", trackIndex, false);
            }
            else {
                playerControl.selectSubtitleTrack(trackIndex, true);
                NotificationCenter.defaultCenter().postNotification("onSubtitleTrackChanged", trackIndex, true);
            }
            // The track list is read after the selection so that each entry's enabled flag
            // reflects the change just made.
            ArrayList<TrackInfo> trackInfos = playerControl.getSubtitleTrackInfos();
            int trackCount = trackInfos.size();
            for (int i = 0; i < trackCount; i++) {
                TrackInfo trackInfo = trackInfos.get(i);

                boolean isEnabled = trackInfo.isEnabled();
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE && isEnabled) {
                    String report = "selectTrackIndex : " + trackInfo.getName() + " " + i;
                }
            }

            // relabel the track rows after the selection changed
            int childCount = trackInfoLayout.getChildCount();
            // Rebuilds each row in place rather than recreating it: the row's tag is replaced by
            // the fresh TrackInfo found through its checkbox index, then the label and checked
            // state are rewritten. The row number uses the row position, so the third row reads as
            // the track label followed by "#3".
            for (int i = 0; i < childCount; i++) {
                TrackInfoItemView childView = (TrackInfoItemView)trackInfoLayout.getChildAt(i);
                childView.setTag(trackInfos.get((Integer)childView.getCheckBox().getTag()));
                TrackInfo trackInfo = (TrackInfo)childView.getTag();
                String name = trackInfo.getName().toUpperCase(Locale.getDefault());
                // Only the part before the first hyphen is kept, so "en-US" becomes "en"; after
                // LanguageUtil normalizes it, Locale.getDisplayLanguage names the language in the
                // device's default locale.
                String lang = trackInfo.getLanguage().split("-")[0];
                String codec = ((String)trackInfo.getMediaFormat().get("dataType")).toUpperCase(Locale.getDefault());
                String title = String.format("%s / %s / %s", name, codec, new Locale(LanguageUtil.normalizeLanguageCode(lang)).getDisplayLanguage());
                boolean isEnabled = trackInfo.isEnabled();

                childView.setTrackInfo(String.format("%s #%d", getContext().getString(R.string.track), i+1), title, isEnabled);
            }
        }
    };

    /**
     * Receives the URL of a subtitle file after its delete button has removed the source from the
     * player and dropped it from the list.
     */
    public static interface OnSubtitleFileRemovedListener {
        public void onFileRemoved(String url);
    }

    public SubtitleSettingView(Context context, View anchorView, IMediaController.MediaPlayerControl _playerControl, IVideoViewControl _videoControl, ArrayList<SubtitleInfo> _subtitles, OnSubtitleFileRemovedListener fileRemovedListener) {
        super(context);
        this.anchorView = anchorView;
        this.playerControl = _playerControl;
        this.videoControl = _videoControl;
        this.subtitles = _subtitles;
        if (subtitles == null) {
            subtitles = new ArrayList<SubtitleInfo>();
        }
        this.fileRemovedListener = fileRemovedListener;
        // Reads the default title color from resources; the other constructor takes the color from
        // the caller instead. Both set it before reset().
        titleColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);
        reset();
    }

    public SubtitleSettingView(Context context, View anchorView, IMediaController.MediaPlayerControl _playerControl, IVideoViewControl _videoControl, ArrayList<SubtitleInfo> _subtitles, OnSubtitleFileRemovedListener fileRemovedListener, int titleColor) {
        super(context);
        this.anchorView = anchorView;
        this.playerControl = _playerControl;
        this.videoControl = _videoControl;
        this.subtitles = _subtitles;
        if (subtitles == null) {
            subtitles = new ArrayList<SubtitleInfo>();
        }
        this.fileRemovedListener = fileRemovedListener;
        this.titleColor = titleColor;
        reset();
    }

    /**
     * Shows the delay with two decimals, so 1.5 becomes "1.50 s". The player is written only when
     * the value differs, so calling this with the player's current delay, as reset() does, just
     * updates the label.
     */
    private void setDelay(double delay) {
        delayText.setText(String.format("%.2f s", delay));
        if (playerControl.getSubtitleDelay() != delay) {
            playerControl.setSubtitleDelay(delay);
        }
    }

    /**
     * Takes the position as a fraction: 0.12 gives progress 12 and the text "12%". The bar's
     * maximum is 50, so SeekBar clamps any larger progress even though the text shows the full
     * value.
     */
    private void setSubtitlePosition(float position) {
        setSubtitlePositionText(position);
        bottomMarginSeekBar.setProgress((int)(position * 100));
    }

    private void setSubtitlePositionText(float position) {
        bottomMarginText.setText(String.format("%d%%", (int)(position * 100)));
    }

    /**
     * Callers pass progress plus one, so the bar's first step reads as "1".
     */
    private void setSubtitleScaleText(int scale) {
        scaleText.setText(String.format("%d", scale));
    }

    private View getBtnPlus() {
        return plusButton;
    }

    private View getBtnMinus() {
        return minusButton;
    }

    private void setSubtitleScale(double scale) {
        // The layout type decides what the font size means. For type 0 it is a whole step count,
        // and (int) truncates, so 4.7 gives progress 4, shown as "5". Other types store a fraction
        // with one step per 0.01.
        if (videoControl.getSubtitleLayoutType() == 0) {
            int curScale = (int)scale;
            setSubtitleScaleText(curScale + 1);
            scaleSeekBar.setProgress(curScale);
        }
        else {
            // The divisor is 0.01f widened to double. A scale of 0.09 gives progress 9, shown as
            // "10". The result is rounded, so a value just under a whole number keeps its step.
            int curScale = (int)Math.round(scale / 0.009999999776482582);
            setSubtitleScaleText(curScale + 1);
            scaleSeekBar.setProgress(curScale);
        }
    }

    /**
     * The delay-entry dialog while one is open, kept so dismiss() can close it along with the
     * popup.
     */
    public AlertDialog dialog = null;

    @Override
    public void dismiss() {
        // Unregisters first, so no download notification reaches a popup that is being closed,
        // then closes any open delay dialog before the popup itself goes away.
        NotificationCenter.defaultCenter().removeObserver("onSubtitleFileDownloadComplete", this);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        super.dismiss();
    }

    /**
     * The delay row is shown only when at least one track row exists, which is the same rule
     * refreshTrackInfos() applies. Hiding collapses every subtitle section, the delay row
     * included.
     */
    public final void setSubtitleControlsVisible(boolean visible) {
        if (visible) {
            subtitleLayout.setVisibility(View.VISIBLE);
            trackInfoLayout.setVisibility(View.VISIBLE);
            urlLayout.setVisibility(View.VISIBLE);
            bottomMarginLayout.setVisibility(View.VISIBLE);
            scaleLayout.setVisibility(View.VISIBLE);
            ttsLayout.setVisibility(View.VISIBLE);
            if (trackInfoLayout.getChildCount() > 0) {
                delayLayout.setVisibility(View.VISIBLE);
            }
            else {
                delayLayout.setVisibility(View.GONE);
            }
        }
        else {
            subtitleLayout.setVisibility(View.GONE);
            trackInfoLayout.setVisibility(View.GONE);
            urlLayout.setVisibility(View.GONE);
            bottomMarginLayout.setVisibility(View.GONE);
            scaleLayout.setVisibility(View.GONE);
            ttsLayout.setVisibility(View.GONE);
            delayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        // The order matters: widgets are bound first, seek bar ranges are set before their initial
        // progress, listeners are attached before the initial switch states, and the track rows
        // are built before the visibility call that counts them.
        super.reset();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.subtitle_setting_view, this);

        delayText = (TextView)findViewById(R.id.text_subtitle_delay);
        plusButton = (ImageButton)findViewById(R.id.btn_subtitle_sync_plus);
        minusButton = (ImageButton)findViewById(R.id.btn_subtitle_sync_minus);
        addSubtitleButton = findViewById(R.id.btn_add_subtitle);

        delayLayout = (ViewGroup)findViewById(R.id.subtitle_delay_layout);
        subtitleLayout = (ViewGroup)findViewById(R.id.subtitle_layout);
        trackInfoLayout = (ViewGroup)findViewById(R.id.subtitle_track_info_layout);
        urlLayout = (ViewGroup)findViewById(R.id.subtitle_url_layout);

        scaleLayout = (ViewGroup)findViewById(R.id.subtitle_scale_layout);
        scaleSeekBar = (SeekBar)findViewById(R.id.seekbar_subtitle_scale);
        scaleText = (TextView)findViewById(R.id.text_subtitle_scale);

        bottomMarginLayout = (ViewGroup)findViewById(R.id.subtitle_bottom_margin_layout);
        bottomMarginSeekBar = (SeekBar)findViewById(R.id.seekbar_bottom_margin);
        bottomMarginText = (TextView)findViewById(R.id.text_bottom_margin);

        delayText.setTextColor(titleColor);
        minusButton.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        plusButton.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);

        // Limits the position to 0 to 0.50 in steps of 0.01.
        bottomMarginSeekBar.setMax(50);
        bottomMarginSeekBar.setKeyProgressIncrement(1);
        bottomMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; setProgress calls from setSubtitlePosition report
                // fromUser false, so loading a value never writes it back.
                if (fromUser) {
                    videoControl.setSubtitleFontPosition(progress / 100.0f);
                    setSubtitlePositionText(progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // For layout type 0 the bar has 30 steps, shown as 1 to 30; other types have 20 steps,
        // which map to font sizes 0.00 to 0.19 and are shown as 1 to 20.
        int maxValue;
        if (Util.is_gtv_device_type_tv(getContext())) {
            maxValue = videoControl.getSubtitleLayoutType() == 0 ? 29 : 19;
        }
        else {
            maxValue = videoControl.getSubtitleLayoutType() == 0 ? 29 : 19;
        }
        scaleSeekBar.setMax(maxValue);
        scaleSeekBar.setKeyProgressIncrement(1);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (SubtitleSettingView.this.videoControl.getSubtitleLayoutType() == 0) {
                        SubtitleSettingView.this.videoControl.setSubtitleFontSize(progress);
                        setSubtitleScaleText(progress + 1);
                    }
                    else {
                        // Progress 9 becomes size 0.09 and shows "10", the inverse of the
                        // conversion in setSubtitleScale.
                        SubtitleSettingView.this.videoControl.setSubtitleFontSize(progress / 100.0f);
                        setSubtitleScaleText(progress + 1);
                        String report = "setSubtitleFontSize " + progress + " " + (progress / 100.0f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bottomMarginSeekBar.getProgressDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        // SeekBar.getThumb exists only from API 16 (JELLY_BEAN), so the thumb is tinted only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bottomMarginSeekBar.getThumb().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        }
        scaleSeekBar.getProgressDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scaleSeekBar.getThumb().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        }

        // Runs after setMax, so the loaded progress is measured against the new range and not the
        // default maximum.
        setSubtitlePosition(videoControl.getSubtitleFontPosition());
        setSubtitleScale(videoControl.getSubtitleFontSize());

        // Tapping the delay label opens a dialog where the delay can be typed instead of stepped.
        delayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //create the AlertDialog Object
                AlertDialog.Builder builder = new AlertDialog.Builder(anchorView.getContext());
                builder.setTitle(getContext().getString(R.string.subtitle_rate_setting));
                builder.setCancelable(true);
                final EditText input = new EditText(anchorView.getContext());
                // The sign and decimal flags let negative and fractional delays such as -0.75 be
                // typed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                input.setText(String.format("%.2f", playerControl.getSubtitleDelay()));
                input.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) {// lost focus
                            Util.hideKeyboard(SubtitleSettingView.this.getContext(), view);
                        }
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                builder.setView(input);
                builder.setPositiveButton(getContext().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The prefill is formatted in the default locale, so it can read
                                // "1,50"; replacing commas makes it "1.50", which Float.valueOf
                                // accepts. The float is widened to double, and an empty field
                                // resets the delay to 0.
                                String value = input.getText().toString().replace(',', '.');
                                double newValue;
                                if (value.length() > 0) {
                                    try {
                                        newValue = Float.valueOf(value);
                                    } catch (NumberFormatException e) {
                                        // incomplete number such as "-" or "."; keep the current delay
                                        return;
                                    }
                                    setDelay(newValue);
                                } else {
                                    setDelay(0.0);
                                }
                            }
                        });

                builder.setNegativeButton(getContext().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                // Stored in the field so dismiss() can close it; the dismiss listener hides the
                // keyboard however the dialog is closed, whether by OK, Cancel or back.
                dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Util.hideKeyboard(SubtitleSettingView.this.getContext(), input);
                    }
                });
                dialog.show();
            }
        });

        Switch showSubtitleSwitch = (Switch)findViewById(R.id.switch_show_subtitle);
        showSubtitleSwitch.getThumbDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        showSubtitleSwitch.getTrackDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        showSubtitleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard keeps the initial setChecked in reset() from writing the same value
                // back to the video control; the section visibility is updated either way.
                if (videoControl.isShowSubtitle() != isChecked) {
                    videoControl.setShowSubtitle(isChecked, true);
                }
                setSubtitleControlsVisible(isChecked);
            }
        });

        // Bound here rather than with the other layouts, but still before
        // setSubtitleControlsVisible runs at the end of reset(), which needs it.
        ttsLayout = (ViewGroup)findViewById(R.id.tts_layout);
        Switch useTTSSwitch = (Switch)findViewById(R.id.switch_use_tts);
        useTTSSwitch.getThumbDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        useTTSSwitch.getTrackDrawable().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        useTTSSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (playerControl != null) {
                    // Writes and posts "onSubtitleTTSEnableChanged" only on a real change, so
                    // syncing the switch to the player's state during reset() posts nothing.
                    if (playerControl.getTTSEnabled() != isChecked) {
                        playerControl.setTTSEnabled(isChecked);
                        NotificationCenter.defaultCenter().postNotification("onSubtitleTTSEnableChanged", isChecked);
                    }
                }
            }
        });

        // Built before the initial visibility call below, since that call decides whether to show
        // the delay row from the number of track rows.
        refreshTrackInfos();
        // A single touch listener serves both sync buttons; it picks the direction from the view
        // it receives.
        DelayRepeatTouchListener rTouchListener = new DelayRepeatTouchListener();
        OnClickListener buttonClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set by the touch listener once a held press has started repeating, so the click
                // that follows the release does not add one more step.
                if (clickSuppressed) {
                    return;
                }
                double delay = playerControl.getSubtitleDelay();
                // A tap moves the delay by 0.05 seconds, so 1.00 becomes 1.05 with the minus
                // button giving 0.95.
                double newDelay = view == getBtnMinus()? delay - 0.05f : delay + 0.05f;
                setDelay(newDelay);
            }
        };
        getBtnPlus().setOnClickListener(buttonClickListener);
        getBtnPlus().setOnTouchListener(rTouchListener);
        getBtnMinus().setOnClickListener(buttonClickListener);
        getBtnMinus().setOnTouchListener(rTouchListener);

        // These calls load the current state; setDelay with the player's own value only fills the
        // label, and the switch guards keep the setChecked calls from writing back.
        setDelay(playerControl.getSubtitleDelay());
        showSubtitleSwitch.setChecked(videoControl.isShowSubtitle());
        setSubtitleControlsVisible(videoControl.isShowSubtitle());
        useTTSSwitch.setChecked(playerControl.getTTSEnabled());

        refreshSubtitleFiles();

        //observe
        NotificationCenter.defaultCenter().addObserver("onSubtitleFileDownloadComplete", this);
    }

    /**
     * Rebuilds every file row from the subtitles list. A delete removes the source from the
     * player, removes the row and the list entry, rebuilds the track rows so tracks from that file
     * disappear and the delay row's visibility is rechecked, then notifies the listener.
     */
    public final void refreshSubtitleFiles() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        urlLayout.removeAllViews();
        if (subtitles != null && subtitles.size() > 0) {
            for (final SubtitleInfo subtitle : subtitles) {
                View itemView = inflater.inflate(R.layout.subtitle_file_item_view, null);
                TextView fileName = (TextView)itemView.findViewById(R.id.subtitle_file_name);
                View deleteButton = itemView.findViewById(R.id.btn_delete);
                fileName.setText(subtitle.getName());
                // The SubtitleInfo goes in the button's tag, so the handler reads the entry from
                // the clicked view.
                deleteButton.setTag(subtitle);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SubtitleInfo info = (SubtitleInfo)view.getTag();
                        playerControl.removeTimedTextSource(info.getUrl());
                        urlLayout.removeView(itemView);
                        subtitles.remove(info);
                        refreshTrackInfos();
                        if (fileRemovedListener != null) {
                            fileRemovedListener.onFileRemoved(info.getUrl());
                        }
                    }
                });
                urlLayout.addView(itemView);
            }
        }
        // The add button is shown whether or not any file is listed.
        addSubtitleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the track rows, counting only subtitle-type entries. For a list of video, subtitle
     * and subtitle, the rows read "#1" and "#2" and their checkboxes carry tags 0 and 1. A null
     * list leaves no rows.
     */
    public final void refreshTrackInfos() {
        ArrayList<TrackInfo> trackInfos = playerControl.getSubtitleTrackInfos();
        addSubtitleButton.setVisibility(View.VISIBLE);

        trackInfoLayout.removeAllViews();

        if (trackInfos != null) {
            int index = 0;
            for (TrackInfo trackInfo : trackInfos) {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    index++;
                    String name = trackInfo.getName().toUpperCase(Locale.getDefault());
                    String lang = trackInfo.getLanguage().split("-")[0];
                    String codec = ((String)trackInfo.getMediaFormat().get("dataType")).toUpperCase(Locale.getDefault());
                    boolean isEnabled = trackInfo.isEnabled();
                    String langCode = LanguageUtil.normalizeLanguageCode(lang);
                    String title = String.format("%s / %s / %s", name, codec, new Locale(langCode).getDisplayLanguage());

                    String tmpTitle = title;
                    tmpTitle += " " + langCode;
                    TrackInfoItemView trackInfoView = new TrackInfoItemView(getContext());
                    trackInfoView.setTrackInfo(String.format("%s #%d", getContext().getString(R.string.track), index), title, isEnabled);
                    trackInfoView.setTag(trackInfo);
                    trackInfoView.getCheckBox().setTag(index - 1);
                    Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
                    // MULTIPLY scales the checkbox image's own light and dark parts by the color
                    // instead of filling it with one flat color as SRC_IN does elsewhere.
                    drawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
                    trackInfoView.getCheckBox().setButtonDrawable(drawable);
                    trackInfoLayout.addView(trackInfoView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    trackInfoView.getCheckBox().setOnClickListener(trackClickListener);
                }
            }
        }
        // The delay row is shown only when there is a subtitle track to delay.
        if (trackInfoLayout.getChildCount() > 0) {
            delayLayout.setVisibility(View.VISIBLE);
        }
        else {
            delayLayout.setVisibility(View.GONE);
        }
    }

    //observe
    @Override
    public void update(Observable observable, Object o) {
        // The payload must be a map with "notificationName" and "userInfo" keys, with a
        // SubtitleInfo under "userInfo" for this notification.
        HashMap<String, Object> dic = (HashMap<String, Object>) o;
        String notificationName = (String) dic.get("notificationName");
        if (notificationName.equalsIgnoreCase("onSubtitleFileDownloadComplete")) {
            final SubtitleInfo info = (SubtitleInfo) dic.get("userInfo");

            // Runs before the duplicate check, so a track from the downloaded file appears even
            // when the file itself is not added to the list.
            refreshTrackInfos();

            // if current playlist contains subInfo, we shouldn't add it.
            if (playerControl.getMediaPlayerPlayList() != null) {
                MediaPlayerItem currentItem = playerControl.getMediaPlayerPlayList().getCurrentItem();
                if (currentItem != null) {
                    ArrayList<SubtitleInfo> subInfos = currentItem.getSubtitles();
                    if (subInfos != null) {
                        for (SubtitleInfo subInfo : subInfos) {
                            if (subInfo.getUrl().equals(info.getUrl())) {
                                return;
                            }
                        }
                    }
                }
            }
            subtitles.add(info);
            refreshSubtitleFiles();
        }
    }

    // set while a held sync button repeats, so the click on release is ignored
    public boolean	clickSuppressed = false;

    /**
     * Repeats a sync step while a button is held: the first step comes 500 ms after the press and
     * then one every 200 ms. The Timer thread posts each step to a Handler, so setDelay runs on
     * the thread that created the listener, which is the one running reset(). Holding plus for 1.2
     * s gives steps at 0.5, 0.7, 0.9 and 1.1 s, taking 1.00 to 1.20.
     */
    public class DelayRepeatTouchListener implements OnTouchListener {

        public DelayRepeatTouchListener() {
        }
        public Timer timer;
        public Handler handler = new Handler();
        /**
         * A running copy of the delay, read from the player at each press and changed by each
         * repeat step.
         */
        public double delay;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cleared on every press so a plain tap is handled by the click listener.
                clickSuppressed = false;
                // Any timer left from an earlier press is stopped so that two repeats never run at
                // once.
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }

                delay = playerControl.getSubtitleDelay();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                clickSuppressed = true;
                                if (v == getBtnMinus()) {
                                    delay -= 0.05f;
                                }
                                else {
                                    delay += 0.05f;
                                }
                                setDelay(delay);
                            }
                        });
                    }
                }, 500, 200);

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel stops the repeat, then posts one last setDelay with the
                // running value, which runs after any step already queued on the Handler.
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        setDelay(delay);
                    }
                });
            }
            // Returning false lets the button's normal touch handling go on, so its pressed state
            // and click still happen; this is why clickSuppressed is needed.
            return false;
        }
    }
}
