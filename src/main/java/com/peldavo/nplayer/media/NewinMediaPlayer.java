/*
 * Wraps a native playback engine behind the IMediaPlayer interface: control calls go straight to
 * native methods, and native code calls back into the private on* methods, which post listener
 * notifications through eventHandler. Tracks from the native engine and from added Subtitle
 * objects share one index space, with native tracks first, and selectTrack/deselectTrack send an
 * index to whichever side owns it. prepare() blocks on a lock and condition until native code
 * reports the opened state or an error, while prepareAsync() returns at once. SurfaceHolder
 * callbacks and the surfaceReady flag make sure the native surface is created before size changes
 * are passed on. After stop() or release() clears eventHandler, native events no longer reach any
 * listener.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media player backed by a native playback engine.
 */
public class NewinMediaPlayer implements SurfaceHolder.Callback, IMediaPlayer
{
    public static final String TAG = NewinMediaPlayer.class.getName();
    /**
     * Whether the native surface has been created
     */
    public boolean surfaceReady = false;

    /**
     * Media info codes
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    /**
     * Info codes declared here; the listener calls in this class report the
     * MediaPlayer.MEDIA_INFO_* constants instead.
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    /**
     * Handle of the native player context
     */
    public long mNativeContext;

    /**
     * Handler used to deliver listener callbacks
     */
    public Handler eventHandler;

    /**
     * Exists only while prepare() runs: each call creates a new pair and its finally block sets
     * both to null. wakePrepare signals only when both are non-null, so a wake that arrives
     * outside prepare() does nothing.
     */
    public Condition prepareCondition;
    public Lock playbackLock;

    /**
     * The last video size reported by the native player
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * External subtitle sources. Their tracks are numbered after all native tracks in the order of
     * this list. The list is set to null by release(), after which addSubtitle and removeSubtitle
     * do nothing.
     */
    public ArrayList<Subtitle> subtitles;

    /**
     * Looping flag reported by isLooping()
     */
    public boolean looping = false;

    /**
     * The SurfaceHolder this player is attached to
     */
    public SurfaceHolder surfaceHolder;

    /**
     * Listeners available for when playback completes, is prepared, is buffering, and
     * when the media size changes
     */
    public OnCompletionListener completionListener;
    public OnPreparedListener preparedListener;
    public OnInfoListener infoListener;
    public OnErrorListener errorListener;
    public OnAudioStreamChangedListener audioStreamChangedListener;
    public OnVideoStreamChangedListener videoStreamChangedListener;
    public OnVideoSizeChangedListener videoSizeChangedListener;

    public OnVideoDecoderChangedListener videoDecoderChangedListener;

    public OnFontCacheUpdateListener fontCacheUpdateListener;

    public OnSubtitleTrackSelectedListener subtitleTrackSelectedListener;

    // 0: not determined yet, 1: video, 2: audio
    public int mediaType = MEDIA_TYPE_UNKNOWN;

    /**
     * Set under playbackLock by wakePrepare and reset at the start of each prepare(), so a wake
     * left over from an earlier prepare cannot end a new wait early. The while loop in prepare()
     * tests this flag, so a signal that comes before await() is not lost.
     */
    private volatile boolean prepareSignalled = false;

    /**
     * Called only from the constructor. The native context must exist before the scaling-mode call
     * below, which is the first native call made on this player.
     */
    private void init(final Context context)
    {
        // Initializes the native context that the C++ uses to setup the media player
        mNativeContext = newNativeContext(context);

        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // every listener callback posted by the on* methods runs on that thread.
        eventHandler = new Handler();

        subtitles = new ArrayList<Subtitle>();

        // Every new player starts in scaling mode 3; getScalingMode reads the value back from
        // native code.
        setScalingMode(3);

        String userAgent = "user-agent : " + Util.getDefaultUserAgent();
    }

    public NewinMediaPlayer(Context context) throws Exception
    {
        init(context);
    }

    @Override
    public void setDisplay(SurfaceHolder sh)
    {
        // Check if we already have a handle on a surfaceholder, if we do remove the
        // player from its callbacks, other wise leaks callbacks which cause memory leaks
        // Then, assign the current surfaceholder to it then set our class as a listener
        // to the callbacks
        if (surfaceHolder != null)
        {
            surfaceHolder.removeCallback(this);
            surfaceReady = false;
        }

        surfaceHolder = sh;
        if (surfaceHolder != null)
        {
            surfaceHolder.addCallback(this);
        }

        // isCreating() is true only while the holder is inside its own creation callbacks. In that
        // case the native surface is created right away; otherwise surfaceReady stays false and
        // surfaceCreated or surfaceChanged creates it later.
        if (sh != null && sh.isCreating() == true)
        {
            surfaceReady = true;
            surfaceCreatedNative(sh.getSurface());
        }
        else
        {
            surfaceReady = false;
        }

        String msg = "190122 surface setDisplay : " + sh;
    }

