/*
 * Wraps the platform android.media.MediaPlayer behind the app's IMediaPlayer interface and adds
 * three things: section playback, numbering for external subtitle tracks, and tracking of the
 * display surface. setDataSource reads an optional "#t=start,end" suffix into millisecond bounds.
 * While those bounds are active, position, duration and seeks are shifted by the section start,
 * and a 100 ms timer started by start() pauses and rewinds at the section end. Platform callbacks
 * are wrapped so that listeners receive this adapter, and extra open-state and play-state info
 * codes are sent around prepare, start, pause and stop. Expected call order is setDataSource, then
 * listeners, then prepare or prepareAsync, then start; release drops the platform player for good.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.net.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as a SurfaceHolder callback so the platform player is only handed a display once the
 * surface actually exists.
 */
public class AndroidMediaPlayer implements SurfaceHolder.Callback, IMediaPlayer {
    public final String TAG = AndroidMediaPlayer.class.getName();

    /**
     * Created in the constructor and set to null by release(); most methods use it without a null
     * check, so nothing but the surface callbacks may run after release().
     */
    public android.media.MediaPlayer mMediaPlayer;
    /**
     * Subtitle tracks get one global number by concatenating each Subtitle's tracks in list order;
     * selectTrack and deselectTrack map that number back to a list entry and a local index.
     */
    public ArrayList<Subtitle> mSubtitleList;
    public IMediaPlayer.OnCompletionListener mOnCompletionListener;
    public IMediaPlayer.OnInfoListener mOnInfoListener;
    public IMediaPlayer.OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
    public SurfaceHolder mSurfaceHolder;
    /**
     * Exists only while section playback is running between start() and pause(), stop() or
     * release().
     */
    public Timer mTimer;

    /**
     * Section bounds are in milliseconds of the underlying media; an end of -1 means no section
     * has been set, and onPrepared clamps the end to the media duration.
     */
    public boolean mIsSectionPlayMode = false;
    public int mSectionStartPos = 0;
    public int mSectionEndPos = -1;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be built on a thread that has one; timer checks are posted here so player calls and listener
     * callbacks run on that thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Starts true and only start() clears it; the section timer skips its check while it is true.
     */
    public boolean mIsPause = true;
    /**
     * Only the wrapped OnPreparedListener sets this, so position, duration, media type and track
     * queries report "not ready" unless setOnPreparedListener was called before preparing;
     * setDataSource and stop clear it.
     */
    public boolean mIsPrepared = false;
    /**
     * Lets setDisplay attach the holder right away when the surface already exists; otherwise
     * surfaceCreated attaches it later.
     */
    public boolean mIsSufaceCreated = false;

    public boolean mIsFullyStyledAss;
    public boolean mIsScrubbing = false;
    /**
     * Kept even when the rate cannot be applied (before API 24 or before prepare), so
     * getPlaybackRate reports the last requested value.
     */
    public double mPlaybackRate = 1.0;

    public AndroidMediaPlayer()
    {
        init();
    }

    private void init()
    {
        mSurfaceHolder = null;
        mMediaPlayer = new android.media.MediaPlayer();
        mSubtitleList = new ArrayList<Subtitle>();
    }

