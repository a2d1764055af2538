/*
 * Drives a compact playback control panel for a media player: initView inflates the layout, wires
 * one shared click listener and a seek bar listener, and registers for shuffle and repeat
 * notifications. A Timer ticks every 100 ms and posts updateRunnable to the handler, which
 * refreshes the buttons and moves the seek bar and time texts from the player's position. The
 * seeking flag, set while the user drags, makes setCurrentTime ignore those updates, and drag
 * start and stop wrap the seek in beginPreview and endPreview. Player events reach onInfo, which
 * enables or disables the controls and starts or stops the timer; close stops the timer and
 * unregisters the observers.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class PopupMediaController extends IMediaController {
    public final String tag = PopupMediaController.class.getName();

    public Timer progressTimer;
    public SeekBar seekBar;
    public TextView curTimeText;
    public TextView durationText;

    public ImageButton prevFileButton;
    public ImageButton backwardButton;
    public ImageButton playButton;
    public ImageButton forwardButton;
    public ImageButton nextFileButton;

    public ImageButton repeatModeButton;
    public ImageButton shuffleButton;

    public TextView titleText;
    public ImageButton fullSizeButton;
    public View closeButton;
    /**
     * Remembers whether playback was running when a seek drag began, so endPreview resumes only in
     * that case and then clears it.
     */
    public boolean wasPlayingBeforePreview = false;

    /**
     * Runs on the handler's thread for each timer tick; it reads the player position and pushes it
     * through setCurrentTime, which does nothing while seeking is true or the duration is not
     * positive.
     */
    public Runnable updateRunnable = new Runnable() {
        public void run() {
            updateControlls();
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this controller; the timer thread goes through it instead of touching views directly.
     */
    public Handler handler = new Handler();
    /**
     * True from the start to the end of a seek bar drag; the drag callbacks and setSeeking write
     * it.
     */
    public boolean seeking = false;
    public ModeChangeObserver modeObserver;
    /**
     * Tint for active repeat and shuffle icons; it starts from the color resource and is replaced
     * by setThemeColor.
     */
    public int themeColor;

    public PopupMediaController(Context context) {
        super(context);
        initView();
    }

    /**
     * Moves the seek bar and time texts to the new position first, then asks the player to seek,
     * so the display jumps without waiting for the next timer tick; the backward and forward
     * buttons use it.
     */
    public static void seekTo3(PopupMediaController controller, int time) {
        double position = time;
        controller.setCurrentTime(position);
        controller.getMediaPlayerControl().seekTo(position);
    }

    /**
     * Writes the flag and returns the same value, so a caller can set it inside an expression.
     */
    public static boolean setSeeking(PopupMediaController controller, boolean seeking) {
        controller.seeking = seeking;
        return seeking;
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_media_controller, this);

        closeButton = (View) findViewById(R.id.btn_close);
        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        // Zero padding lets the bar's track reach the view edges.
        seekBar.setPadding(0,0,0,0);
        curTimeText = (TextView)findViewById(R.id.text_cur_time);
        durationText = (TextView)findViewById(R.id.text_duration);
        prevFileButton = (ImageButton)findViewById(R.id.btn_prev_file);
        backwardButton = (ImageButton)findViewById(R.id.btn_backward);
        playButton = (ImageButton)findViewById(R.id.btn_play);
        forwardButton = (ImageButton)findViewById(R.id.btn_forward);
        nextFileButton = (ImageButton)findViewById(R.id.btn_next_file);
        titleText = (TextView)findViewById(R.id.text_title);
        fullSizeButton = (ImageButton)findViewById(R.id.btn_fullsize);
        repeatModeButton = (ImageButton)findViewById(R.id.btn_repeat_mode);
        shuffleButton = (ImageButton)findViewById(R.id.btn_shuffle);

        // A transparent thumb hides the drag handle; a maximum of 1000 gives the bar per-mille
        // resolution of the duration.
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getMediaPlayerControl().getDuration() > 0) {
                    // Maps the bar position onto milliseconds: with a 200000 ms duration and
                    // progress 250 of 1000 this gives 50000. It is shown while dragging even
                    // though setCurrentTime is blocked by the seeking flag.
                    double time = getMediaPlayerControl().getDuration() * progress / PopupMediaController.this.seekBar.getMax();
                    updateTimeText((int)time);
                }

                if(onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses playback through the preview hooks and stops the timer, so periodic
                // updates do not move the bar under the finger.
                beginPreview();
                seeking = true;
                stopProgressTimer();
                if(onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                endPreview();
                // Releasing at the very end seeks 5000 ms before the duration instead of the exact
                // end, e.g. 195000 for a 200000 ms item; any other position uses the same
                // proportional mapping as onProgressChanged.
                if(seekBar.getMax() == seekBar.getProgress())
                    getMediaPlayerControl().seekTo(getMediaPlayerControl().getDuration()-5000);
                else
                    getMediaPlayerControl().seekTo(getMediaPlayerControl().getDuration() * seekBar.getProgress() / PopupMediaController.this.seekBar.getMax());
                // The timer restarts before seeking is cleared, but its first tick only reaches
                // the views through the handler, so it runs after this callback returns with the
                // flag already false.
                startProgressTimer();
                seeking = false;

                if(onSeekBarChangeListener != null) {
                    onSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_screen_lock) {
                    if (!isLockUI())
                        lockUI();
                    else
                        unlockUI();
                } else if(v.getId() == R.id.btn_prev_file) {
                    // Within the first 5000 ms the button goes to the previous file; later it
                    // restarts the current one from 0.
                    if(getMediaPlayerControl().getCurrentPosition() < 5000)
                        getMediaPlayerControl().playPrevFile();
                    else
                        getMediaPlayerControl().seekTo(0);
                } else if(v.getId() == R.id.btn_backward) {
                    // Steps back by defaultStartPosition, clamped at 0.
                    double time = getMediaPlayerControl().getCurrentPosition() - defaultStartPosition;
                    if(time < 0) time = 0;
                    seekTo3(PopupMediaController.this, (int)time);
                } else if(v.getId() == R.id.btn_play) {
                    if(!getMediaPlayerControl().isPlaying())
                        getMediaPlayerControl().start();
                    else
                        getMediaPlayerControl().pause();
                } else if(v.getId() == R.id.btn_forward) {
                    double time = getMediaPlayerControl().getCurrentPosition();
                    // A step past the end is replaced with a target 5000 ms before the end; the
                    // clamp to 0 below covers items shorter than 5000 ms, where duration minus
                    // 5000 is negative.
                    if(time + defaultEndPosition > getMediaPlayerControl().getDuration())
                        time = getMediaPlayerControl().getDuration() - 5000;
                    else
                        time = time + defaultEndPosition;
                    if(time < 0)
                        time = 0;
                    seekTo3(PopupMediaController.this, (int)time);
                } else if(v.getId() == R.id.btn_next_file) {
                    getMediaPlayerControl().playNextFile();
                } else if(v.getId() == R.id.btn_change_scale_mode) {
                    if(videoView != null)
                        videoView.toggleScreen();
                } else if(v.getId() == R.id.btn_unlock) {
                    unlockUI();
                } else if(v.getId() == R.id.btn_fullsize || v.getId() == R.id.btn_close) {
                    if(onMenuClickListener != null)
                        onMenuClickListener.onClick(v);
                } else if(v.getId() == R.id.btn_repeat_mode) {
                    // Cycles the play list's repeat mode from NONE to ALL to ONE and back to NONE.
                    MediaPlayerPlayList.REPEAT_MODE mode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
                    if(mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE)
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL);
                    else if(mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE);
                    else if(mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
                        getMediaPlayerControl().getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE);
                } else if(v.getId() == R.id.btn_shuffle) {
                    boolean suffle = getMediaPlayerControl().getMediaPlayerPlayList().isShuffle();
                    // Toggles shuffle through the player control rather than on the play list
                    // directly.
                    getMediaPlayerControl().setShuffle(!suffle);
                }

                // Posted after every click, whichever branch ran, with no user info.
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        // Every control shares the one listener, which dispatches on the clicked view's id.
        prevFileButton.setOnClickListener(listener);
        backwardButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        forwardButton.setOnClickListener(listener);
        nextFileButton.setOnClickListener(listener);
        fullSizeButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        repeatModeButton.setOnClickListener(listener);
        shuffleButton.setOnClickListener(listener);

        // Registered on the shared notification center under both names; close removes both
        // registrations.
        modeObserver = new ModeChangeObserver();
        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", modeObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", modeObserver);

        themeColor = ResourcesCompat.getColor(getResources(), R.color.media_controller_icon_color, null);
    }

    /**
     * Receives each notification as a HashMap carrying its name under notificationName and its
     * payload under userInfo; both names lead to a redraw of the mode buttons once a player and
     * play list exist.
     */
    public class ModeChangeObserver implements Observer {
        @Override
        public void update(Observable observable, Object o) {
            HashMap hashMap = (HashMap)o;
            String notificationName = (String)hashMap.get("notificationName");
            if(notificationName.equalsIgnoreCase("onShuffleChanged")) {
                if(getMediaPlayerControl() == null)
                    return;

                if(getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                Boolean shuffle = (Boolean)hashMap.get("userInfo");

                updateControlls();
            } else if(notificationName.equalsIgnoreCase("onRepeatChanged")) {
                if(getMediaPlayerControl() == null)
                    return;

                if(getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                updateControlls();
            }
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);

        if(player != null) {
            // A player that is not yet opened gets placeholder texts and disabled controls; onInfo
            // enables them when the open state arrives.
            if(player.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                resetTimeViews();
                setEnabled(false);
            } else {
                setEnabled(true);

                // With an opened player the bar starts at 0; a playing player is then tracked by
                // the timer, while a paused one gets a single refresh at its current position.
                setCurrentTime(0.0);
                if(player.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) {
                    startProgressTimer();
                } else {
                    updateControlls();
                    setCurrentTime(getMediaPlayerControl().getCurrentPosition());
                }
            }
        }
    }

    /**
     * At normal speed each text shows one time; at any other rate a second line adds the time
     * divided by the rate. The duration text shows current minus duration, so 50000 of 200000 ms
     * gives -150000, and at rate 2.0 the extra lines hold 25000 and -75000.
     */
    public final void updateTimeText(double currentTime) {
        double playbackRate = getMediaPlayerControl().getPlaybackRate();
        if(curTimeText != null)
            curTimeText.setText(playbackRate == 1.0 ? Util.timeToString(currentTime) :
                    Util.timeToString(currentTime) + "\n" + Util.timeToString(currentTime / playbackRate));
        if(durationText != null) {
            double time = currentTime - getMediaPlayerControl().getDuration();
            durationText.setText(playbackRate == 1.0 ? Util.timeToString(time) :
                    Util.timeToString(time) + "\n" + Util.timeToString(time / playbackRate));
        }
    }

    /**
     * Clears the bar and shows --:-- placeholders, checking each view for null.
     */
    public final void resetTimeViews() {
        if(seekBar != null)
            seekBar.setProgress(0);
        if(curTimeText != null)
            curTimeText.setText("--:--");
        if(durationText != null)
            durationText.setText("--:--");
    }

    /**
     * Cancels any earlier timer first so only one runs; the task fires at once and then every 100
     * ms.
     */
    public void startProgressTimer() {
        stopProgressTimer();

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Removing a pending runnable before posting keeps at most one refresh queued if
                // the handler's thread falls behind.
                handler.removeCallbacks(updateRunnable);
                handler.post(updateRunnable);
            }
        }, 0, 100);
    }

    /**
     * Does nothing when no timer exists; otherwise it cancels it, clears the field so
     * startProgressTimer builds a fresh one, and removes a refresh already posted.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
            handler.removeCallbacks(updateRunnable);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void close() {
        // Stops the timer and removes the two observers registered in initView.
        stopProgressTimer();
        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", modeObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", modeObserver);
    }

    @Override
    public void setCurrentTime(double timeMSec) {
        // Returns without change while the duration is 0 or less, which also avoids dividing by
        // it, or while the user drags. Otherwise 50000 ms of 200000 ms maps to progress 250 of
        // 1000.
        double duration = getMediaPlayerControl().getDuration();
        if(duration <= 0)
            return;
        else if(seeking)
            return;

        if(seekBar != null)
            seekBar.setProgress((int)(timeMSec / duration * seekBar.getMax()));
        updateTimeText(timeMSec);
    }

    @Override
    public void setTitle(String title) {
        // Clears the old position texts before the title is shown.
        resetTimeViews();
        titleText.setText(title);
    }

    @Override
    public void beginPreview() {
        // Pausing uses suspendPause, and only when playback was running, so endPreview can restore
        // the same state.
        wasPlayingBeforePreview = getMediaPlayerControl().isPlaying();
        if (wasPlayingBeforePreview)
            getMediaPlayerControl().suspendPause();
        getMediaPlayerControl().beginPreview();
    }

    @Override
    public void endPreview() {
        // Resumes only if beginPreview paused, then clears the flag so a second call does not
        // resume again.
        if (wasPlayingBeforePreview) {
            getMediaPlayerControl().suspendResume();
            wasPlayingBeforePreview = false;
        }
        getMediaPlayerControl().endPreview();
    }

    @Override
    public void updateControlls() {
        // Returns early until a player with a play list is attached; the timer and the mode
        // observer can call this before then.
        if (getMediaPlayerControl() == null)
            return;

        if (getMediaPlayerControl().getMediaPlayerPlayList() == null)
            return;

        MediaPlayerPlayList.REPEAT_MODE mode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
        // NONE and ONE are drawn white with different icons; ALL uses the plain repeat icon in
        // themeColor, so icon and tint together tell the three modes apart.
        if (mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE) {
            repeatModeButton.setImageResource(R.drawable.repeat_normal);
            repeatModeButton.setColorFilter(getResources().getColor(android.R.color.white));
        } else if (mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
            repeatModeButton.setImageResource(R.drawable.repeat_one_normal);
            repeatModeButton.setColorFilter(getResources().getColor(android.R.color.white));
        } else if (mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
            repeatModeButton.setImageResource(R.drawable.repeat_normal);
            repeatModeButton.setColorFilter(themeColor);
        }

        boolean shuffle = getMediaPlayerControl().getMediaPlayerPlayList().isShuffle();
        // The icon is the same either way; only the tint shows whether shuffle is on.
        if (shuffle) {
            shuffleButton.setImageResource(R.drawable.shuffle_normal);
            shuffleButton.setColorFilter(themeColor);
        } else {
            shuffleButton.setImageResource(R.drawable.shuffle_normal);
            shuffleButton.setColorFilter(getResources().getColor(android.R.color.white));
        }

        // The play button's selected state follows isPlaying only once the media is opened; before
        // that it keeps its last state.
        if (getMediaPlayerControl() != null && getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
            if (getMediaPlayerControl().isPlaying()) {
                if(playButton != null)
                    playButton.setSelected(true);
            } else {
                if(playButton != null)
                    playButton.setSelected(false);
            }
        }
    }

    @Override
    public View getBtnUnlock() {
        // This panel has no unlock button, and the lock and child-view hooks below are empty or
        // return fixed values.
        return null;
    }

    @Override
    public void onScalingModeChanged(int mode) {
    }

    @Override
    public boolean isPossibleHideUI() {
        return true;
    }

    @Override
    public boolean isShowChildeView() {
        return false;
    }

    @Override
    public void lockUI() {
    }

    @Override
    public void unlockUI() {
    }

    @Override
    public void setStatusBarMode(int mode) {
    }

    @Override
    public void hideChildeView() {
    }

    @Override
    public boolean isLockUI() {
        return false;
    }

    @Override
    public void onInfo(MediaPlayerControl mp, int info, int extra) {
        // OPENING clears the texts and falls into AUTHORIZING to disable controls; OPENED moves
        // the bar to 0 (ignored while the duration is not positive) and falls into AUTHORIZED to
        // enable them. Other codes are ignored.
        switch ((int) info) {
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
                resetTimeViews();
                // falls through
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                setCurrentTime(0);
                // falls through
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                // Playing starts the timer and selects the play button; paused and stopped both
                // stop the timer, but only paused deselects the button.
                setEnabled(true);
                startProgressTimer();
                if(playButton != null)
                    playButton.setSelected(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                stopProgressTimer();
                if(playButton != null)
                    playButton.setSelected(false);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                stopProgressTimer();
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The seek bar, backward and forward also need a positive duration, since their targets
        // are computed from it. The play button follows only enabled, and the previous and next
        // file buttons are always enabled.
        boolean validPlayer = getMediaPlayerControl() != null && getMediaPlayerControl().getDuration() > 0;

        if(seekBar != null)
            seekBar.setEnabled(enabled && validPlayer);

        if(nextFileButton != null)
            nextFileButton.setEnabled(true);

        if(backwardButton != null)
            backwardButton.setEnabled(enabled && validPlayer);

        if(playButton != null)
            playButton.setEnabled(enabled);

        if(forwardButton != null)
            forwardButton.setEnabled(enabled && validPlayer);

        if(prevFileButton != null)
            prevFileButton.setEnabled(true);
    }

    // rgb 색상을 받아서 배경색과 컨트롤 하이라이트 색상을 만듬.
    public void setThemeColor(int color) {
        // Lightness drops to 80% and alpha is set to 204 (80% of 255) for the close and full-size
        // backgrounds; e.g. lightness 0.5 becomes 0.4.
        themeColor = color;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] *= 0.8f;
        int backColor = ColorUtils.HSLToColor(hsl);
        int backgroundColor = Color.argb(204,
                Color.red(backColor), Color.green(backColor), Color.blue(backColor));
        closeButton.setBackgroundColor(backgroundColor);
        fullSizeButton.setBackgroundColor(backgroundColor);


        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

        // The casts require the seek bar's progress drawable to be a LayerDrawable whose progress
        // layer is a ClipDrawable.
        LayerDrawable layer = (LayerDrawable) seekBar.getProgressDrawable();
        ClipDrawable progress = (ClipDrawable) layer.findDrawableByLayerId(android.R.id.progress);
        Drawable secProgress = layer.findDrawableByLayerId(android.R.id.secondaryProgress);
        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);

        float[] progressHSL = new float[3];
        ColorUtils.colorToHSL(backgroundColor, progressHSL);
        // The progress tint is darker still, at 70% of the background lightness, so 0.4 becomes
        // 0.28, drawn at alpha 230.
        progressHSL[2] *= 0.7f;

        float[] backgroundHSL = new float[3];
        ColorUtils.colorToHSL(backgroundColor, backgroundHSL);
        // The track color uses 40% of that lightness, so 0.4 becomes 0.16, drawn at alpha 68.
        backgroundHSL[2] *= 0.4;

        int progressColor = ColorUtils.HSLToColor(progressHSL);
        int progressColorWithAlpha = Color.argb(230,
                Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor));

        int backgroundColorWithAlpha = ColorUtils.HSLToColor(backgroundHSL);
        backgroundColorWithAlpha = Color.argb(68,
                Color.red(backgroundColorWithAlpha), Color.green(backgroundColorWithAlpha), Color.blue(backgroundColorWithAlpha));
        PaintDrawable secondProgressDrawable = new PaintDrawable(backgroundColorWithAlpha);

        // SRC_ATOP keeps each drawable's shape and replaces its color; the new paint goes into the
        // background layer, and the secondary progress layer is left as it was.
        progress.setColorFilter(progressColorWithAlpha, mMode);
        secondProgressDrawable.setColorFilter(backgroundColorWithAlpha, mMode);
        layer.setDrawableByLayerId(android.R.id.progress, progress);
        layer.setDrawableByLayerId(android.R.id.background, secondProgressDrawable);
    }
}
