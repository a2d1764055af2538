/*
 * Runs media playback as an Android service that owns at most one MediaPlayer at a time. The
 * player is rebuilt for every item from a stored decoder type, receives the item's subtitle
 * sources and is prepared asynchronously; once prepared, it starts on its own. Every player event
 * goes through a method of the service, which updates the shared playback, open and buffering
 * state and the wake and Wi-Fi locks, then passes the event to the attached VideoViewV2, the
 * registered listeners and NotificationCenter. A playlist drives next, previous and repeat. Most
 * play paths first ask _onPrepareListener, which can veto the item. Media session callbacks and
 * ACTION_* start intents lead into the same transport methods, and stopPlayback or close tears the
 * player down.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.service.media.MediaBrowserService;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.settings.PlayerSettings;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.VideoViewV2;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves as the media controller for in-process clients and for the view. Most control methods
 * forward to mMediaPlayer when it exists and otherwise return a fixed default, so callers get a
 * value even before playback starts or after it stops.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MediaPlayerService extends MediaBrowserService implements IMediaController.MediaPlayerControl, IMediaController.ABRepeatControl, IMediaController.HardwareDecoderControl {

    /**
     * onBind hands this binder to bound clients, and getService returns the running instance
     * itself, so clients call the service's methods directly with no marshalling.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    public static final String TAG = MediaPlayerService.class.getName();

    /**
     * onStartCommand matches these values with equals(). Senders should pass the constants rather
     * than retype the strings, because only an exact match triggers the action.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";

    public String mVideoPath = null;
    /**
     * Holds the file type of the last item that passed _onPrepareListener.
     */
    public int mFileType;
    /**
     * Holds the file name of the last item that passed _onPrepareListener, and setVideoView
     * applies it as the view title.
     */
    public String mFileName = null;

    /**
     * Stays null between stopPlayback and the next successful initMediaPlayer inside play, which
     * is why nearly every method checks it first.
     */
    public MediaPlayer mMediaPlayer = null;
    /**
     * Holds the playlist that drives next, previous and repeat. close() sets it to null, and
     * play() does nothing while it is null.
     */
    public MediaPlayerPlayList mMediaPlayerPlayList;
    public VideoViewV2 mVideoView;
    /**
     * play() sets this before the player is built, and stopPlayback clears it. beginPreview reads
     * its URL to decide the scrub mode.
     */
    public MediaPlayerItem mCurrentMediaPlayerItem;

    /**
     * Each event has one listener slot, which its setter overwrites. The service calls these after
     * NotificationCenter and the view have been told.
     */
    public MediaPlayer.OnCompletionListener mOnCompletionListener;
    public MediaPlayer.OnPreparedListener mOnPreparedListener;
    public MediaPlayer.OnErrorListener mOnErrorListener;
    public MediaPlayer.OnInfoListener mOnInfoListener;
    public MediaPlayer.OnTimedTextListener mOnTimedTextListener;
    public MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Called at the end of close(), after the player is released and the playlist is dropped.
     */
    public MediaPlayerService.OnCloseListener mOnCloseListener;
    /**
     * Consulted only through _onPrepareListener. Its answer decides whether a gated play goes
     * ahead.
     */
    public MediaPlayerService.OnPrepareListener mOnPrepareListener;

    /**
     * Kept across player instances. initMediaPlayer applies it to every new player, and
     * setSubtitleCharset applies it to the current one.
     */
    public String mSubtitleCharset;

    public final IBinder mBinder = new LocalBinder();

    /**
     * Set from play-state events in onInfo, and forced to STOPPED by stopPlayback.
     */
    public int mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;

    @Override
    public int getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Set from open-state events in onInfo, and forced to CLOSED by stopPlayback.
     */
    public int mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;

    @Override
    public int getOpenState() {
        return mOpenState;
    }

    /**
     * Written by setBuffering and cleared by stopPlayback.
     */
    public boolean mIsBuffering = false;
    /**
     * True only after setMediaPlayerPlayList runs without autoplay. The autoplay path and
     * playMediaPlayerPlayList set it back to false.
     */
    public boolean mIsReady = false;

    /**
     * Defaults to DecoderType.NPLAYER, the value that close() and the error fallback return to.
     */
    public int mDecoderType = MediaPlayer.DecoderType.NPLAYER;

    /**
     * Returns null when the constructor throws or the type is not supported. initMediaPlayer
     * checks for that, and play then ends without playing.
     */
    public MediaPlayer createMediaPlayer(int type) {
        MediaPlayer mp = null;
        try
        {
            // NPLAYER falls back to ANDROID when only the embedded player is supported. After that, any
            // type other than ANDROID or NPLAYER gives null, as does an exception from the constructor.
            if(type == MediaPlayer.DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
            {
                type = MediaPlayer.DecoderType.ANDROID;
            }
            if (type == MediaPlayer.DecoderType.ANDROID || type == MediaPlayer.DecoderType.NPLAYER)
            {
                mp = new MediaPlayer(this, type);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return mp;
    }

    /**
     * setDecoderType sets this when it changes the type while a player exists, and onPrepared
     * clears it once a player is prepared.
     */
    public boolean mIsTryDecoderChange = false;
    /**
     * initMediaPlayer resets this to true for each new player.
     */
    public boolean mIsSeekable = true;

    /**
     * Builds a player of type mDecoderType and configures it, but sets no data source, because
     * play() does that. Every listener points back at a method of this service, so each event goes
     * through the state handling below whichever player instance raised it.
     */
    private MediaPlayer initMediaPlayer() {

        MediaPlayer mp = createMediaPlayer(mDecoderType);
        if (mp == null) {
            return null;
        }

        // The new player gets onPause before any source is set. The service's onResume only
        // reaches it after the open state becomes MEDIA_INFO_OPENSTATE_OPENED.
        mp.onPause();

        mIsSeekable = true;

        if (mSubtitleCharset != null) {
            mp.setTimedTextCharset(mSubtitleCharset);
        }

        // Both subtitle switches are read from the settings on every build and default to true
        // when the key is missing, so a settings change takes effect on the next item rather than
        // on the current one.
        boolean useExtSubtitle = Util.getBoolForKey(PlayerSettings.getInstance(MediaPlayerService.this).context, "external_subtitle", true);
        mp.setExternalSubtitleEnabled(useExtSubtitle);

        boolean useBuiltinSubtitle = Util.getBoolForKey(PlayerSettings.getInstance(MediaPlayerService.this).context, "builtin_subtitle", true);
        mp.setEnabledEmbeddedSubtitleFonts(useBuiltinSubtitle);

        // mIsLooping carries looping over to the next player, because stopPlayback copies the old
        // player's looping into it before releasing that player.
        mp.setLooping(mIsLooping);

        if (mSubtitleCharset != null) {
            mp.setTimedTextCharset(mSubtitleCharset);
        }

        // Runs in this order: the notification, the view, the external listener, then the possible
        // close, then the repeat handling. Listeners therefore see the completion before the next
        // item starts.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                NotificationCenter.defaultCenter().postNotification("onCompletion", null);
                if (mVideoView != null)
                    mVideoView.onCompletion(mp);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
                // With a repeat mode other than ONE or ALL and the last item just finished,
                // close() releases the player and sets the playlist to null. The null check below
                // then stops the repeat branch, so nothing further plays.
                if( (mMediaPlayerPlayList.getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
                        && (mMediaPlayerPlayList.getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
                        && (mMediaPlayerPlayList.getCurrentItem() == mMediaPlayerPlayList.getLastItem())) {
                    close();
                }
                // A looping player restarts by itself, so the playlist is advanced only when the
                // player is not looping.
                if (!mp.isLooping()) {
                    if (mMediaPlayerPlayList != null) {
                        MediaPlayerPlayList.REPEAT_MODE repeatMode = mMediaPlayerPlayList.getRepeatMode();
                        // NONE advances only while hasNext() is true. ONE restarts the same player
                        // from position 0 without building a new one. ALL calls playNextFile with
                        // no hasNext check, and if next() yields null nothing plays.
                        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE)
                        {
                            if(mMediaPlayerPlayList.hasNext())
                            {
                                playNextFile();
                            }
                        }
                        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE)
                        {
                            seekTo(0);
                            start();
                        }
                        else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL)
                        {
                            playNextFile();
                        }
                    }
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return MediaPlayerService.this.onError(mp, what, extra);
            }
        });
        // Always tells the player the event was not handled, whatever the service did with it.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                MediaPlayerService.this.onInfo(mp, what, extra);
                return false;
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MediaPlayerService.this.onPrepared(mp);
            }
        });
        mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, String text) {
                MediaPlayerService.this.onTimedText(mp, text);
            }
        });

        mp.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {
            @Override
            public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap) {
                MediaPlayerService.this.onTimedBitmap(mp, bitmap);
            }
        });

        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                MediaPlayerService.this.onVideoSizeChanged(mp, width, height);
            }
        });

        mp.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
            @Override
            public void onSubtitleDownloadComplete() {
                MediaPlayerService.this.onSubtitleDownloadComplete();
            }
        });

        mp.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {
            @Override
            public void onVideoDecoderChanged(MediaPlayer mp, boolean isHw) {
                MediaPlayerService.this.onVideoDecoderChanged(mp, isHw);
            }
        });

        mp.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener() {
            @Override
            public void onAudioStreamChanged(MediaPlayer mp, int selectedAudioStreamIndex) {
                MediaPlayerService.this.onAudioStreamChanged(mp, selectedAudioStreamIndex);
            }
        });

        mp.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener() {
            @Override
            public void onVideoStreamChanged(MediaPlayer mp, int selectedVideoStreamIndex) {
                MediaPlayerService.this.onVideoStreamChanged(mp, selectedVideoStreamIndex);
            }
        });

        // Subtitle track selection events are received and ignored.
        mp.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener() {
            @Override
            public void onTrackSelected(MediaPlayer mp, int type, boolean isDefaultTrack) {
            }
        });

        return mp;
    }

    /**
     * Treats the selected audio stream index as a position in the full track list from
     * getTrackInfo. Returns null when the index is -1, out of range, or points at a null entry.
     */
    private String getCurrentAudioCodec(MediaPlayer mp) {
        ArrayList<TrackInfo> trackInfos = mp.getTrackInfo();
        int selectedIndex = mp.getSelectedAudioStreamIndex();
        if (selectedIndex != -1 && selectedIndex < trackInfos.size()) {
            TrackInfo trackInfo = trackInfos.get(selectedIndex);
            if (trackInfo != null) {
                return trackInfo.getName();
            }
        }
        return null;
    }

    /**
     * Works like getCurrentAudioCodec, but takes the index from the caller and returns the whole
     * TrackInfo.
     */
    private TrackInfo getCurrentVideoTrackInfo(MediaPlayer mp, int selectedIndex) {
        ArrayList<TrackInfo> trackInfos = mp.getTrackInfo();
        if (selectedIndex != -1 && selectedIndex < trackInfos.size()) {
            TrackInfo trackInfo = trackInfos.get(selectedIndex);
            if (trackInfo != null) {
                return trackInfo;
            }
        }
        return null;
    }

    /**
     * A negative index counts as supported. A selected track that is disabled counts as
     * unsupported unless SPDIF output is on. An index past the end is caught and also counts as
     * supported.
     */
    private boolean isSupportAudioCodec(MediaPlayer mp) {
        int selectedIndex = mp.getSelectedAudioStreamIndex();
        if (selectedIndex < 0)
            return true;

        ArrayList<TrackInfo> trackInfos = mp.getTrackInfo();
        try {
            TrackInfo currentTrack = trackInfos.get(selectedIndex);
            if (!currentTrack.isEnabled() && !mp.isSPDIFOutput()) {
                return false;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void addTimedTextSource(String name, String url, String charset) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.addTimedTextSource(name, url, charset);
        }
    }

    /**
     * Starts scrubbing in one of two modes and then sends a synthetic end of buffering, so the UI
     * drops any buffering indicator while previewing.
     */
    @Override
    public void beginPreview() {
        String pkgName = getPackageName();

        boolean isInternalfile = false;
        if(mCurrentMediaPlayerItem != null) {
            String urlStr = mCurrentMediaPlayerItem.getUrl();
            isInternalfile = urlStr.startsWith("file://") || urlStr.startsWith("/");
        }
        // Because && binds tighter than ||, this reads as local OR (package match AND not
        // cellular). For example, an http URL on a package whose name differs gives false, and the
        // same URL on the matching package over Wi-Fi gives true.
        boolean useScrubMode = isInternalfile || pkgName.equalsIgnoreCase("com.peldavo.nplayer.pro") && !Util.isCellular(this);

        startScrubbing(useScrubMode);
        setBuffering(false, true);
    }

    /**
     * Pausing counts as possible only while the player reports that it is playing. With no player,
     * the answer is false.
     */
    @Override
    public boolean canPause() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    public interface OnCloseListener {
        public void onClose();
    }

    /**
     * Runs stopPlayback while the playlist is still set, then drops the playlist. The decoder type
     * is assigned directly rather than through setDecoderType, so this skips the embedded-player
     * fallback and leaves mIsTryDecoderChange untouched.
     */
    public void close() {
        stopPlayback();
        mMediaPlayerPlayList = null;
        mDecoderType = MediaPlayer.DecoderType.NPLAYER;

        if (mOnCloseListener != null)
            mOnCloseListener.onClose();
    }

    @Override
    public void deselectTrack(int type) {
        if (mMediaPlayer != null) {
            mMediaPlayer.deselectTrack(type);
        }
    }

    /**
     * The setting is in seconds and is multiplied by 1000 to get milliseconds. For example,
     * position 3000 with a 10 s step gives -7000, which is clamped to 0.
     */
    @Override
    public void doBackward() {
        PlayerSettings settings = PlayerSettings.getInstance(this);
        double bt = settings.getFastBackward() * 1000.0f;

        double br = getCurrentPosition();
        br -= bt;
        if (br < 0) {
            br = 0;
        }
        seekTo((int) br);
    }

    /**
     * A target past the end becomes 5000 ms before the end. For example, duration 60000, position
     * 58000 and a 10 s step give 68000, which becomes 55000. If the duration is below 5000, the
     * result goes negative and is clamped to 0.
     */
    @Override
    public void doForward() {
        PlayerSettings settings = PlayerSettings.getInstance(this);
        double bt = settings.getFastForward() * 1000.0f;

        double br = getCurrentPosition();
        br += bt;
        if (br > getDuration()) {
            br = getDuration() - 5000;
        }
        if (br < 0)
            br = 0;
        seekTo((int) br);
    }

    /**
     * With no view attached, this steps the music stream down by a tenth of its range. For
     * example, max 15 and current 7 give 7/0.15/100 = 0.4667, minus 0.10 is 0.3667, and 15 ×
     * 0.3667 = 5.5 truncates to 5.
     */
    @Override
    public void doVolumeDown() {
        if (mVideoView != null) {
            mVideoView.doVolumeDown();
        } else {
            AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            double volume = (cur / (max / 100.0f)) / 100 - 0.10f;
            if (volume < 0) {
                volume = 0;
            }
            if (volume > 1) {
                volume = 1;
            }

            // Below API 23 the flag is 1, the value of AudioManager.FLAG_SHOW_UI, so the system
            // volume panel appears. From API 23 on, no flag is passed.
            int flag = 0;

            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                flag = 0;
            } else {
                flag = 1;
            }

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(max *volume), flag);
        }
    }

    /**
     * This mirrors doVolumeDown with +0.10. With max 15 and current 7, 0.5667 × 15 = 8.5 truncates
     * to 8. Because the step is truncated, up and down can move by different counts.
     */
    @Override
    public void doVolumeUp() {
        if (mVideoView != null) {
            mVideoView.doVolumeUp();
        } else {
            AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double cur = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

            double volume = (cur / (max / 100.0f)) / 100 + 0.10f;
            if (volume < 0) {
                volume = 0;
            }
            if (volume > 1) {
                volume = 1;
            }

            int flag = 0;

            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                flag = 0;
            } else {
                flag = 1;
            }

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(max *volume), flag);
        }
    }

    /**
     * Sends the end-of-buffering event only when buffering is flagged, so a preview that never
     * buffered triggers no extra event.
     */
    @Override
    public void endPreview() {
        stopScrubbing();
        if (isBuffering()){
            setBuffering(false, true);
        }
    }

    /**
     * -1 here, like the -1 from getPlayTime and getRealPlayTime, means there is no player rather
     * than a real position.
     */
    @Override
    public double getABRepeatEndPosition() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getABRepeatEndPosition();
        }
        return -1;
    }

    @Override
    public double getABRepeatStartPosition() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getABRepeatStartPosition();
        }
        return -1;
    }

    @Override
    public Bitmap getAttachedPicture() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAttachedPicture();
        }
        return null;
    }

    /**
     * With no player, this reports 100 as the neutral boost, and getVolume reports 1.0.
     */
    @Override
    public double getAudioBoost() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getAudioBoost();
        }
        return 100;
    }

    @Override
    public double getAudioDelayTime() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getAudioDelayTime();
        }
        return 0;
    }

    @Override
    public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getCurABRepeatInfo();
        }
        return null;
    }

    @Override
    public double getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public String getDecoderName() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDecoderName();
        }
        return "";
    }

    @Override
    public int getDecoderType() {
        return mDecoderType;
    }

    @Override
    public double getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean getHardwareCodecEnabled(String trackType) {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getHardwareCodecEnabled(trackType);
        }
        return false;
    }

    @Override
    public String getLyrics() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getLyrics();
        }
        return null;
    }

    @Override
    public int getMaxDrillCount() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getMaxDrillCount();
        }
        return 0;
    }

    @Override
    public MediaPlayerPlayList getMediaPlayerPlayList() {
        return mMediaPlayerPlayList;
    }

    @Override
    public int getMediaType() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getMediaType();
        }
        return MediaPlayer.MEDIA_TYPE_UNKNOWN;
    }

    @Override
    public double getPlayTime() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getPlayTime();
        }
        return -1;
    }

    @Override
    public double getPlaybackRate() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getPlaybackRate();
        return 0;
    }

    @Override
    public double getRealPlayTime() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getRealPlayTime();
        }
        return -1;
    }

    @Override
    public double getSubtitleDelay() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleDelay();
        return 0;
    }

    @Override
    public List<Subtitle> getSubtitleList() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getSubtitleList();
        }
        return null;
    }

    @Override
    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSubtitleTrackInfos();
        }
        return null;
    }

    @Override
    public boolean getTTSEnabled() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTTSEnabled();
        }
        return false;
    }

    @Override
    public ArrayList<TrackInfo> getTrackInfos() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getTrackInfo();
        }
        return null;
    }

    /**
     * With no player, the size reports 1280×720 rather than 0, so layout code still gets a usable
     * aspect ratio.
     */
    @Override
    public double getVideoHeight() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoHeight();
        }
        return 720;
    }

    @Override
    public double getVideoWidth() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getVideoWidth();
        }
        return 1280;
    }

    @Override
    public double getVolume() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.getVolume();
        }
        return 1.0;
    }

    @Override
    public boolean isABRepeatMode() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isABRepeatMode();
        }
        return false;
    }

    /**
     * True only when a player exists and its lyrics string is non-null and not empty. getLyrics is
     * called once for each test.
     */
    @Override
    public boolean isAvaiableLyrics() {
        if(mMediaPlayer != null)
        {
            if(mMediaPlayer.getLyrics() != null && mMediaPlayer.getLyrics().length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public boolean isDrillMode() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isDrillMode();
        }
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isHardwareVideoDecodingAvailable();
        }
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isHardwareVideoDecodingEnabled();
        }
        return false;
    }

    @Override
    public boolean isLooping() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isLooping();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isSPDIFOutput() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.isSPDIFOutput();
        }
        return false;
    }

    /**
     * Reports false when there is no player.
     */
    @Override
    public boolean isScrubbing() {
        return mMediaPlayer != null && mMediaPlayer.isScrubbing();
    }

    /**
     * Both drill-mode subtitle display and lyrics display always report false, and their setters
     * below do nothing.
     */
    @Override
    public boolean isShowDrillModeSubtitle() {
        return false;
    }

    @Override
    public boolean isShowLyrics() {
        return false;
    }

    /**
     * Every bind intent gets the same local binder, whatever its action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called when the service is created.
     */
    @Override
    public void onCreate() {
        // The session is created, gets its callback, is made active, and only then has its token
        // published, so the token is set once and before any browser client can connect.
        super.onCreate();
        mediaSession = new MediaSession(this, TAG);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setActive(true);
        setSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Called when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // close() runs while the session still exists, and the session is released afterwards.
        // mediaSession was created in onCreate, so it is not null here.
        close();
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    public MediaSession mediaSession;

    /** Transport commands of the media session, also sent as the ACTION_* intents of startService. */
    public final MediaSession.Callback sessionCallback = new MediaSession.Callback() {
        @Override
        public void onPlay() { start(); }
        @Override
        public void onPause() { pause(); }
        @Override
        public void onSkipToNext() { playNextFile(); }
        @Override
        public void onSkipToPrevious() { playPrevFile(); }
        @Override
        public void onRewind() { doBackward(); }
        @Override
        public void onFastForward() { doForward(); }
        // Stop does more than the other commands: it tears down playback through close() and also
        // stops the service.
        @Override
        public void onStop() {
            close();
            stopSelf();
        }
    };

    /**
     * Each known action runs the same session callback as a media-button or controller command. A
     * null intent or an unknown action is ignored. START_NOT_STICKY tells the system not to
     * recreate the service after it kills it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) sessionCallback.onPlay();
        else if (ACTION_PAUSE.equals(action)) sessionCallback.onPause();
        else if (ACTION_NEXT.equals(action)) sessionCallback.onSkipToNext();
        else if (ACTION_PREVIOUS.equals(action)) sessionCallback.onSkipToPrevious();
        else if (ACTION_REWIND.equals(action)) sessionCallback.onRewind();
        else if (ACTION_FAST_FORWARD.equals(action)) sessionCallback.onFastForward();
        else if (ACTION_STOP.equals(action)) sessionCallback.onStop();
        return START_NOT_STICKY;
    }

    /**
     * Always posts the new index. It shows a toast only when the track is unsupported and its name
     * is known, formatted as the message followed by the upper-cased codec in parentheses.
     */
    public void onAudioStreamChanged(MediaPlayer mp, int selectedAudioStreamIndex) {
        NotificationCenter.defaultCenter().postNotification("onAudioStreamChanged", selectedAudioStreamIndex);

        String aCodecName = getCurrentAudioCodec(mp);
        boolean isSupportCodec = isSupportAudioCodec(mp);

        if (!isSupportCodec && aCodecName != null) {
            Toast.makeText(this, String.format("%s (%s)", getString(R.string.not_support_code), aCodecName.toUpperCase()), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Detaching the completion listener first means that no later completion from the failed
        // player reaches the playlist handling.
        mp.setOnCompletionListener(null);
        // For decoder types UPNP and CHROMECAST the error is absorbed and mOnErrorListener is not called. Only
        // the stored decoder type changes here; the next player built by initMediaPlayer uses it.
        if (mp.getDecoderType() == MediaPlayer.DecoderType.UPNP
                || mp.getDecoderType() == MediaPlayer.DecoderType.CHROMECAST)
        {
            // retry with the default decoder
            setDecoderType(MediaPlayer.DecoderType.NPLAYER);
            return true;
        }

        // The external listener's answer goes back to the player unchanged. With no listener, the
        // answer is false.
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(mp, what, extra);
        }
        else
        {
            return false;
        }
    }

    /**
     * Returning a null root refuses every MediaBrowser client, so only the session token and the
     * local binder give control.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowser.MediaItem>> result) {
    }

    /**
     * The external info listener hears every event first. The service then updates its own state
     * and the view hears the event last. Codes not listed in the switch are only passed on.
     */
    public void onInfo(MediaPlayer mp, int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }

        switch (what) {
            // open states
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
            case MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED:
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                mOpenState = what;
                break;
            // playback started
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                // Each lock is acquired only when it is set and not already held, so repeated
                // PLAYING events never stack acquisitions.
                if (mWifiLock != null && !mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }

                if (mWakeLock != null && !mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }

                mPlaybackState = what;

                break;
            // playback paused or stopped
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                mPlaybackState = what;

                // Locks are released in the opposite order to acquisition, and only if held, so a
                // second PAUSED or STOPPED event is harmless.
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                if (mWifiLock != null && mWifiLock.isHeld()) {
                    mWifiLock.release();
                }
                break;
            // buffering ended
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                setBuffering(false, false);
                break;
            // buffering started
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                setBuffering(true, false);
                break;
        }

        if (mVideoView != null)
            mVideoView.onInfo(mp, what, extra);
    }

    //onPause
    public void onPause() {
        // Forwarded only while the player reports open state MEDIA_INFO_OPENSTATE_OPENED.
        if (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
            mMediaPlayer.onPause();
        }
    }

    /**
     * The player starts as soon as it is prepared, so every play() call autoplays once
     * prepareAsync finishes. The notification, the view and the listener are told after start().
     */
    public void onPrepared(MediaPlayer mp) {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Only decoder type NPLAYER reaches this check; the player is started regardless.
        if (mp.getDecoderType() == MediaPlayer.DecoderType.NPLAYER) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioManager.isVolumeFixed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mp.start();
        NotificationCenter.defaultCenter().postNotification("onPrepared", null);
        if (mVideoView != null)
            mVideoView.onPrepared(mp);
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(mp);

        if (mIsTryDecoderChange) {
            mIsTryDecoderChange = false;
        }
    }

    /**
     * Like onPause, this forwards only when the player reports open state
     * MEDIA_INFO_OPENSTATE_OPENED.
     */
    public void onResume() {
        if (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
            mMediaPlayer.onResume();
        }
    }

    /**
     * Passes the current player to the view, not a player taken from the event.
     */
    public void onSubtitleDownloadComplete() {
        if (mVideoView != null)
        {
            mVideoView.onSubtitleDownloadComplete(mMediaPlayer);
        }
    }

    /**
     * stopSelf ends the started state when the app's task is removed. onDestroy, and the close()
     * it calls, follow once no client stays bound.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopSelf();
    }

    public void onTimedBitmap(MediaPlayer mp, Bitmap pixelData) {
        if (mVideoView != null)
        {
            mVideoView.onTimedBitmap(mp, pixelData);
        }
    }

    public void onTimedText(MediaPlayer mp, String text) {
        if (mVideoView != null)
        {
            mVideoView.onTimedText(mp, text);
        }
        if (mOnTimedTextListener != null) {
            mOnTimedTextListener.onTimedText(mp, text);
        }
    }

    public void onVideoDecoderChanged(MediaPlayer mp, boolean isHWDecoder){
    }

    /**
     * The view resizes first, then the external listener is told.
     */
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mVideoView != null)
            mVideoView.onVideoSizeChanged(mp, width, height);
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
    }
    /**
     * Posts the selected video stream index through NotificationCenter under
     * "onVideoStreamChanged".
     */
    public void onVideoStreamChanged(MediaPlayer mp, int selectedVideoStreamIndex) {
        NotificationCenter.defaultCenter().postNotification("onVideoStreamChanged", selectedVideoStreamIndex);

        TrackInfo info = getCurrentVideoTrackInfo(mp, selectedVideoStreamIndex);

        if (info != null && info.get("isDivxPacked")) {
            String timezone = Util.convertTimeZoneToCountry(TimeZone.getDefault().getID());
            boolean isAllowTimezone = false;
            if (timezone.equalsIgnoreCase("US") || timezone.startsWith("US/")) {
                isAllowTimezone = true;
            }
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Plays the given item if the playlist contains it, and otherwise whatever the playlist's
     * next() returns. The old player is released and a new one is built, given subtitles, a
     * surface and the URL, then prepared asynchronously. Start, errors and state changes all
     * arrive later through onPrepared, onError and onInfo.
     */
    public void play(MediaPlayerItem mediaPlayerItem) {
        if(mMediaPlayerPlayList == null)
        {
            return;
        }

        // the surface check uses the requested item even when another one is played
        MediaPlayerItem item = mediaPlayerItem;

        // For example, an item missing from the playlist is replaced by the playlist's next item,
        // and the playlist's current position is not set to the requested item.
        if(mMediaPlayerPlayList != null && mMediaPlayerPlayList.indexOfItem(mediaPlayerItem) != -1)
        {
            mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
        }else {
            mediaPlayerItem = mMediaPlayerPlayList.next();
        }

        if(mediaPlayerItem == null)
        {
            return;
        }

        // This must come before the assignment below, because stopPlayback clears
        // mCurrentMediaPlayerItem.
        stopPlayback();

        mCurrentMediaPlayerItem = mediaPlayerItem;

        mMediaPlayer = initMediaPlayer();
        // If the player cannot be built, mCurrentMediaPlayerItem stays set while mMediaPlayer is
        // null.
        if (mMediaPlayer == null) {
            return;
        }

        // The item's own subtitle sources are added before the external ones, all before the data
        // source is set.
        List<SubtitleInfo> internalSubtitles;
        internalSubtitles = mediaPlayerItem.getSubtitles();
        if(internalSubtitles != null) {
            int subtitleCount = internalSubtitles.size();
            for (int i = 0; i < subtitleCount; i++) {
                SubtitleInfo subtitleInfo = internalSubtitles.get(i);
                mMediaPlayer.addTimedTextSource(subtitleInfo.getName(), subtitleInfo.getUrl(), subtitleInfo.getMimeType());
            }
        }

        List<SubtitleInfo> externalSubtitles;
        externalSubtitles = mediaPlayerItem.getExtSubtitles();
        if(externalSubtitles != null) {
            int subtitleCount = externalSubtitles.size();
            for (int i = 0; i < subtitleCount; i++) {
                SubtitleInfo subtitleInfo = externalSubtitles.get(i);
                mMediaPlayer.addTimedTextSource(subtitleInfo.getName(), subtitleInfo.getUrl(), subtitleInfo.getMimeType());
            }
        }

        try {
            // A surface is created and attached only when a view exists and the requested item's
            // file type is one of the four listed codes. Other items play with no display
            // attached.
            if (mVideoView != null && (item.getFileType() == 5 || item.getFileType() == 1 || item.getFileType() == 11 || item.getFileType() == 196608)) {
                mVideoView.createSurfaceView();
                mMediaPlayer.setDisplay(mVideoView.getHolder());
            }

            // Because this shares a try block with the surface step, an exception there skips
            // setDataSource too, and prepareAsync below still runs.
            mMediaPlayer.setDataSource(mediaPlayerItem.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The outcome of preparing arrives later through onPrepared or onError. The runtime
            // exceptions caught here are only logged, so the new player stays in mMediaPlayer.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The playlist's current item moves to the requested item before the gate is asked. A veto
     * therefore leaves the playlist pointing at it, with any playing player stopped.
     */
    @Override
    public void playMediaPlayItem(MediaPlayerItem mediaPlayerItem)
    {
        if(_onPrepareListener != null) {
            mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
            if (!_onPrepareListener.onPrepare(mediaPlayerItem)) {
                if(mMediaPlayer != null) {
                    stopPlayback();
                }
                return;
            }
        }
        play(mediaPlayerItem);
    }

    /**
     * Plays the playlist's current item through the gate. mIsReady is set to false whenever a
     * playlist exists, even when it has no current item.
     */
    public void playMediaPlayerPlayList()
    {
        if(mMediaPlayerPlayList != null) {
            MediaPlayerItem currentItem = mMediaPlayerPlayList.getCurrentItem();
            if(currentItem != null) {
                if (_onPrepareListener != null && !_onPrepareListener.onPrepare(currentItem)) {
                    if(mMediaPlayer != null) {
                        stopPlayback();
                    }
                } else {
                    play(currentItem);
                }
            }
            mIsReady = false;
        }
    }

    /**
     * The playlist advances and the old player stops before the gate is asked, so a veto leaves
     * nothing playing with the playlist already on the new item.
     */
    @Override
    public void playNextFile() {
        if(mMediaPlayerPlayList != null) {
            MediaPlayerItem item = mMediaPlayerPlayList.next();
            if (item != null) {
                stopPlayback();
                if(_onPrepareListener != null) {
                    String packageName = getPackageName();
                    if(!_onPrepareListener.onPrepare(item)) {
                        return;
                    }
                }
                play(item);
            }
        }
    }

    @Override
    public void playPrevFile() {
        if (mMediaPlayerPlayList != null) {
            // Past 5000 ms into the current item, "previous" restarts it instead of moving back.
            // At 4999 ms it moves back. This only applies while the player reports open state
            // MEDIA_INFO_OPENSTATE_OPENED.
            if(mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && mMediaPlayer.getCurrentPosition() >= 5000)
            {
                mMediaPlayer.seekTo(0);
            }
            else {
                // As with next, the playlist moves back and playback stops before the gate is
                // asked. A veto leaves the player stopped on that earlier item.
                MediaPlayerItem item = mMediaPlayerPlayList.previous();
                if (item != null) {
                    stopPlayback();
                    if (_onPrepareListener == null || _onPrepareListener.onPrepare(item)) {
                        play(item);
                    }
                }
            }
        }
    }

    @Override
    public void removeTimedTextSource(String path) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.removeTimedTextSource(path);
        }
    }

    @Override
    public void scrubToTime(double time){
        if (mMediaPlayer != null) {
            mMediaPlayer.scrubToTime(time);
        }
    }

    @Override
    public void seekTo(double pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void seekTo(double pos, double sStart, double sEnd) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(pos, sStart, sEnd);
        }
    }

    @Override
    public double seekToNextSubtitlePos() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.seekToNextSubtitlePos();
        }

        return 0.0;
    }

    @Override
    public double seekToPreviousSubtitlePos() {
        if(mMediaPlayer != null)
        {
            return mMediaPlayer.seekToPreviousSubtitlePos();
        }

        return 0.0;
    }

    @Override
    public void selectAudioTrack(int index) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.selectAudioTrack(index);
        }
    }

    @Override
    public void selectSubtitleTrack(int index, boolean isExternal) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.selectSubtitleTrack(index, isExternal);
        }
    }

    @Override
    public void selectTrack(int index) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.selectTrack(index);
        }
    }

    @Override
    public void selectVideoTrack(int index) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.selectVideoTrack(index);
        }
    }

    @Override
    public void setABRepeatEndPostion(double time) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setABRepeatEndPosition(time);
        }
    }

    @Override
    public void setABRepeatMode(int mode) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setABRepeatMode(mode);
        }
    }

    @Override
    public void setABRepeatStartPosition(double time) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setABRepeatStartPosition(time);

        }
    }

    @Override
    public void setAudioBoost(double value) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setAudioBoost(value);
        }
    }

    @Override
    public void setAudioDelayTime(double time) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setAudioDelayTime(time);
        }
    }

    @Override
    public void setBuffering(boolean bFlag, boolean forceSend) {
        mIsBuffering = bFlag;
        // Without forceSend only the flag changes. With it, a synthetic MEDIA_INFO_BUFFERING_START or MEDIA_INFO_BUFFERING_END is routed
        // through onInfo, which calls back here with forceSend false, so the recursion stops after
        // one level. The player passed on may be null.
        if (forceSend) {
            if (bFlag) {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            } else {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }
    }

    public void setDecoderType(int decoderType) {
        // The comparison uses the requested value before the fallback. So asking for NPLAYER when only
        // the embedded player is supported still runs and stores ANDROID.
        if (mDecoderType == decoderType)
            return;

        if(decoderType == MediaPlayer.DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
        {
            decoderType = MediaPlayer.DecoderType.ANDROID;
        }
        // The flag is raised only when a player exists. The current player keeps its decoder, and
        // the new type takes effect when play() next calls initMediaPlayer.
        if (mMediaPlayer != null) {
            mIsTryDecoderChange = true;
        }
        mDecoderType = decoderType;
    }

    @Override
    public void setDrillMode(boolean useDrillMode) {
        mMediaPlayer.setDrillMode(useDrillMode);
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabledEmbeddedSubtitleFonts) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setEnabledEmbeddedSubtitleFonts(enabledEmbeddedSubtitleFonts);
        }
    }

    @Override
    public void setHardwareCodecEnabled(String trackType, boolean enabled) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setHardwareCodecEnabled(trackType, enabled);
        }
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
        }
    }

    /**
     * Holds looping for the next player. setLooping updates it, and stopPlayback copies the old
     * player's looping into it.
     */
    public boolean mIsLooping = false;

    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setMaxDrillCount(int maxDrillCount) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setMaxDrillCount(maxDrillCount);
        }
    }

    @Override
    public void setMediaListRepeat(boolean isMediaListRepeat) {
        if (mMediaPlayerPlayList != null) {
            mMediaPlayerPlayList.setMediaListRepeat(isMediaListRepeat);
        }
    }

    /**
     * Replaces the playlist after stopping playback. With autoplay and a null item, the playlist's
     * next() picks the item. That item becomes current even when null, and then goes through the
     * gate. Without autoplay, nothing is built and mIsReady is set to true.
     */
    public void setMediaPlayerPlayList(MediaPlayerPlayList mediaPlayerPlayList, MediaPlayerItem mediaPlayerItem, boolean wantAutoPlay)
    {
        stopPlayback();

        mVideoPath = null;

        mMediaPlayerPlayList = mediaPlayerPlayList;
        mIsReady = false;
        if(wantAutoPlay) {
            if(mediaPlayerItem == null) {
                mediaPlayerItem = mMediaPlayerPlayList.next();
            }

            // If next() also returned null, the current item is set to null and nothing plays.
            mMediaPlayerPlayList.setCurrentItem(mediaPlayerItem);
            if (mediaPlayerItem != null) {
                if (_onPrepareListener != null) {
                    if (!_onPrepareListener.onPrepare(mediaPlayerItem)) {
                        if(mMediaPlayer != null) {
                            stopPlayback();
                        }
                        return;
                    }
                }
                play(mediaPlayerItem);
            }
        }
        else
        {
            mIsReady = true;
        }
    }

    /**
     * The listener is passed only to the current player and is not stored, so a player built later
     * by play() does not get it.
     */
    @Override
    public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setOnABRepeatListener(listener);
        }
    }

    public void setOnCloseListener(MediaPlayerService.OnCloseListener onCloseListener)
    {
        mOnCloseListener = onCloseListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    /**
     * Stores the listener whose boolean decides, through _onPrepareListener, whether a gated play
     * goes ahead.
     */
    public void setOnPrepareListener(MediaPlayerService.OnPrepareListener onPreparedListener) {
        mOnPrepareListener = onPreparedListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener onTimedTextListener) {
        mOnTimedTextListener = onTimedTextListener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }
    @Override
    public void setPlaybackRate(double value) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setPlaybackRate(value);
        }
    }

    public interface OnPlaybackRateChangedListener {
        public void onPlaybackRateChanged(double rate);
    }

    public OnPlaybackRateChangedListener mOnPlaybackRateChangedListener;

    public void setOnPlaybackRateChangedListener(OnPlaybackRateChangedListener listener) {
        mOnPlaybackRateChangedListener = listener;
    }

    @Override
    public void setSPDIFOutput(boolean useSPDIF) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setSPDIFOutput(useSPDIF);
        }
    }

    @Override
    public void setShowDrillModeSubtitle(boolean show) {
    }

    @Override
    public void setShowLyrics(boolean enable) {

    }

    @Override
    public void setShuffle(boolean shuffle) {
        if (mMediaPlayerPlayList != null) {
            // Passes the current item along with the flag, so the playlist gets the item playing
            // at the moment of the toggle.
            mMediaPlayerPlayList.setShuffle(shuffle, mMediaPlayerPlayList.getCurrentItem());
        }
    }

    @Override
    public void setStreamVolume(double volume) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setStreamVolume(volume);
        }
    }

    /**
     * The charset is stored even when null. A null value clears the stored charset but leaves the
     * current player's charset as it was.
     */
    public void setSubtitleCharset(String subtitleCharset)
    {
        mSubtitleCharset = subtitleCharset;

        if (mSubtitleCharset != null && mMediaPlayer != null) {
            mMediaPlayer.setTimedTextCharset(mSubtitleCharset);
        }
    }

    @Override
    public void setSubtitleDelay(double delay) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setSubtitleDelay(delay);
        }
    }

    @Override
    public void setTTSEnabled(boolean enable) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setTTSEnabled(enable);
        }
    }

    /**
     * Attaches a view or detaches it with null. On attach, the view gets the last title and
     * local-play flag, a fresh surface where needed, and this service as its three controllers.
     */
    public void setVideoView(VideoViewV2 videoView)
    {
        mVideoView = videoView;
        if(mVideoView != null)
        {
            if(mFileName != null) {
                mVideoView.setTitle(mFileName);
            }

            if(mVideoPath != null)
            {
                mVideoView.setIsLocalPlay(mVideoPath.startsWith("file://"));
            }

            // The existing surface is kept only when the player reports open state MEDIA_INFO_OPENSTATE_OPENED and
            // media type MEDIA_TYPE_AUDIO. In every other case a fresh surface is created and attached.
            boolean needReconnectSurface = (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && mMediaPlayer.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) == false;

            if(mMediaPlayer != null && needReconnectSurface == true)
            {
                mVideoView.createSurfaceView();
                mMediaPlayer.setDisplay(mVideoView.getHolder());
            }

            // After this registration, the view's controls call back into this service for
            // transport, hardware decoding and A-B repeat.
            mVideoView.setMediaPlayerControl(this);
            mVideoView.setHardwareDecoderControl(this);
            mVideoView.setAbRepeatControl(this);
        }
        else
        {
            // On detach, the display is removed from the player without stopping it, so playback
            // goes on without a surface.
            if(mMediaPlayer != null)
            {
                mMediaPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public void setVolume(double volume) {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.setVolume(volume);
        }
    }

    @Override
    public void showSubtitle(boolean show) {
        mMediaPlayer.showSubtitle(show);
    }

    @Override
    public void start() {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.start();
        }
    }

    @Override
    public void startScrubbing(boolean isInternalStorage){
        if (mMediaPlayer != null) {
            mMediaPlayer.startScrubbing(isInternalStorage);
        }
    }

    /**
     * Resets the service's state first, then reports STOPPED, saves looping, detaches the
     * prepared, completion and error listeners, and stops and releases the player. No later
     * callback from those three listeners reaches the service, and the info listener stays
     * attached until release.
     */
    public void stopPlayback() {
        mIsBuffering = false;
        mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;
        mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;

        if (mMediaPlayer != null)
        {
            // With a duration of 0, for example a player that was never prepared, no STOPPED event
            // is sent. mPlaybackState was already set to STOPPED above, but onInfo, which releases
            // the locks, is not run for it.
            if(mMediaPlayer.getDuration() > 0)
            {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
            }

            // Saved before release so that initMediaPlayer can carry looping over to the next
            // player.
            mIsLooping = mMediaPlayer.isLooping();
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        mCurrentMediaPlayerItem = null;
    }

    @Override
    public void stopScrubbing(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stopScrubbing();
        }
    }

    /**
     * Both suspend calls do nothing in this service.
     */
    @Override
    public void suspendPause() {
    }

    @Override
    public void suspendResume() {
    }

    @Override
    public void toggleScreen() {
        if (mVideoView != null)
            mVideoView.toggleScreen();
    }

    /**
     * Returning false vetoes the item. Each gated play path then stops or skips playback instead
     * of calling play().
     */
    public interface OnPrepareListener {
        public boolean onPrepare(MediaPlayerItem mediaPlayerItem);
    }

    /**
     * The gate that every gated play path calls. It returns the external listener's answer, and
     * false when none is registered. The view is notified, and the item's URL, file type and name
     * are recorded whatever the answer.
     */
    public OnPrepareListener _onPrepareListener = new OnPrepareListener() {
        @Override
        public boolean onPrepare(MediaPlayerItem mediaPlayerItem) {
            String url = mediaPlayerItem.getUrl();
            boolean ret = false;
            if(mOnPrepareListener != null)
            {
                ret = mOnPrepareListener.onPrepare(mediaPlayerItem);
            }

            if(mVideoView != null) {
                mVideoView.onPrepare(mediaPlayerItem);
                mVideoView.setIsLocalPlay(url.startsWith("file://"));
            }
            int fileType =  mediaPlayerItem.getFileType();
            mVideoPath = url;
            mFileType = fileType;
            mFileName = mediaPlayerItem.getFileName();
            return ret;
        }
    };

    /**
     * onInfo acquires these on PLAYING and releases them on PAUSED or STOPPED, skipping any lock
     * left null.
     */
    public WifiManager.WifiLock mWifiLock;
    public PowerManager.WakeLock mWakeLock;
}