    /**
     * Cancels any earlier timer first so only one checker runs, then ticks every 100 ms from time
     * zero on the Timer thread and hands each check to mHandler.
     */
    private void startSectionTimer()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posting moves the player access and listener calls off the Timer's background
                // thread onto the handler's thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        if(mIsPause) {
                            return;
                        }
                        // For "#t=10,20" the end is 20000, so once playback reaches 20000 ms the
                        // player is paused, PAUSED is reported, it is rewound to 10000 and
                        // completion is signalled.
                        if (mMediaPlayer.getCurrentPosition() >= mSectionEndPos) {
                            mMediaPlayer.pause();
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                            }

                            mMediaPlayer.seekTo(mSectionStartPos);

                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
                            }
                        }
                    }
                });
            }
        },0, 100);
    }

    private void stopSectionTimer()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Converts an ordinal among tracks of one type into an index in the platform's full track
     * array; because of short-circuiting, ordinal only counts down on matching tracks. For [video,
     * audio, audio] with type audio and ordinal 1, index 1 lowers ordinal to 0 and index 2 is
     * returned. It returns -1 when there are too few matching tracks.
     */
    private int platformTrackIndex(int trackType, int ordinal)
    {
        android.media.MediaPlayer.TrackInfo[] tracks = mMediaPlayer.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == trackType && ordinal-- == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addSubtitle(Subtitle subtitle) {
        // Only the first Subtitle added gets its track 0 selected automatically; later ones start
        // with whatever selection they already have.
        if(getSubtitles().size() == 0)
        {
            subtitle.selectTrack(0);
        }
        mSubtitleList.add(subtitle);
    }

    /**
     * Maps a global subtitle number to its Subtitle. With lists of 2 and 3 tracks, tracknum 3
     * misses the first (3 < 2 is false, offset becomes 2), then hits the second as local index 1;
     * a number past the total does nothing.
     */
    @Override
    public void deselectTrack(int tracknum) {
        int prevOffset = 0;
        for(Subtitle subtitle : mSubtitleList)
        {
            if(tracknum < prevOffset + subtitle.getTrackCount())
            {
                subtitle.deselectTrack(tracknum - prevOffset);
                break;
            }

            prevOffset += subtitle.getTrackCount();
        }
    }

    @Override
    public Bitmap getAttachedPicture() {
        return null;
    }

    @Override
    public double getAudioBoost() {
        return 1.0;
    }

    @Override
    public double getAudioDelayTime() {
        return 0;
    }

    @Override
    public int getCurrentAudioStreamIndex() {
        return 0;
    }

    /**
     * Returns -1 before preparation; in section mode the result is relative to the section start,
     * e.g. platform 12500 with start 10000 gives 2500.
     */
    @Override
    public double getCurrentPosition() {
        if(!mIsPrepared)
        {
            return -1;
        }

        if(mIsSectionPlayMode) {
            return mMediaPlayer.getCurrentPosition() - mSectionStartPos;
        }
        else
        {
            return mMediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getCurrentVideoStreamIndex() {
        return 0;
    }

    @Override
    public String getDecoderName() {
        // Reports the device model string rather than a codec name.
        return android.os.Build.MODEL;
    }

    /**
     * In section mode the length is end minus start, e.g. 20000 - 10000 = 10000 ms, using the end
     * already clamped in onPrepared.
     */
    @Override
    public double getDuration() {
        if(!mIsPrepared)
        {
            return -1;
        }

        if(mIsSectionPlayMode) {
            return (double) mSectionEndPos - (double) mSectionStartPos;
        }
        else
        {
            return mMediaPlayer.getDuration();
        }
    }

    @Override
    public Subtitle getEmbeddedSubtitle() {
        return null;
    }

    @Override
    public String getFileHash() {
        return null;
    }

    @Override
    public int getFrameHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getFrameWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean getHardwareCodecEnabled(String codecName) {
        return false;
    }

    @Override
    public String getLyrics() {
        return null;
    }

    /**
     * Stays unknown unless the player is prepared, reports a positive duration and runs on API 16
     * or later, since track info needs those.
     */
    @Override
    public int getMediaType() {
        if(mMediaPlayer == null)
        {
            return MEDIA_TYPE_UNKNOWN;
        }

        if(!mIsPrepared || mMediaPlayer.getDuration() <= 0)
        {
            return MEDIA_TYPE_UNKNOWN;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            return MEDIA_TYPE_UNKNOWN;
        }

        // 0: unknown, 1: video, 2: audio only
        int ret = MEDIA_TYPE_UNKNOWN;
        try {
            android.media.MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();
            if (trackInfo == null) {
                return ret;
            }
            // On devices whose model string starts with this prefix the media type is always
            // reported as unknown.
            if (android.os.Build.MODEL.startsWith("SHV-E210")) {
                return ret;
            }

            // A video track ends the search at once; an audio track sets audio but the loop keeps
            // looking, so any video track wins regardless of order.
            for (int i = 0; i < trackInfo.length; i++) {
                android.media.MediaPlayer.TrackInfo info = trackInfo[i];
                if (info.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    ret = MEDIA_TYPE_VIDEO;
                    break;
                }
                else if (info.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    ret = MEDIA_TYPE_AUDIO;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public double getNetworkBufferTime() {
        return 0;
    }

    @Override
    public double getPlayTime() {
        return 0;
    }

    @Override
    public double getPlaybackRate() {
        return mPlaybackRate;
    }

    @Override
    public double getRealPlayTime() {
        return 0;
    }

    @Override
    public int getSelectedAudioStreamIndex() {
        return -1;
    }

    @Override
    public int getSelectedVideoStreamIndex() {
        return -1;
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public List<Subtitle> getSubtitles() {
        // Wraps the live list rather than copying it, so additions or removals made through the
        // returned list change mSubtitleList.
        return Collections.synchronizedList(mSubtitleList);
    }

    /**
     * Counts only platform tracks of every type, not external subtitle tracks, and is 0 below API
     * 16 or when the platform returns no array.
     */
    @Override
    public int getTrackCount() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            return 0;
        }

        if(mMediaPlayer.getTrackInfo() != null)
        {
            return mMediaPlayer.getTrackInfo().length;
        }

        return 0;
    }

    /**
     * Builds the combined track list: platform video and audio tracks first, but only when
     * prepared with a positive duration on API 21 or later, then every external subtitle track,
     * which is added even before preparation.
     */
    @Override
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
        if(mMediaPlayer != null && mIsPrepared && mMediaPlayer.getDuration() > 0 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.media.MediaPlayer.TrackInfo[] trackInfo = mMediaPlayer.getTrackInfo();

            if(trackInfo != null) {
                int trackord = 0;
                for (android.media.MediaPlayer.TrackInfo info : trackInfo) {
                    // Stays null for platform track types other than video and audio, which are
                    // then left out of the list.
                    TrackInfo trackInfo1 = null;
                    if(info.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                    {
                        MediaFormat mediaFormat = info.getFormat();
                        String codecName = "";

                        HashMap<String, String> infoMap = new HashMap<>();

                        // Without a MediaFormat the mime is cut from the track's text form: after
                        // "mime=" up to the next comma, e.g. "mime=video/avc, ..." gives
                        // "video/avc" and then "avc"; without either marker the codec name stays
                        // empty.
                        if(mediaFormat == null)
                        {
                            // Fall back to the mime type in the track description
                            String strInfo = info.toString();
                            int index = strInfo.indexOf("mime=");
                            if (index != -1) {
                                strInfo = strInfo.substring(index + 5);
                                index = strInfo.indexOf(",");
                                if (index != -1) {
                                    codecName = strInfo.substring(0, index);
                                    codecName = codecName.replace("video/", "");
                                }
                            }
                        }
                        else
                        {
                            if (mediaFormat.getString(MediaFormat.KEY_MIME) != null) {
                                codecName = mediaFormat.getString(MediaFormat.KEY_MIME);
                                codecName = codecName.replace("video/", "");
                            }
                        }

                        // The selected flag compares trackord, the platform array index, with the
                        // platform's selected index for the video type.
                        trackInfo1 = new TrackInfo(
                                TrackInfo.MEDIA_TRACK_TYPE_VIDEO,
                                infoMap,
                                codecName,
                                0,
                                info.getLanguage(),
                                trackord == mMediaPlayer.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                        );
                    }
                    else if(info.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                    {
                        // Same mime extraction as the video branch, stripping the "audio/" prefix
                        // instead.
                        MediaFormat mediaFormat = info.getFormat();
                        String codecName = "";

                        HashMap<String, String> infoMap = new HashMap<>();

                        if(mediaFormat == null)
                        {
                            String strInfo = info.toString();
                            int index = strInfo.indexOf("mime=");
                            if (index != -1) {
                                strInfo = strInfo.substring(index + 5);
                                index = strInfo.indexOf(",");
                                if (index != -1) {
                                    codecName = strInfo.substring(0, index);
                                    codecName = codecName.replace("audio/", "");
                                }
                            }
                        }
                        else
                        {
                            if (mediaFormat.getString(MediaFormat.KEY_MIME) != null) {
                                codecName = mediaFormat.getString(MediaFormat.KEY_MIME);
                                codecName = codecName.replace("audio/", "");
                            }
                        }

                        trackInfo1 = new TrackInfo(
                                TrackInfo.MEDIA_TRACK_TYPE_AUDIO,
                                infoMap,
                                codecName,
                                0,
                                info.getLanguage(),
                                trackord == mMediaPlayer.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                        );
                    }

                    if(trackInfo1 != null)
                    {
                        trackList.add(trackInfo1);
                    }
                    // Counts every platform track, including skipped types, so trackord stays
                    // equal to the platform index that getSelectedTrack returns.
                    trackord++;
                }
            }
        }

        // Each subtitle track is a JSON string; a missing name, language, dataType or enabled key
        // throws JSONException, and that track is logged and left out of the result.
        for(Subtitle subtitle : mSubtitleList)
        {
            for(int i = 0; i < subtitle.getTrackCount(); i++)
            {
                String trackInfo = subtitle.getTrack(i);

                try {
                    JSONObject jsonObject = new JSONObject(trackInfo);
                    String name = jsonObject.getString("name");
                    String language = jsonObject.getString("language");
                    String dataType = jsonObject.getString("dataType");

                    boolean selected = jsonObject.getBoolean("enabled");

                    HashMap<String, String> infoMap = new HashMap<>();
                    // Only the data type is carried in the info map; name becomes the codec-name
                    // field and enabled becomes the selected flag.
                    infoMap.put("dataType", dataType);

                    TrackInfo trackInfo1 = new TrackInfo(
                            TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE,
                            infoMap,
                            name,
                            0,
                            language,
                            selected
                    );
                    trackList.add(trackInfo1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return trackList;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public double getVolume() {
        return 1.0;
    }

    @Override
    public boolean isFullyStyledAss() {
        return mIsFullyStyledAss;
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        return false;
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        // Avoids querying the platform player before it has reported prepared.
        if(!mIsPrepared)
        {
            return false;
        }

        return mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isSPDIFOutput() {
        return false;
    }

    @Override
    public boolean isScrubbing() {
        return mIsScrubbing;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Stops the section timer so no end-of-section rewind fires while paused, then reports PAUSED.
     */
    @Override
    public void pause() {
        mMediaPlayer.pause();
        mIsPause = true;

        if(mIsSectionPlayMode)
        {
            stopSectionTimer();
        }

        if(mOnInfoListener != null)
        {
            mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
        }
    }

    /**
     * OPENING is reported only after the blocking prepare returns; if prepare throws, no event is
     * sent.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        mMediaPlayer.prepare();

        if(mOnInfoListener != null)
        {
            mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
        }
    }

    /**
     * OPENING follows the start of asynchronous preparation; OPENED arrives later from the wrapped
     * onPrepared callback.
     */
    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();

        if(mOnInfoListener != null)
        {
            mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
        }
    }

    @Override
    public void release() {
        // Setting the pause flag first makes any section check already queued on the handler
        // return before touching the player that is about to become null.
        mIsPause = true;
        stopSectionTimer();
        // Each attached Subtitle is released here, and the list itself keeps its entries.
        for(Subtitle subtitle : mSubtitleList)
        {
            subtitle.release();
        }

        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    /**
     * Removing an entry shifts the global numbers of all subtitle tracks after it; the Subtitle is
     * not released here.
     */
    @Override
    public void removeSubtitle(Subtitle subtitle) {
        mSubtitleList.remove(subtitle);
    }

    @Override
    public void reset() {
        // Only the platform player is reset; the prepared flag and section bounds keep their
        // values until the next setDataSource or stop.
        mMediaPlayer.reset();
    }

    @Override
    public void scrubToTime(double msec) {
        // Plain seek; the scrubbing flag is not changed here.
        seekTo(msec);
    }

    /**
     * In section mode the target is offset by the start and capped at the end: with start 10000
     * and end 20000, 3000 seeks to 13000 and 15000 is capped at 20000. Fractional milliseconds are
     * truncated by the int cast.
     */
    @Override
    public void seekTo(double msec) {
        if(mIsSectionPlayMode) {
            double seekTo = (double)mSectionStartPos + msec;
            if(seekTo > mSectionEndPos)
            {
                mMediaPlayer.seekTo(mSectionEndPos);
            }
            else
            {
                mMediaPlayer.seekTo((int) seekTo);
            }
        }
        else
        {
            mMediaPlayer.seekTo((int) msec);
        }
    }

    /**
     * Uses the same section mapping and cap as seekTo(double); on API 26 and later
     * SEEK_CLOSEST_SYNC lands on the sync frame nearest the target instead of the platform default
     * mode.
     */
    @Override
    public void seekTo(double seekPos, double minPos, double maxPos) {
        if(mIsSectionPlayMode) {
            double seekTo = (double)mSectionStartPos + seekPos;
            if(seekTo > mSectionEndPos)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(mSectionEndPos, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
                }
                else
                {
                    mMediaPlayer.seekTo(mSectionEndPos);
                }
            }
            else
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo((int)seekTo, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
                }
                else {
                    mMediaPlayer.seekTo((int) seekTo);
                }
            }
        }
        else
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mMediaPlayer.seekTo((int) seekPos, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
            }
            else {
                mMediaPlayer.seekTo((int) seekPos);
            }
        }
    }

    /**
     * streamIndex counts only audio entries of getTrackInfo, and platformTrackIndex turns that
     * ordinal into the platform index; with no platform tracks listed (not prepared, or below API
     * 21) nothing is selected.
     */
    @Override
    public void selectAudioTrack(int streamIndex) {
        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null)
        {
            int trackOrd = 0;
            int trackNum = 0;
            for(TrackInfo info : trackInfo)
            {
                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                {
                    if(trackOrd == streamIndex)
                    {
                        mMediaPlayer.selectTrack(platformTrackIndex(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, trackOrd));
                        break;
                    }

                    trackOrd++;
                }

                trackNum++;
            }
        }
    }

    /**
     * streamIndex counts only subtitle entries of getTrackInfo and is then used directly as the
     * global subtitle number for selectTrack or deselectTrack; the listener hears about it only
     * when a matching entry exists.
     */
    @Override
    public void selectSubtitleTrack(int streamIndex, boolean enable) {
        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null)
        {
            int trackOrd = 0;
            int trackNum = 0;
            for(TrackInfo info : trackInfo)
            {
                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                {
                    if(trackOrd == streamIndex)
                    {
                        if(enable) {
                            selectTrack(trackOrd);
                        }
                        else
                        {
                            deselectTrack(trackOrd);
                        }
                        if(mOnSubtitleTrackSelectedListener != null)
                        {
                            mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(streamIndex, false);
                        }
                        break;
                    }

                    trackOrd++;
                }

                trackNum++;
            }
        }
    }

    /**
     * Uses the same global-to-local mapping as deselectTrack and affects only external subtitle
     * tracks, never platform tracks.
     */
    @Override
    public void selectTrack(int tracknum) {
        int prevOffset = 0;
        for(Subtitle subtitle : mSubtitleList)
        {
            if(tracknum < prevOffset + subtitle.getTrackCount())
            {
                subtitle.selectTrack(tracknum - prevOffset);
                break;
            }

            prevOffset += subtitle.getTrackCount();
        }
    }

    /**
     * Finds the streamIndex-th video entry in getTrackInfo and passes that entry's position in the
     * combined list to selectTrack.
     */
    @Override
    public void selectVideoTrack(int streamIndex) {
        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null)
        {
            int trackOrd = 0;
            int trackNum = 0;
            for(TrackInfo info : trackInfo)
            {
                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO)
                {
                    if(trackOrd == streamIndex)
                    {
                        selectTrack(trackNum);
                        break;
                    }

                    trackOrd++;
                }

                trackNum++;
            }
        }
    }

    @Override
    public void setAudioBoost(double boost) {

    }

    @Override
    public void setAudioDelayTime(double sec) {
    }

    @Override
    public void setDataSource(String location) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Clearing the flag here makes queries report "not ready" until the new source fires
        // onPrepared.
        mIsPrepared = false;
        if(location.indexOf("file://") == 0)
        {
            location = location.replace("file://", "");
        }

        // Section playback: "#t=start,end" in seconds
        int startPoInt = location.lastIndexOf("#t=");
        // "movie.mp4#t=10,20" gives start 10000, end 20000 and location "movie.mp4"; values must
        // be whole seconds, since Integer.valueOf throws NumberFormatException on "10.5". If the
        // suffix does not split into exactly two parts, it is still removed and the section fields
        // are left unchanged.
        if(startPoInt != -1)
        {
            String sectionInfo = location.substring(startPoInt+3);
            String[] sectionArray = sectionInfo.split(",");

            if(sectionArray.length == 2)
            {
                mSectionStartPos = Integer.valueOf(sectionArray[0]) * 1000;
                mSectionEndPos = Integer.valueOf(sectionArray[1]) * 1000;
                mIsSectionPlayMode = true;
            }

            location = location.substring(0, startPoInt);
        }
        else
        {
            mIsSectionPlayMode = false;
        }

        if(location.startsWith("/"))
        {
            if(location.indexOf("_NDRM_KEY_") != -1)
            {
                int drmkeyPos = location.indexOf("_NDRM_UKEY_");
            }
        }

        // If the platform rejects the location with IOException, it is retried through the local
        // HttpServer proxy URL; a failure on that second attempt propagates to the caller.
        try{
            mMediaPlayer.setDataSource(location);
        } catch (IOException e) {
            String proxyUrl = HttpServer.sharedServer().getProxyUrl(location);
            mMediaPlayer.setDataSource(proxyUrl);
        }
    }

    /**
     * Moves the callback registration from the old holder to the new one, so only the current
     * holder drives display attachment.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        if(mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }

        if(sh != null) {
            sh.addCallback(this);

            String strInfo = "setDisplay " + sh.isCreating();
        }

        // The platform requires the audio stream type to be set before prepare, so setDisplay must
        // come before prepare or prepareAsync.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mSurfaceHolder = sh;
        // When the surface does not exist yet, surfaceCreated performs the attachment instead.
        if(mIsSufaceCreated) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {

    }

    @Override
    public void setFullyStyledAss(boolean fullyStyledAss) {
        mIsFullyStyledAss = fullyStyledAss;
    }

    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enable) {

    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enable) {

    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setNetworkBufferTime(double sec) {

    }

    @Override
    public void setNetworkCacheSize(int size) {

    }

    @Override
    public void setOnAudioStreamChangedListener(IMediaPlayer.OnAudioStreamChangedListener listener) {

    }

    /**
     * A platform wrapper is installed even for a null listener; a natural end reports PAUSED
     * before completion, matching the section-end path.
     */
    @Override
    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;

        mMediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if(mOnInfoListener != null)
                {
                    mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                }
                if(mOnCompletionListener != null)
                {
                    mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
                }
            }
        });
    }

    /**
     * Returning false when no listener is set lets the platform go on to call its
     * OnCompletionListener after the error.
     */
    @Override
    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        mMediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                if(listener == null)
                {
                    return false;
                }
                return listener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnFontCacheUpdateListener(IMediaPlayer.OnFontCacheUpdateListener listener) {

    }

    /**
     * The stored listener also receives this adapter's own open-state and play-state codes;
     * platform info codes are forwarded unchanged.
     */
    @Override
    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        mMediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                String strInfo = String.format("onInfo : %d %d", what, extra);

                if(listener == null)
                {
                    return false;
                }
                return listener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * This wrapper is the only place mIsPrepared becomes true; it clamps the section end to the
     * real duration (end 20000 with duration 15000 becomes 15000), issues the seek to the section
     * start, reports OPENED, and only then calls the caller's listener.
     */
    @Override
    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        mMediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mIsPrepared = true;

                if(mIsSectionPlayMode) {
                    if (mSectionEndPos > mMediaPlayer.getDuration()) {
                        mSectionEndPos = mMediaPlayer.getDuration();
                    }

                    mMediaPlayer.seekTo(mSectionStartPos);
                }

                if(mOnInfoListener != null)
                {
                    mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
                }

                if(listener != null)
                {
                    listener.onPrepared(AndroidMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
        mOnSubtitleTrackSelectedListener = listener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(IMediaPlayer.OnVideoDecoderChangedListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(final IMediaPlayer.OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                if(listener != null)
                {
                    listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
                }
            }
        });
    }

    @Override
    public void setOnVideoStreamChangedListener(IMediaPlayer.OnVideoStreamChangedListener listener) {

    }

    /**
     * The rate is applied only on API 24 and later after preparation; otherwise it is just stored.
     */
    @Override
    public void setPlaybackRate(double rate) {
        mPlaybackRate = rate;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mIsPrepared) {
            PlaybackParams params = null;
            if (mMediaPlayer.isPlaying()) {
                params = mMediaPlayer.getPlaybackParams().setSpeed((float) rate);
                mMediaPlayer.setPlaybackParams(params);
            } else {
                params = mMediaPlayer.getPlaybackParams().setSpeed((float) rate);
                mMediaPlayer.setPlaybackParams(params);

                // Setting playback params starts playback, so restore the paused state
                mMediaPlayer.pause();
            }

            // The update event is posted, so the listener hears it after this call has returned,
            // on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE, 0);
                    }
                }
            });
        }
    }

    @Override
    public void setSPDIFOutput(boolean enabled) {

    }

    @Override
    public void setStreamVolume(double volume) {

    }

    @Override
    public void setSurface(Surface surface) {
        // Bypasses the SurfaceHolder tracking, so the surface callbacks and mIsSufaceCreated are
        // not affected.
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setSurfaceChanged(Surface sh, int width, int height) {
        String strInfo = "setSurfaceChanged : " + width + ' ' + height;

    }

    @Override
    public void setUserAgent(String agent) {

    }

    @Override
    public void setVolume(double value) {

    }

    @Override
    public void start() {
        mMediaPlayer.start();

        // The timer starts after the platform start; its first check is posted at once and runs
        // once the handler gets control, by which time mIsPause is already false.
        if(mIsSectionPlayMode)
        {
            startSectionTimer();
        }

        mIsPause = false;

        if(mOnInfoListener != null)
        {
            mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
        }
    }

    @Override
    public void startScrubbing() {

    }

    /**
     * Detaches the surface callback, leaves section mode and resets the end to -1; STOPPED and
     * CLOSED are reported and the platform stop is called only if the player was prepared.
     */
    @Override
    public void stop() {
        if(mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        mIsPause = true;

        if(mIsSectionPlayMode)
        {
            stopSectionTimer();
        }

        mIsSectionPlayMode = false;
        if(mIsPrepared) {
            if(mOnInfoListener != null)
            {
                mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
                mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED, 0);
            }
            mMediaPlayer.stop();
        }
        mIsPrepared = false;

        mSectionEndPos = -1;

        // Passing null replaces every platform wrapper and clears the stored info and completion
        // listeners, so listeners must be set again before the next prepare.
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnPreparedListener(null);
        setOnVideoDecoderChangedListener(null);
        setOnVideoSizeChangedListener(null);
    }

    @Override
    public void stopScrubbing() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
        if(mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches before setting the flag, and later setDisplay calls use the flag to attach at
        // once.
        mSurfaceHolder = holder;
        if(mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mIsSufaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        mIsSufaceCreated = false;
    }
}