    public void setScalingMode(int scalingMode)
    {
        setScalingModeNative(scalingMode);
    }

    @Override
    public void reset()
    {
        // The external subtitle sources are released and dropped before the native reset, so
        // getTrackInfo's index space shrinks back to native tracks only.
        for (Subtitle subtitle : subtitles)
            subtitle.release();

        subtitles.clear();
        // Clearing the cached type makes getMediaType count tracks again for the next source
        // instead of keeping the old result.
        mediaType = MEDIA_TYPE_UNKNOWN;

        this.resetNative();
    }

    @Override
    public android.graphics.Bitmap getSnapshot()
    {
        return this.getSnapshotNative();
    }

    @Override
    public int getVideoWidth()
    {
        return videoWidth;
    }

    @Override
    public int getVideoHeight()
    {
        return videoHeight;
    }

    @Override
    public void selectVideoTrack(int trackIndex)
    {
        // trackIndex counts only video tracks and is turned into an index across all tracks. With
        // track types [audio, video, subtitle, video], selectVideoTrack(1) skips audio, counts the
        // first video as 0 and selects overall index 3. An index past the last video track selects
        // nothing.
        ArrayList<TrackInfo> trackInfoArrayList = this.getTrackInfo();
        if (trackInfoArrayList != null)
        {
            int videoIndex = 0;
            int index = 0;
            for (TrackInfo trackInfo : trackInfoArrayList)
            {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                {
                    if (videoIndex == trackIndex)
                    {
                        this.selectTrack(index);
                        return;
                    }

                    videoIndex++;
                }
                index++;
            }
        }
    }

    @Override
    public void selectAudioTrack(int trackIndex)
    {
        // Same mapping as selectVideoTrack but over audio tracks only: with [video, audio, audio],
        // selectAudioTrack(1) selects overall index 2.
        ArrayList<TrackInfo> trackInfoArrayList = this.getTrackInfo();
        if (trackInfoArrayList != null)
        {
            int audioIndex = 0;
            int index = 0;
            for (TrackInfo trackInfo : trackInfoArrayList)
            {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                {
                    if (audioIndex == trackIndex)
                    {
                        this.selectTrack(index);
                        return;
                    }

                    audioIndex++;
                }
                index++;
            }
        }
    }

    @Override
    public void selectSubtitleTrack(int trackIndex, boolean selected)
    {
        // Maps a subtitle-only index to an overall index, then selects or deselects it. The
        // listener is told only when a matching track was found, and it gets the subtitle-only
        // index, not the overall one.
        ArrayList<TrackInfo> trackInfoArrayList = this.getTrackInfo();
        if (trackInfoArrayList != null)
        {
            int subtitleIndex = 0;
            int index = 0;
            for (TrackInfo trackInfo : trackInfoArrayList)
            {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                {
                    if (subtitleIndex == trackIndex)
                    {
                        if (selected)
                            this.selectTrack(index);
                        else
                            this.deselectTrack(index);

                        if (subtitleTrackSelectedListener != null)
                            subtitleTrackSelectedListener.onSubtitleTrackSelected(trackIndex, selected);

                        return;
                    }

                    subtitleIndex++;
                }
                index++;
            }
        }
    }

