package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface IMediaPlayer {
    /**
     * Media type codes; 0 is used when the type is not known.
     */
    int MEDIA_TYPE_UNKNOWN = 0;
    int MEDIA_TYPE_VIDEO = 1;
    int MEDIA_TYPE_AUDIO = 2;

    /**
     * Callback used with IMediaPlayer
     */
    // Called when the media file is ready for playback.
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the IMediaPlayer that is ready for playback
         */
        void onPrepared(IMediaPlayer mp);
    }

    // Called when the end of a media file was reached during playback.
    public interface OnCompletionListener {
        /**
         * Called when the end of a media file was reached during playback.
         *
         * @param mp the IMediaPlayer that reached the end of the file
         */
        void onCompletion(IMediaPlayer mp);
    }

    // Called to indicate an error.
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp      the IMediaPlayer the error pertains to
         * @param tag     the type of error that has occurred
         * @param subTag  an extra code, specific to the error
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(IMediaPlayer mp, int tag, int subTag);
    }

    /**
     * Callback invoked when an info/warning is available
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the IMediaPlayer the info pertains to.
         * @param tag     the type of info that has occurred
         * @param subTag  an extra code, specific to the info
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(IMediaPlayer mp, int tag, int subTag);
    }

    /**
     * Callback invoked when the video size is known or updated.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param mp    the IMediaPlayer associated with this callback
         * @param width the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Reports the stream index now in use after a video stream change.
     */
    public interface OnVideoStreamChangedListener {
        void onVideoStreamChanged(IMediaPlayer mp, int videoStreamIndex);
    }

    public interface OnAudioStreamChangedListener {
        void onAudioStreamChanged(IMediaPlayer mp, int audioStreamIndex);
    }

    public interface OnVideoDecoderChangedListener {
        void onVideoDecoderChanged(IMediaPlayer mp, boolean isHardwareDecoding);
    }

    /**
     * Unlike the other listeners, this callback receives no IMediaPlayer, so an implementation
     * that needs the player must keep its own reference.
     */
    public interface OnSubtitleTrackSelectedListener {
        void onSubtitleTrackSelected(int streamIndex, boolean selected);
    }

    public interface OnFontCacheUpdateListener {
        void onFontCacheUpdate(IMediaPlayer mp, boolean isLastUpdated);
    }

    /**
     * Starts or resumes playback.
     */
    void start();

    /**
     * Scrubbing has its own start and stop calls, separate from seekTo. isScrubbing reports
     * whether that mode is active.
     */
    void startScrubbing();

    void stopScrubbing();

    void scrubToTime(double time);

    boolean isScrubbing();

    /**
     * Prepares the player for playback, asynchronously. After setting
     * the data source for this player, you call this method to prepare.
     */
    void prepareAsync();

    /**
     * Prepares the player for playback, synchronously. After setting the data
     * source for this player, you call this method to prepare.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    void prepare() throws IllegalStateException, IOException;

    /**
     * Pauses playback. Call start() to resume.
     */
    void pause();

    /**
     * Stops playback.
     */
    void stop();

    /**
     * Seek to the specified time position.
     *
     * @param time the offset from the start to seek to
     */
    void seekTo(double time);

    /**
     * Overload of seekTo that also takes a min and a max alongside the target time.
     */
    void seekTo(double time, double min, double max);

    /**
     * Gets the current playback position.
     */
    double getPlayTime();

    /**
     * Gets the current real playback position.
     */
    double getRealPlayTime();

    int getMediaType();

    double getPlaybackRate();

    void setPlaybackRate(double rate);

    /**
     * Gets the current playback position.
     */
    double getCurrentPosition();

    /**
     * Gets the duration of the file.
     */
    double getDuration();

    Bitmap getSnapshot();

    String getFileHash();

    /**
     * Resets the player.
     */
    void reset();

    /**
     * Releases resources associated with this IMediaPlayer object.
     */
    void release();

    /**
     * These take the same parameter as SurfaceHolder.Callback.surfaceCreated and surfaceDestroyed,
     * so a holder callback can forward straight to them.
     */
    void surfaceCreated(SurfaceHolder surfaceHolder);

    void surfaceDestroyed(SurfaceHolder surfaceHolder);

    /**
     * Sets the SurfaceHolder to use for displaying the video portion of the media.
     *
     * @param sh the SurfaceHolder to use for video display
     */
    void setDisplay(SurfaceHolder sh);

    /**
     * Takes the new surface and its size in one call, matching the arguments a surface change
     * delivers.
     */
    void setSurfaceChanged(Surface surface, int width, int height);

    void setSurface(Surface surface);

    /**
     * Frame size and video size have separate accessors, so callers should not assume they are
     * equal.
     */
    int getFrameWidth();

    int getFrameHeight();

    /**
     * Gets the video width.
     */
    int getVideoWidth();

    /**
     * Gets the video height.
     */
    int getVideoHeight();

    /**
     * Current and selected stream indexes are separate accessors, so they may differ.
     */
    int getCurrentVideoStreamIndex();

    int getSelectedVideoStreamIndex();

    int getCurrentAudioStreamIndex();

    int getSelectedAudioStreamIndex();

    Subtitle getEmbeddedSubtitle();

    boolean isSPDIFOutput();

    void setSPDIFOutput(boolean enabled);

    /**
     * Availability and the enabled flag are separate: enabling hardware decoding does not mean it
     * is available.
     */
    boolean isHardwareVideoDecodingAvailable();

    boolean isHardwareVideoDecodingEnabled();

    void setHardwareVideoDecodingEnabled(boolean enabled);

    String getDecoderName();

    /**
     * This flag is kept per decoder and keyed by decoder name. It is separate from the global
     * hardware decoding switch above.
     */
    boolean getHardwareCodecEnabled(String decoderName);

    void setHardwareCodecEnabled(String decoderName, boolean enabled);

    void setEnabledEmbeddedSubtitleFonts(boolean enabled);

    boolean isFullyStyledAss();

    void setFullyStyledAss(boolean enabled);

    Bitmap getAttachedPicture();

    String getLyrics();

    void setLooping(boolean looping);

    boolean isLooping();

    boolean isPlaying();

    int getTrackCount();

    /**
     * Returns a concrete ArrayList, unlike getSubtitles, which returns a List.
     */
    ArrayList<TrackInfo> getTrackInfo();

    /**
     * These take a track index. The select*Track methods below take a stream number, the same kind
     * of index the stream listeners report.
     */
    void selectTrack(int index);

    void deselectTrack(int index);

    void selectVideoTrack(int stream);

    void selectAudioTrack(int stream);

    void selectSubtitleTrack(int stream, boolean autoselect);

    double getAudioBoost();

    /**
     * Sets the audio boost of this player.
     */
    void setAudioBoost(double volume);

    double getVolume();

    /**
     * Sets the volume of this player.
     */
    void setVolume(double volume);

    double getAudioDelayTime();

    void setAudioDelayTime(double time);

    void addSubtitle(Subtitle subtitle);

    void removeSubtitle(Subtitle subtitle);

    List<Subtitle> getSubtitles();

    double getNetworkBufferTime();

    void setNetworkBufferTime(double bufferTime);

    /**
     * Because the size is an int, it is capped at 2,147,483,647 bytes, just under 2 GiB.
     */
    void setNetworkCacheSize(int cacheSizeInBytes);

    void setStreamVolume(double volume);

    void setUserAgent(String userAgent);

    void onResume();

    void onPause();

    /**
     * Sets the data source (file-path or URL) to use.
     */
    void setDataSource(String path)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

    /**
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param listener the callback that will be run
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener);

    void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener);

    void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener);

    void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener);

    void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener);

    /**
     * Register a callback to be invoked when an info/warning is available.
     *
     * @param listener the callback that will be run
     */
    void setOnInfoListener(OnInfoListener listener);

    /**
     * Register a callback to be invoked when an error occurs during
     * playback or setup.
     *
     * @param listener the callback that will be run
     */
    void setOnErrorListener(OnErrorListener listener);
}
