/*
 * Builds the player's video settings panel: a row showing the current video track that opens a
 * track picker, an aspect-ratio row that opens a ratio picker, and two mirror checkboxes. The
 * constructor stores the player and view controls and a first track list, then initViews inflates
 * the layout, registers for the "onVideoStreamChanged" notification and wires the click handlers.
 * Picking a track calls selectTrack on the player control, posts "onVideoStreamIndexChange" and
 * refreshes the track row through updateTrackInfo, which also runs when the notification arrives
 * through update. Aspect ratio and mirroring are written straight to the IVideoViewControl.
 */
package com.peldavo.nplayer.widget.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class VideoSettingView extends LinearLayout implements Observer {
    public View anchorView;
    public IMediaController.MediaPlayerControl playerControl;
    public IVideoViewControl videoControl;

    /**
     * Track list as last fetched from playerControl; the constructor fills it and updateTrackInfo
     * replaces it, so the picker lists whatever the latest refresh returned, and it may be null.
     */
    public ArrayList<TrackInfo> trackInfos;

    public View aspectRatioButton;
    public TextView aspectRatioValue;
    public View horizontalMirrorLayout;
    public CheckBox horizontalMirrorCheck;
    public View verticalMirrorLayout;
    public CheckBox verticalMirrorCheck;
    public View trackInfoLayout;
    public TextView trackNameView;
    public TextView trackInfoView;

    /**
     * Holds whichever picker dialog was shown last, track or aspect ratio; each show overwrites
     * it.
     */
    public AlertDialog dialog;

    /**
     * playerControl and videoControl must be non-null: getTrackInfos is called here at once and
     * initViews queries both controls; anchorView supplies the context for the picker dialogs.
     */
    public VideoSettingView(Context context, View anchorView, IMediaController.MediaPlayerControl mediaPlayerControl, IVideoViewControl videoViewControl) {
        super(context);
        this.anchorView = anchorView;
        this.playerControl = mediaPlayerControl;
        this.videoControl = videoViewControl;
        trackInfos = mediaPlayerControl.getTrackInfos();
        initViews();
    }

    /**
     * Meant to run once from the constructor; a second call would inflate the layout into this
     * view again and call addObserver again.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_setting_view, this);
        NotificationCenter.defaultCenter().addObserver("onVideoStreamChanged", this);
        trackInfoLayout = this.findViewById(R.id.track_info_layout);
        trackNameView = this.findViewById(R.id.text_track_name);
        trackInfoView = this.findViewById(R.id.text_track_info);

        aspectRatioButton = this.findViewById(R.id.btn_aspect_ratio);
        aspectRatioValue = this.findViewById(R.id.text_aspect_ratio_value);

        verticalMirrorLayout = this.findViewById(R.id.vertical_mirror_layout);
        horizontalMirrorLayout = this.findViewById(R.id.horizontal_mirror_layout);

        horizontalMirrorCheck = this.findViewById(R.id.check_horizontal_mirror);
        verticalMirrorCheck = this.findViewById(R.id.check_vertical_mirror);
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);
        verticalMirrorCheck.setButtonDrawable(drawable);

        // Fetched a second time because ResourcesCompat.getDrawable returns a new Drawable on each
        // call, so each checkbox gets its own instance and colour filter instead of two views
        // sharing one object.
        drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);
        horizontalMirrorCheck.setButtonDrawable(drawable);

        trackInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds only display labels; the items map links each label back to
                // its position in the full track list.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);

                final HashMap<String, Integer> items = new HashMap<String, Integer>();
                // trackIndex counts every track, video or not, because selectTrack takes an index
                // into the full list, while trackNumber counts only video tracks for the on-screen
                // number. Example: for audio, video, subtitle, video the rows are Track #1 and
                // Track #2, mapped to indexes 1 and 3.
                int trackIndex = 0;
                // -1 leaves no row pre-checked in the single-choice dialog when no video track is
                // enabled.
                int selectTrackIndex = -1;
                int trackNumber = 0;
                // A null list is replaced by an empty one, giving a dialog with no rows.
                for (TrackInfo trackInfo : (trackInfos != null ? trackInfos : new ArrayList<TrackInfo>())) {
                    if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        // getName and getLanguage must not return null, since toUpperCase and new
                        // Locale would throw on it.
                        String trackName = trackInfo.getName().toUpperCase(Locale.getDefault());
                        String language = trackInfo.getLanguage();
                        // The format values are cast to String, so they must be stored as strings
                        // or be absent.
                        String width = (String) trackInfo.getMediaFormat().get("width");
                        String height = (String) trackInfo.getMediaFormat().get("height");
                        boolean enabled = trackInfo.isEnabled();
                        String title = String.format("%s #%d", getContext().getString(R.string.track), ++trackNumber);
                        String text = "";

                        // Without both width and height the resolution part is left out of the
                        // label.
                        if (width == null || height == null) {
                            text = String.format("%s\n%s / %s",
                                    title,
                                    trackName,
                                    new Locale(language).getDisplayLanguage());
                        }
                        else {
                            text = String.format("%s\n%s / %sx%s / %s",
                                    title,
                                    trackName,
                                    width,
                                    height,
                                    new Locale(language).getDisplayLanguage());
                        }

                        // Each label starts with a distinct Track #n, so keys never collide in the
                        // map.
                        items.put(text, trackIndex);
                        adapter.add(text);

                        // trackNumber has already been incremented, so trackNumber - 1 is this
                        // row's adapter position; if several video tracks are enabled, the last
                        // one is pre-checked.
                        if (enabled)
                            selectTrackIndex = trackNumber - 1;
                    }

                    ++trackIndex;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(anchorView.getContext());
                builder.setTitle(getContext().getString(R.string.track));

                builder.setSingleChoiceItems(adapter, selectTrackIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turns the tapped label back into the full-list index; the unboxing
                        // relies on every adapter label being a key, which holds because both were
                        // filled in the same loop.
                        int trackIndex = items.get(adapter.getItem(which));
                        String message = "select Track Index = " + trackIndex;
                        playerControl.selectTrack(trackIndex);
                        // The index is broadcast to other observers, then updateTrackInfo re-reads
                        // the list so the row shows whichever video track the player now reports
                        // as enabled.
                        NotificationCenter.defaultCenter().postNotification("onVideoStreamIndexChange", trackIndex);
                        updateTrackInfo();
                        dialog.dismiss();
                    }
                });

                // The choice is applied on tap, so OK only closes the dialog.
                builder.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                dialog = builder.show();
            }
        });

        aspectRatioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Row order must match the selectedIndex chain and the switch below: position 0 is
                // the default entry sent as (0, 0), position 5 is 16:9, and so on.
                final ArrayAdapter<String> ratioAdapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view);
                ratioAdapter.add(getContext().getString(R.string.default_value));
                ratioAdapter.add("1:1");
                ratioAdapter.add("3:2");
                ratioAdapter.add("4:3");
                ratioAdapter.add("5:3");
                ratioAdapter.add("16:9");
                ratioAdapter.add("1.618:1");
                ratioAdapter.add("1.85:1");
                ratioAdapter.add("2.39:1");
                ratioAdapter.add("32:9");
                ratioAdapter.add("18.5:9");

                AlertDialog.Builder builder = new AlertDialog.Builder(anchorView.getContext());
                builder.setTitle(getContext().getResources().getString(R.string.aspect_ratio));
                builder.setNegativeButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // The current ratio picks the pre-checked row; a pair matching no entry keeps
                // selectedIndex at 0, so the default entry is checked.
                double aspectRatioW = videoControl.getAspectRatioWidth();
                double aspectRatioH = videoControl.getAspectRatioHeight();

                int selectedIndex = 0;
                if (aspectRatioW == 0 && aspectRatioH == 0) {
                    selectedIndex = 0;
                }
                else if (aspectRatioW == 1 && aspectRatioH == 1) {
                    selectedIndex = 1;
                }
                else if (aspectRatioW == 3 && aspectRatioH == 2) {
                    selectedIndex = 2;
                }
                else if (aspectRatioW == 4 && aspectRatioH == 3) {
                    selectedIndex = 3;
                }
                else if (aspectRatioW == 5 && aspectRatioH == 3) {
                    selectedIndex = 4;
                }
                else if (aspectRatioW == 16 && aspectRatioH == 9) {
                    selectedIndex = 5;
                }
                else if (aspectRatioW == 1.618f && aspectRatioH == 1) {
                    selectedIndex = 6;
                }
                else if (aspectRatioW == 1.85f && aspectRatioH == 1) {
                    selectedIndex = 7;
                }
                else if (aspectRatioW == 2.39f && aspectRatioH == 1) {
                    selectedIndex = 8;
                }
                else if (aspectRatioW == 32 && aspectRatioH == 9) {
                    selectedIndex = 9;
                }
                else if (aspectRatioW == 18.5f && aspectRatioH == 9) {
                    selectedIndex = 10;
                }
                builder.setSingleChoiceItems(ratioAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label changes before the ratio is applied, and the dialog stays open
                        // after a tap because this handler does not dismiss it; OK closes it.
                        aspectRatioValue.setText(ratioAdapter.getItem(which));
                        switch (which) {
                            case 0:
                                // (0, 0) is how the default ratio is requested, and reading back
                                // the same pair re-selects row 0 next time.
                                videoControl.setAspectRatio(0, 0);
                                break;
                            case 1:
                                videoControl.setAspectRatio(1, 1);
                                break;
                            case 2:
                                videoControl.setAspectRatio(3, 2);
                                break;
                            case 3:
                                videoControl.setAspectRatio(4, 3);
                                break;
                            case 4:
                                videoControl.setAspectRatio(5, 3);
                                break;
                            case 5:
                                videoControl.setAspectRatio(16, 9);
                                break;
                            case 6:
                                // Fractional ratios are sent as a float width over a height of 1
                                // or 9, e.g. 18.5 by 9 for about 2.06:1.
                                videoControl.setAspectRatio(1.618f, 1);
                                break;
                            case 7:
                                videoControl.setAspectRatio(1.85f, 1);
                                break;
                            case 8:
                                videoControl.setAspectRatio(2.39f, 1);
                                break;
                            case 9:
                                videoControl.setAspectRatio(32, 9);
                                break;
                            case 10:
                                videoControl.setAspectRatio(18.5f, 9);
                                break;
                        }
                    }
                });

                dialog = builder.show();
            }
        });

        // Mirroring is offered only on API 16 and above, when not using a SurfaceView, for
        // MEDIA_TYPE_VIDEO, and with a decoder type other than UPNP or CHROMECAST. Otherwise both mirror rows are
        // hidden, and the aspect-ratio label keeps its layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !videoControl.useSurfaceView() && playerControl.getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO
                && playerControl.getDecoderType() != MediaPlayer.DecoderType.UPNP && playerControl.getDecoderType() != MediaPlayer.DecoderType.CHROMECAST) {
            // Uses the same getters as the picker to set the label shown on the aspect-ratio row;
            // a pair matching no entry leaves the label as it is.
            double aspectRatioH = videoControl.getAspectRatioHeight();
            double aspectRatioW = videoControl.getAspectRatioWidth();

            if (aspectRatioW == 0 && aspectRatioH == 0)
                aspectRatioValue.setText(getContext().getString(R.string.default_value));
            else if (aspectRatioW == 1 && aspectRatioH == 1)
                aspectRatioValue.setText("1:1");
            else if (aspectRatioW == 3 && aspectRatioH == 2)
                aspectRatioValue.setText("3:2");
            else if (aspectRatioW == 4 && aspectRatioH == 3)
                aspectRatioValue.setText("4:3");
            else if (aspectRatioW == 5 && aspectRatioH == 3)
                aspectRatioValue.setText("5:3");
            else if (aspectRatioW == 16 && aspectRatioH == 9)
                aspectRatioValue.setText("16:9");
            else if (aspectRatioW == 1.618f && aspectRatioH == 1)
                aspectRatioValue.setText("1.618:1");
            else if (aspectRatioW == 1.85f && aspectRatioH == 1)
                aspectRatioValue.setText("1.85:1");
            else if (aspectRatioW == 2.39f && aspectRatioH == 1)
                aspectRatioValue.setText("2.39:1");
            else if (aspectRatioW == 32 && aspectRatioH == 9)
                aspectRatioValue.setText("32:9");
            else if (aspectRatioW == 18.5f && aspectRatioH == 9)
                aspectRatioValue.setText("18.5:9");

            // The checkboxes start from the view control's current mirror state.
            horizontalMirrorCheck.setChecked(videoControl.isHorizontalMirror());
            verticalMirrorCheck.setChecked(videoControl.isVerticalMirror());

            horizontalMirrorCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CompoundButton toggles before calling the click listener, so isChecked
                    // already holds the new value here.
                    boolean checked = horizontalMirrorCheck.isChecked();
                    videoControl.setHorizontalMirror(checked, true);
                }
            });

            verticalMirrorCheck.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = verticalMirrorCheck.isChecked();
                    videoControl.setVerticalMirror(checked, true);
                }
            });
        }
        else {
            horizontalMirrorLayout.setVisibility(View.GONE);
            verticalMirrorLayout.setVisibility(View.GONE);
        }

        // Fills the track row once while building; later refreshes come from a track choice or
        // from update.
        updateTrackInfo();
    }

    /**
     * Re-fetches the track list, then writes the last enabled video track into the row, numbered
     * among video tracks only; if none is enabled, or the list is null, the row keeps its previous
     * text.
     */
    public final void updateTrackInfo() {
        trackInfos = playerControl.getTrackInfos();

        if (trackInfos != null) {
            int trackIndex = 0;
            for (TrackInfo trackInfo : trackInfos) {
                boolean enabled = trackInfo.isEnabled();

                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if (enabled) {
                        String message = "selectTrackIndex : " + trackInfo.getName() + " " + trackIndex;
                    }
                }

                trackIndex++;
            }
        }

        if (trackInfos != null) {
            int trackNumber = 0;
            for (TrackInfo trackInfo : trackInfos) {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    String trackName = trackInfo.getName().toUpperCase(Locale.getDefault());
                    String language = trackInfo.getLanguage();
                    String width = (String) trackInfo.getMediaFormat().get("width");
                    String height = (String) trackInfo.getMediaFormat().get("height");
                    boolean enabled = trackInfo.isEnabled();
                    String text = "";

                    // Same label rules as the picker, minus the Track #n line, which goes into
                    // trackNameView instead.
                    if (width == null || height == null) {
                        text = String.format("%s / %s",
                                trackName,
                                new Locale(language).getDisplayLanguage());
                    }
                    else {
                        text = String.format("%s / %sx%s / %s",
                                trackName,
                                width,
                                height,
                                new Locale(language).getDisplayLanguage());
                    }

                    if (enabled) {
                        // trackNumber is 0-based and incremented after this, so adding 1 gives the
                        // same Track #n as in the picker.
                        trackNameView.setText(String.format("%s #%d", getContext().getString(R.string.track), trackNumber + 1));
                        trackInfoView.setText(text);
                    }

                    trackNumber++;
                }
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        updateTrackInfo();
    }
}