    /**
     * Turns off every subtitle track whose dataType is "bitmap", native or external, by passing
     * each list position to deselectTrack, which sends it to the side that owns it.
     */
    private void deselectAllBitmapSubtitleTrack()
    {
        ArrayList<TrackInfo> trackInfoArrayList = this.getTrackInfo();
        for (int i = 0; i < trackInfoArrayList.size(); i++)
        {
            TrackInfo trackInfo = trackInfoArrayList.get(i);
            // The type test comes first, so the placeholder entries made for empty native track
            // strings, which have a null media format and unknown type, are never looked at.
            if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE && ((String) trackInfo.getMediaFormat().get("dataType")).equalsIgnoreCase("bitmap"))
                this.deselectTrack(i);
        }
    }

    @Override
    public void setVolume(double volume)
    {
        setVolumeNative(volume);

        // Unlike native events, this notification is sent at once on the calling thread rather
        // than posted through eventHandler, and its extra value is always 0. The same holds for
        // the audio delay and boost setters.
        if (infoListener != null)
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_VOLUME_CHANGED, 0);
    }

    @Override
    public double getVolume()
    {
        return getVolumeNative();
    }

    @Override
    public void setAudioDelayTime(double sec)
    {
        setAudioDelayTimeNative(sec);

        if (infoListener != null)
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE, 0);
    }

    @Override
    public double getAudioDelayTime()
    {
        return getAudioDelayTimeNative();
    }

    @Override
    public void setAudioBoost(double db)
    {
        setAudioBoostNative(db);

        if (infoListener != null)
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE, 0);
    }

    @Override
    public double getAudioBoost()
    {
        return getAudioBoostNative();
    }

    @Override
    public void setPlaybackRate(double rate)
    {
        setCurrentPlaybackRateNative(rate);
    }

    @Override
    public double getPlaybackRate()
    {
        return currentPlaybackRateNative();
    }

    @Override
    public void setStreamVolume(double volume)
    {

    }

    @Override
    public void setSurfaceChanged(Surface surface, int width, int height)
    {
        // The surface format is passed to native code as 0 because only a size is known here;
        // surfaceChanged passes the real format from the holder.
        surfaceChangedNatvie(surface, 0, width, height);
    }

    @Override
    public void setNetworkCacheSize(int sizeInMByte)
    {
        this.setNetworkCacheSizeNative(sizeInMByte);
    }

    @Override
    public void setNetworkBufferTime(double time)
    {
        this.setNetworkBufferTimeNative(time);
    }

    @Override
    public void setUserAgent(String userAgent)
    {
        setUserAgentNative(userAgent);
    }

    @Override
    public void prepare()
    {
        // The lock and condition are created before the native prepare starts, so an opened-state
        // or error callback that arrives right away still finds them to signal.
        playbackLock = new ReentrantLock();
        prepareCondition = playbackLock.newCondition();
        prepareSignalled = false;

        prepareToPlayNative();

        try
        {
            // wait for open complete.
            playbackLock.lock();
            // Loops on the flag rather than waiting once, so a wake that already ran before
            // await() or a spurious wakeup both give the right result. The opened-state wake is
            // posted through eventHandler and so runs on the thread that constructed the player;
            // errors wake directly on the thread that reports them.
            while (!prepareSignalled)
                prepareCondition.await();
        }
        catch (InterruptedException cIE)
        {
            // On interrupt the wait ends without a prepared or error result, and the thread's
            // interrupt status is set again for the caller to see.
            cIE.printStackTrace();
            Thread.currentThread().interrupt();
        }
        finally
        {
            playbackLock.unlock();

            // Clearing both fields makes any later wakePrepare call a no-op until the next
            // prepare().
            playbackLock = null;
            prepareCondition = null;
        }
    }

    @Override
    public void finalize()
    {
        // release() checks each resource before freeing it, so a finalize after an explicit
        // release does no second native release.
        release();
    }

    @Override
    public void prepareAsync()
    {
        // Does not wait. Readiness is reported later by the opened-state event through
        // preparedListener on the handler thread.
        prepareToPlayNative();
    }

    /**
     * Sets the data source using a local or network URL.
     *
     * @param url - The address to load the media file into the player.
     */
    @Override
    public void setDataSource(String url)
    {
        // Auto-play is turned off before the URL is passed to native code.
        setAutoPlayNative(false);
        setURLNative(url);
    }

    /**
     * Sets the looping flag reported by isLooping()
     *
     * @param looping - True to loop playback
     */
    @Override
    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }

    /**
     * Passes the new surface format and size to the native player, creating the
     * native surface first if it is not ready yet
     *
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        String msg = "190122 surfaceChanged START : " + surfaceReady;
        // The native surface must exist before its size is set, so if no creation happened yet,
        // for example when the holder was attached after its creation callbacks, it is created
        // here and surfaceReady is set.
        if (surfaceReady == false)
        {
            surfaceHolder = holder;
            surfaceCreatedNative(holder.getSurface());
            surfaceReady = true;
        }

        surfaceChangedNatvie(holder.getSurface(), format, width, height);

        msg = "190122 surfaceChanged END : " + width + ", " + height;
    }

    @Override
    public void setSurface(Surface surface)
    {
        // A bare Surface replaces any holder: callbacks from the old holder are removed so they
        // cannot create or destroy the native surface again, and the surface is marked ready at
        // once.
        if (surfaceHolder != null)
            surfaceHolder.removeCallback(this);
        surfaceHolder = null;
        surfaceCreatedNative(surface);
        surfaceReady = true;
    }

    /**
     * Hands the created surface to the native player
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        String msg = "190122 surfaceCreated " + holder + " " + holder.isCreating();
        // When the holder is not in its creation phase, nothing is done here and surfaceChanged
        // creates the native surface because surfaceReady is still false.
        if (holder.isCreating() == true)
        {
            surfaceReady = true;
            surfaceCreatedNative(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // surfaceReady is cleared even for a null holder, so the next surfaceChanged creates the
        // native surface again.
        if (holder != null)
            surfaceDestroyedNative(holder.getSurface());

        surfaceReady = false;
    }

    @Override
    public boolean isPlaying()
    {
        // Play state 0 is the same value that onPlayStateChanged reports as
        // MEDIA_INFO_PLAYSTATE_PLAYING; paused (1) and stopped (2) both give false.
        return playState() == 0;
    }

    @Override
    public void stop()
    {
        // After the native stop, the holder is detached so later surface callbacks no longer reach
        // this player.
        stopNative();
        if (surfaceHolder != null)
        {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }

        // Stops receiving messages from the Player once it has been stopped
        synchronized (this)
        {
            // eventHandler is cleared under the same monitor that every on* method holds while
            // posting. Once this block finishes, native events are dropped, and messages already
            // queued are removed before they run.
            if (eventHandler != null)
            {
                eventHandler.removeCallbacksAndMessages(null);
                eventHandler = null;
            }
        }
    }

    @Override
    public void start()
    {
        playNative();
    }

    @Override
    public void pause()
    {
        pauseNative();
    }

    @Override
    public void onResume()
    {
        activityResumeNative();
    }

    @Override
    public void onPause()
    {
        activityPauseNative();
    }

    @Override
    public void setHardwareCodecEnabled(String decoderName, boolean enable)
    {
        setHardwareCodecEnabledNative(decoderName, enable);
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enable)
    {
        setHardwareVideoDecodingEnabledNative(enable);
    }

    @Override
    public boolean getHardwareCodecEnabled(String decoderName)
    {
        return getHardwareCodecEnabledNative(decoderName);
    }

    @Override
    public int getMediaType()
    {
        // The result is cached once non-zero. While no video or audio track is known, 0 is
        // returned and the tracks are counted again on the next call. Video takes precedence: a
        // file with 1 video and 2 audio tracks is MEDIA_TYPE_VIDEO.
        if (mediaType == MEDIA_TYPE_UNKNOWN)
        {
            int videoTrackCount = 0;
            int audioTrackCount = 0;
            ArrayList<TrackInfo> trackInfoArrayList = this.getTrackInfo();
            for (TrackInfo trackInfo : trackInfoArrayList)
            {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                    videoTrackCount++;
                else if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    audioTrackCount++;
            }

            if (videoTrackCount > 0)
                mediaType = MEDIA_TYPE_VIDEO;
            else if (audioTrackCount > 0)
                mediaType = MEDIA_TYPE_AUDIO;
            else
                mediaType = MEDIA_TYPE_UNKNOWN;
        }

        return mediaType;
    }

    @Override
    public boolean isLooping()
    {
        return looping;
    }

    @Override
    public boolean isScrubbing()
    {
        return isScrubbingNative();
    }

    @Override
    public double getCurrentPosition()
    {
        // Native time is in seconds and is scaled to milliseconds without rounding: 12.3456 s
        // gives 12345.6.
        return currentPlaybackTimeNative() * 1000;
    }

    @Override
    public double getRealPlayTime()
    {
        return getRealPlayTimeNative() * 1000;
    }

    @Override
    public double getPlayTime()
    {
        return getPlayTimeNative() * 1000;
    }

    @Override
    public double getDuration()
    {
        // Unlike getCurrentPosition, the scaled value is cut to a whole millisecond by the int
        // cast: 12.3456 s gives 12345.6, then 12345. Java's narrowing clamps values past
        // Integer.MAX_VALUE to that maximum and turns NaN into 0.
        return (int) (1000 * durationNative());
    }

    @Override
    public int getCurrentVideoStreamIndex()
    {
        return getCurrentVideoStreamIndexNative();
    }

    @Override
    public int getSelectedVideoStreamIndex() {
        return getSelectedVideoStreamIndexNative();
    }

    @Override
    public int getCurrentAudioStreamIndex()
    {
        return getCurrentAudioStreamIndexNative();
    }

    @Override
    public int getSelectedAudioStreamIndex() {
        return getSelectedAudioStreamIndexNative();
    }

    @Override
    public int getTrackCount()
    {
        return getTrackCountNative();
    }

    @Override
    public ArrayList<TrackInfo> getTrackInfo()
    {
        // Builds the shared index space. Positions 0 to n-1 are the native tracks, and the tracks
        // of each Subtitle in the subtitles list follow in list order. selectTrack and
        // deselectTrack rely on this same order.
        ArrayList<TrackInfo> iMediaPlayerTrackInfoList = new ArrayList<>();

        for (int i = 0; i < getTrackCountNative(); i++)
        {
            String trackStr = getTrackNative(i);

            // An empty or null native description still adds an entry of unknown type, so later
            // native tracks keep their positions.
            if (trackStr == null || trackStr.length() == 0)
            {
                iMediaPlayerTrackInfoList.add(new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN, null, null, 0, null, false));
            }
            else
            {
                try
                {
                    iMediaPlayerTrackInfoList.add(new TrackInfo(trackStr));
                }
                catch (JSONException e)
                {
                    // A native description that is not valid JSON is logged and gets no entry.
                    e.printStackTrace();
                }
            }
        }

        // Subtitle tracks follow the native tracks
        for (Subtitle subtitle : subtitles)
        {
            for (int i = 0; i < subtitle.getTrackCount(); i++)
            {
                String track = subtitle.getTrack(i);

                JSONObject jsonObject;
                try
                {
                    // All four keys are read with strict getters, so a track missing any of them
                    // throws JSONException and is left out. The media format carries only
                    // dataType, which is what deselectAllBitmapSubtitleTrack and selectTrack
                    // check.
                    jsonObject = new JSONObject(track);
                    String languageName = jsonObject.getString("name");
                    String languageCode = jsonObject.getString("language");
                    String dataType = jsonObject.getString("dataType");
                    boolean enabled = jsonObject.getBoolean("enabled");

                    HashMap<String, String> mediaFormatMap = new HashMap<>();
                    mediaFormatMap.put("dataType", dataType);

                    iMediaPlayerTrackInfoList.add(new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, mediaFormatMap, languageName, 0, languageCode, enabled));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return iMediaPlayerTrackInfoList;
    }

    @Override
    public List<Subtitle> getSubtitles()
    {
        // The wrapper is backed by the player's own list rather than a copy, so changes made
        // through it change the tracks getTrackInfo reports. After release() this returns null.
        if (subtitles != null)
            return Collections.synchronizedList(subtitles);

        return null;
    }

    @Override
    public void selectTrack(int trackIndex)
    {
        // Indices below the native count go to native code. Higher ones are matched against each
        // Subtitle in turn, with ff as the first index of the current one. With 3 native tracks
        // and subtitles A (2 tracks) and B (1 track): index 4 gives A track 1, index 5 gives B
        // track 0, and index 6 matches nothing.
        int trackCount = this.getTrackCountNative();

        if (trackIndex >= trackCount)
        {
            int ff = this.getTrackCountNative();
            for (Subtitle subtitle : subtitles)
            {
                if (trackIndex < ff + subtitle.getTrackCount())
                {
                    String msg = "selectTrack subtitle START : " + trackIndex;

                    // Converts the overall index to the track's position inside the matched
                    // Subtitle.
                    int selectIndex = trackIndex - ff;

                    String track = subtitle.getTrack(selectIndex);

                    JSONObject jsonObject;
                    try
                    {
                        jsonObject = new JSONObject(track);
                        String dataType = jsonObject.getString("dataType");
                        // Before a bitmap track is selected, every bitmap subtitle track is turned
                        // off, so at most the new one is left on. If the track JSON cannot be
                        // read, this step is skipped and the track is still selected.
                        if (dataType.equalsIgnoreCase("bitmap"))
                            deselectAllBitmapSubtitleTrack();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    subtitle.selectTrack((trackIndex - ff));

                    msg = "selectTrack subtitle END : " + trackIndex;
                    return;
                }

                ff += subtitle.getTrackCount();
            }
            // An index past all subtitle tracks is ignored with no native call.
            return;
        }

        selectTrackNative(trackIndex);
    }

    @Override
    public void deselectTrack(int trackIndex)
    {
        int trackCount = this.getTrackCountNative();

        // Uses the same index routing as selectTrack, but has no bitmap handling.
        if (trackIndex >= trackCount)
        {
            int ff = this.getTrackCountNative();
            for (Subtitle subtitle : subtitles)
            {
                if (trackIndex < ff + subtitle.getTrackCount())
                {
                    subtitle.deselectTrack((trackIndex - ff));
                    return;
                }

                ff += subtitle.getTrackCount();
            }
            return;
        }

        deselectTrackNative(trackIndex);
    }

    @Override
    public void scrubToTime(double timeInMilliseconds)
    {
        // The millisecond argument is divided by 1000 for the native call: 90000 becomes 90.0.
        scrubNative(timeInMilliseconds / 1000);
    }

    @Override
    public void startScrubbing()
    {
        startScrubbingNative();
    }

    @Override
    public void stopScrubbing()
    {
        stopScrubbingNative();
    }

    @Override
    public void seekTo(double latestSeconds, double toleranceBefore, double toleranceAfter)
    {
        // The position argument is divided by 1000 as in scrubToTime, so 90000 reaches native code
        // as 90.0. Both tolerances are passed without scaling.
        seekAccNative(latestSeconds / 1000, toleranceBefore, toleranceAfter);
    }

    @Override
    public void seekTo(double latestSeconds)
    {
        // The argument is scaled down by 1000 exactly as in the three-argument overload.
        seekNative(latestSeconds / 1000);
    }

    @Override
    public void release()
    {
        // Clearing eventHandler first, under the monitor the on* methods use, makes sure no
        // listener callback runs while the subtitles and native context are being freed.
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.removeCallbacksAndMessages(null);
                eventHandler = null;
            }
        }

        if (subtitles != null)
        {
            for (Subtitle subtitle : subtitles)
                subtitle.release();

            subtitles.clear();
            subtitles = null;
        }

        // 0 marks a context that was never created or was already freed, so the native release
        // runs at most once.
        if (mNativeContext != 0)
        {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener)
    {
        this.subtitleTrackSelectedListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        this.completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener)
    {
        this.infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener)
    {
        this.errorListener = listener;
    }

    @Override
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {
        this.audioStreamChangedListener = listener;
    }

    @Override
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {
        this.videoStreamChangedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener)
    {
        this.videoDecoderChangedListener = listener;
    }


    @Override
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
        this.fontCacheUpdateListener = listener;
    }

    @Override
    public boolean isFullyStyledAss()
    {
        return isFullyStyledAssNative();
    }

    @Override
    public void setFullyStyledAss(boolean enable)
    {
        setFullyStyledAssNative(enable);
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enable)
    {
        setEnabledEmbeddedSubtitleFontsNative(enable);
    }

    public static native void setDefaultEncodingNative(String encoding);
    public static native void setCDNAuthParamNative(String encodedData);
    public static native void setDTSHeadphoneXEnabledNative(boolean isEnabled);

    public static native String getDefaultEncodingNative();

    public static native void initLibNative(Context context);

    public static native boolean installLicense(String licenseCode, byte[] licenseData);
    public static native boolean installDTSDecoderLicense(byte[] licenseData);

    public native void scrubNative(double seconds);

    public native void startScrubbingNative();

    public native void stopScrubbingNative();

    public native boolean isScrubbingNative();

    private native void seekAccNative(double seconds, double toleranceBefore, double toleranceAfte);

    private native void seekNative(double seconds);

    private native void deselectTrackNative(int index);

    private native void selectTrackNative(int index);

    private native String getTrackNative(int index);

    private native int getTrackCountNative();

    private native double durationNative();

    private native int getCurrentAudioStreamIndexNative();

    private native int getSelectedAudioStreamIndexNative();

    private native int getCurrentVideoStreamIndexNative();

    private native int getSelectedVideoStreamIndexNative();

    private native double currentPlaybackRateNative();

    private native double currentPlaybackTimeNative();

    private native void releaseNativeContext();

    private native void resetNative();

    private native void stopNative();

    private native void setUserAgentNative(String userAgent);

    private native void prepareToPlayNative();

    private native long newNativeContext(Context context);

    private native void setNetworkCacheSizeNative(int sizeInMByte);

    private native void setNetworkBufferTimeNative(double time);

    public static native void setAssFontDirNative(String fontDir);

    private native int setURLNative(String url);

    private native void setScalingModeNative(int mode);

    public static native void setDefaultAudioRendererNative(String audioRenderer);

    public static native void setAudioOutputStereoDownmixNative(boolean enable);

    private native void setSPDIFOutputNative(boolean enable);

    private native boolean isSPDIFOutputNative();

    private native boolean isHardwareVideoDecodingAvailableNative();

    private native void setHardwareVideoDecodingEnabledNative(boolean enable);

    private native boolean isHardwareVideoDecodingEnabledNative();

    private native void setHardwareCodecEnabledNative(String decoderName, boolean enable);

    private native boolean getHardwareCodecEnabledNative(String decoderName);

    private native void setAutoPlayNative(boolean autoPlay);

    private native Bitmap getSnapshotNative();

    private native void setCurrentPlaybackRateNative(double rate);

    private native void pauseNative();

    private native void playNative();

    private native void setAudioDelayTimeNative(double sec);

    private native double getAudioDelayTimeNative();

    private native void setAudioBoostNative(double db);

    private native double getAudioBoostNative();

    private native void setVolumeNative(double volume);

    private native double getVolumeNative();

    private native void surfaceCreatedNative(Surface surface);

    private native void surfaceChangedNatvie(Surface surface, int format, int width, int height);

    private native void surfaceDestroyedNative(Surface surface);

    public native void setFullyStyledAssNative(boolean enable);

    public native void setEnabledEmbeddedSubtitleFontsNative(boolean enable);

    public native boolean isEnabledEmbeddedSubtitleFontsNative();

    public native boolean isFullyStyledAssNative();

    private native void activityResumeNative();

    private native void activityPauseNative();

    private native long getSubtitleNative();

    private native int getFrameWidthNative();

    private native int getFrameHeightNative();

    private native double getPlayTimeNative();

    private native double getRealPlayTimeNative();

    private native boolean autoPlayNative();

    private native int openStateNative();

    private native int playStateNative();

    private native double getNetworkBufferTimeNative();

    private native int getNetworkCacheSizeNative();

    private native int scalingModeNative();

    private native String getLyricsNative();
    private native String getFileHashNative();
    private native Bitmap getAttachedPictureNative();

    /*
     * Event handlers called from native code; listeners are notified through the event handler.
     */

    private void onPlaybackCompleted()
    {
        // Each event method follows the same pattern. The listener is checked before posting so no
        // empty task is queued. eventHandler is read under the monitor because stop() and
        // release() clear it there. The listener is checked again inside the task because it may
        // be replaced or cleared before the task runs.
        if (completionListener != null)
        {
            synchronized (this)
            {
                if (eventHandler != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the handler's thread; the listener read here is whichever
                            // one is set when the task runs, not when it was posted.
                            if (completionListener != null)
                                completionListener.onCompletion(NewinMediaPlayer.this);
                        }
                    });
                }
            }
        }
    }

    private void onPlaybackRateChanged(double currentPlaybackRate)
    {
        String msg = "onPlaybackRateChanged(" + currentPlaybackRate + ")";
        if (infoListener != null)
        {
            synchronized (this)
            {
                if (eventHandler != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (infoListener != null)
                                infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE, 0);
                        }
                    });
                }
            }
        }
    }

    private void onBufferingData(boolean bbuffering)
    {
        String msg = "onBufferingData(" + bbuffering + ")";

        if (infoListener != null)
        {
            synchronized (this)
            {
                if (eventHandler != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // true is reported as MEDIA_INFO_BUFFERING_START and false as
                            // MEDIA_INFO_BUFFERING_END, both with extra 0.
                            if (infoListener != null)
                                infoListener.onInfo(NewinMediaPlayer.this, bbuffering ? MediaPlayer.MEDIA_INFO_BUFFERING_START : MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    });
                }
            }
        }
    }

    private void onVideoSizeChanged(final int newWidth, final int newHeight)
    {
        // The size is stored on the calling thread before posting, so getVideoWidth and
        // getVideoHeight show the new size even when eventHandler is gone and no callback is
        // delivered.
        videoWidth = newWidth;
        videoHeight = newHeight;

        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (videoSizeChangedListener != null)
                            videoSizeChangedListener.onVideoSizeChanged(NewinMediaPlayer.this, newWidth, newHeight);
                    }
                });
            }
        }
    }

    private void onPlayStateChanged(int newState)
    {
        String msg = "onPlayStateChanged(" + newState + ")";

        final int openStatsCopy = newState;
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Native play states 0, 1 and 2 become playing, paused and stopped info
                        // codes; any other value is ignored.
                        switch (openStatsCopy)
                        {
                            case 0:
                                if (infoListener != null)
                                    infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
                                break;
                            case 1:
                                if (infoListener != null)
                                    infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                                break;
                            case 2:
                                if (infoListener != null)
                                    infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
                                break;
                        }
                    }
                });
            }
        }
    }

    private void onOpenStateChanged(int newState)
    {
        String msg = "onOpenStateChanged(" + newState + ")";
        final int openStatsCopy = newState;
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        {
                            // Handles open states 0, 1 and 3; state 2 and any other value produce
                            // no callback.
                            switch (openStatsCopy)
                            {
                                case 0:
                                    if (infoListener != null)
                                        infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
                                    break;
                                case 1:
                                    if (infoListener != null)
                                        infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);

                                    // The info listener hears about the opened state first, then
                                    // any blocked prepare() is woken, and last preparedListener is
                                    // called. All three run on the handler thread.
                                    wakePrepare();

                                    if (preparedListener != null)
                                    {
                                        String prepareListenerMsg = "onPrepared " + getPlaybackRate() + " " + getCurrentPosition() + " / " + getDuration();
                                        preparedListener.onPrepared(NewinMediaPlayer.this);
                                    }
                                    break;
                                case 3:
                                    if (infoListener != null)
                                        infoListener.onInfo(NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED, 0);
                                    break;
                            }

                        }
                    }
                });
            }
        }
    }

    // wakes up a waiting prepare()
    private void wakePrepare()
    {
        // Reads the fields into locals once, because prepare()'s finally block can set them to
        // null at any time. Both must be present for a signal to be sent.
        Condition conditionCopy = prepareCondition;
        Lock lockCopy = playbackLock;

        if (conditionCopy != null && lockCopy != null)
        {
            lockCopy.lock();
            // The flag is set while holding the same lock that prepare() holds while it checks and
            // waits, so the waiter cannot miss the change.
            prepareSignalled = true;
            conditionCopy.signal();
            lockCopy.unlock();
        }
    }

    private void onError(final String error, final int errNum, final String errMsg)
    {
        String ff = "onError(" + error + ": " + errMsg + " (" + errNum + "))";

        // The wake happens before the listener and handler checks, so a blocked prepare() returns
        // on error even when no error listener is set or the handler was cleared.
        wakePrepare();

        if (errorListener != null)
        {
            synchronized (this)
            {
                if (eventHandler != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only the numeric error is passed on, with extra 0; the error and
                            // errMsg strings are not given to the listener.
                            if (errorListener != null)
                                errorListener.onError(NewinMediaPlayer.this, errNum, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Same flow as the three-argument onError, with the number as the only detail.
     */
    private void onError(final int errorNumber)
    {
        String msg = "onError(" + errorNumber + ")";

        wakePrepare();

        if (errorListener != null)
        {
            synchronized (this)
            {
                if (eventHandler != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (errorListener != null)
                                errorListener.onError(NewinMediaPlayer.this, errorNumber, 0);
                        }
                    });
                }
            }
        }
    }

    private void onVideoStreamChanged(final int streamID)
    {
        String msg = "onVideoStreamChanged : " + streamID;
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (videoStreamChangedListener != null)
                            videoStreamChangedListener.onVideoStreamChanged(NewinMediaPlayer.this, streamID);
                    }
                });
            }
        }
    }

    private void onAudioStreamChanged(final int streamID)
    {
        String msg = "onAudioStreamChanged : " + streamID;
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (audioStreamChangedListener != null)
                            audioStreamChangedListener.onAudioStreamChanged(NewinMediaPlayer.this, streamID);
                    }
                });
            }
        }
    }

    public int openState()
    {
        return this.openStateNative();
    }

    public int playState()
    {
        return this.playStateNative();
    }


    private void onVideoDecoderChanged(final boolean isHardwareDecoder)
    {
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                });

                // Posted only when a listener is set at event time; the listener is checked again
                // inside the task in case it is cleared before the task runs.
                if (videoDecoderChangedListener != null)
                {
                    eventHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (videoDecoderChangedListener != null)
                                videoDecoderChangedListener.onVideoDecoderChanged(NewinMediaPlayer.this, isHardwareDecoder);
                        }
                    });
                }
            }
        }
    }

    private void onFontCacheUpdate(final boolean exist)
    {
        String msg = "onFontCacheUpdate : " + exist;
        synchronized (this)
        {
            if (eventHandler != null)
            {
                eventHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (fontCacheUpdateListener != null)
                            fontCacheUpdateListener.onFontCacheUpdate(NewinMediaPlayer.this, exist);
                    }
                });
            }
        }
    }


    public boolean isHardwareCodecAvailable(String decoderName)
    {
        return isHardwareCodecAvailableNative(decoderName);
    }

    public static native boolean isHardwareCodecAvailableNative(String decoderName);

    @Override
    public boolean isSPDIFOutput()
    {
        return isSPDIFOutputNative();
    }
    @Override
    public void setSPDIFOutput(boolean enable)
    {
        setSPDIFOutputNative(enable);
    }

    @Override
    public Subtitle getEmbeddedSubtitle()
    {
        // A native subtitle handle of 0 means no embedded subtitle. Each call wraps the handle in
        // a new Subtitle sized to the current frame, and returns it only if it has at least one
        // track.
        if (this.getSubtitleNative() != 0)
        {
            Subtitle subtitle = new Subtitle(this.getSubtitleNative(), this.getFrameWidthNative(), this.getFrameHeightNative());

            if (subtitle.getTrackCount() > 0)
                return subtitle;
        }

        return null;
    }


    @Override
    public int getFrameHeight()
    {
        return getFrameHeightNative();
    }

    @Override
    public int getFrameWidth()
    {
        return getFrameWidthNative();
    }

    public int getNetworkCacheSize()
    {
        return getNetworkCacheSizeNative();
    }

    @Override
    public String getFileHash()
    {
        return getFileHashNative();
    }

    @Override
    public String getLyrics()
    {
        return getLyricsNative();
    }

    @Override
    public Bitmap getAttachedPicture()
    {
        return getAttachedPictureNative();
    }

    @Override
    public String getDecoderName()
    {
        // Returns the device model from Build.MODEL and asks the native decoder nothing.
        return Build.MODEL;
    }

    @Override
    public void addSubtitle(Subtitle subtitle)
    {
        // A new source is added at the end of the list, so its tracks get the highest overall
        // indices in getTrackInfo.
        if (subtitles != null)
            subtitles.add(subtitle);
    }

    @Override
    public void removeSubtitle(Subtitle subtitle)
    {
        // Removing a source moves the tracks of every later source down by its track count, so any
        // overall track indices held by callers must be read again.
        if (subtitles != null)
            subtitles.remove(subtitle);
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable()
    {
        return isHardwareVideoDecodingAvailableNative();
    }

    @Override
    public double getNetworkBufferTime()
    {
        return getNetworkBufferTimeNative();
    }

    public int getScalingMode()
    {
        return scalingModeNative();
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled()
    {
        return isHardwareVideoDecodingEnabledNative();
    }
}
