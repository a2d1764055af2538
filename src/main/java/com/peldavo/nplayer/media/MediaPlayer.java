/*
 * Wraps one of four IMediaPlayer back ends, chosen by decoder type, behind one player object, and
 * adds subtitle loading, text-to-speech, A-B repeat, drill replay and URL authorization on top.
 * Adapters registered in init receive every back-end callback, update openState, start or stop the
 * 66 ms subtitle timer, and forward to the public listener fields with this wrapper as the source.
 * External subtitles wait in subtitleInfos and download one at a time into the cache directory
 * once the media opens; they are then attached to the back end together with the embedded and
 * lyrics subtitles. Timer, download and authorization threads hand their work to the Handler
 * created in init, and stop() and release() null that handler under the instance lock, after which
 * posted work is skipped. Callers set a data source, call prepare or prepareAsync (which first
 * authorizes auth URLs), then start, and end with stop or release.
 */
package com.peldavo.nplayer.media;

import remote.render.device.player.BookMark;
import app.player.upnp.UPnPPlayer;
import app.upnp.DeviceInfo;
import app.util.LanguageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.URLAuth;
import com.peldavo.nplayer.net.URLConnection;
import com.peldavo.nplayer.net.URLResponse;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayer {
    /**
     * Back-end selector read by init; UPNP and CHROMECAST also skip the subtitle download that
     * other types start when the media opens, and prepareAsync posts the download-complete notice
     * for them instead.
     */
    public static class DecoderType {
        public static final int ANDROID = 0;
        public static final int NPLAYER = 1;
        public static final int UPNP = 2;
        public static final int CHROMECAST = 3;
    }

    public final static int MEDIA_TYPE_UNKNOWN = 0;
    public final static int MEDIA_TYPE_VIDEO = 1;
    public final static int MEDIA_TYPE_AUDIO = 2;

    public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";
    public static final String MEDIA_MIMETYPE_TEXT_SSA = "application/x-ssa";
    public static final String MEDIA_MIMETYPE_TEXT_IDXSUB = "application/x-idxsub";
    public static final String MEDIA_MIMETYPE_TEXT_SUB = "application/x-sub";
    public static final String MEDIA_MIMETYPE_TEXT_SAMI = "application/smil";
    public static final String MEDIA_MIMETYPE_TEXT_LRC = "application/x-lrc";

    /**
     * Subtitle info codes: DOWNLOAD_COMPLETE goes to infoListener after each downloaded file is
     * attached, DELAYTIME_CHANGED after setSubtitleDelay, and REQUEST_DOWNLOAD arriving from the
     * back end makes the onInfo adapter start the download queue.
     */
    public static final int MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE = 0x20000000;
    public static final int MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED = 0x20000001;
    public static final int MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD = 0x20000002;

    /**
     * NotificationCenter names; the plain download-complete name is posted with a null object once
     * the queue is empty, the file name once per downloaded file with its SubtitleInfo, whether or
     * not it parsed.
     */
    public static final String ON_SUBTITLE_DOWNLOAD_COMPLETE = "onSubtitleDownloadComplete";
    public static final String ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE ="onSubtitleFileDownloadComplete";
    public static final String ON_ASS_FONT_CACHE_UPDATE = "onASSFontCacheUpdate";

    public static final int MEDIA_INFO_ASS_FONT_CACHE_UPDATE = 0x20000020;
    public static final int MEDIA_INFO_SPDIFOUTPUT_CHANGED = 0x20000010;

    /**
     * Open-state codes that the back end sends through onInfo; openState holds one of them, set to
     * OPENED or CLOSED by the adapter and by stop().
     */
    public static final int MEDIA_INFO_OPENSTATE_OPENING = 0x10000001;
    public static final int MEDIA_INFO_OPENSTATE_OPENED = 0x10000002;
    public static final int MEDIA_INFO_OPENSTATE_CLOSED = 0x10000003;
    public static final int MEDIA_INFO_OPENSTATE_AUTHORIZING = 0x10000004;
    public static final int MEDIA_INFO_OPENSTATE_AUTHORIZED = 0x10000005;

    public static final int MEDIA_INFO_PLAYSTATE_PLAYING = 0x10000011;
    public static final int MEDIA_INFO_PLAYSTATE_PAUSED = 0x10000012;
    public static final int MEDIA_INFO_PLAYSTATE_STOPPED = 0x10000013;

    public static final int MEDIA_INFO_PLAYBACK_RATE_UPDATE = 0x10000020;
    public static final int MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE = 0x10000021;
    public static final int MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE = 0x10000022;

    public static final int MEDIA_INFO_PLAYBACK_VOLUME_CHANGED = 0x10000100;

    /**
     * Same values as the platform media player's buffering start and end info codes.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Modes for setABRepeatMode: OPEN starts a section list and the check timer, ADD appends a
     * section, CLOSE clears everything.
     */
    public static final int REPEAT_MODE_OPEN = 1;
    public static final int REPEAT_MODE_CLOSE = 2;
    public static final int REPEAT_MODE_ADD = 3;

    /**
     * Notification names posted by setABRepeatMode and by the two position setters.
     */
    public static final String ON_AB_REPEAT_START_POSITION_CHENAGED = "onABRepeatStartPositionChanged";
    public static final String ON_AB_REPEAT_END_POSITION_CHENAGED = "onABRepeatEndPositionChanged";
    public static final String ON_AB_REPEAT_MODE_CHENAGED = "onABRepeatModeChanged";

    public static final int AUDIO_OUTPUT_CHANNLES_STEREO = 0;
    public static final int AUDIO_OUTPUT_CHANNLES_ORIGINAL = 1;

    public static final String AUDIO_RENDERER_OPENSLES = "OpenSLES";
    public static final String AUDIO_RENDERER_AUDIO_TRACK = "AudioTrack";

    /**
     * Codec names passed with per-codec config flags to setHardwareCodecEnabled in init, and
     * accepted by the public codec getter and setter.
     */
    public static final String MEDIA_CODEC_HEVC = "hevc";
    public static final String MEDIA_CODEC_H264 = "h.264";
    public static final String MEDIA_CODEC_H264HI10P = "h.264(hi10p)";
    public static final String MEDIA_CODEC_H263 = "h.263";
    public static final String MEDIA_CODEC_MPEG4 = "mpeg4";
    public static final String MEDIA_CODEC_MPEG2 = "mpeg2";
    public static final String MEDIA_CODEC_MPEG1 = "mpeg1";
    public static final String MEDIA_CODEC_MSMPEG4V3 = "mp43";
    public static final String MEDIA_CODEC_MSMPEG4V2 = "mp42";
    public static final String MEDIA_CODEC_MSMPEG4V1 = "mpg4";
    public static final String MEDIA_CODEC_VP9 = "vp9";
    public static final String MEDIA_CODEC_VP8 = "vp8";
    public static final String MEDIA_CODEC_VC1 = "vc1";
    public static final String MEDIA_CODEC_WMV = "wmv";
    public static final String MEDIA_CODEC_WMV3 = "wmv";
    public static final String MEDIA_CODEC_WMV2 = "wmv2";
    public static final String MEDIA_CODEC_WMV1 = "wmv1";
    public static final String MEDIA_CODEC_MJPEG = "mjpeg";
    public static final String MEDIA_CODEC_FLV1 = "flv1";

    public final static int ASPECT_FIT = 1;
    public final static int ASPECT_FILL = 2;
    public final static int MODE_FILL = 3;
    public final static int NONE = 0;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FILL = 3;

    /**
     * Public callbacks mirroring the IMediaPlayer ones; the adapters in init call them with this
     * wrapper rather than the back end as the source.
     */
    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
    /**
     * The boolean is returned to the back end as is; with no listener set the adapter returns
     * false.
     */
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }
    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnVideoDecoderChangedListener {
        void onVideoDecoderChanged(MediaPlayer mp, boolean hardwareCodec);
    }

    public interface OnAudioStreamChangedListener {
        void onAudioStreamChanged(MediaPlayer mp, int streamIndex);
    }
    public interface OnVideoStreamChangedListener {
        void onVideoStreamChanged(MediaPlayer mp, int streamIndex);
    }

    public interface OnSubtitleTrackSelectedListener {
        void onTrackSelected(MediaPlayer mp, int streamIndex, boolean selected);
    }

    /**
     * onSetABRepeatStart and onSetABRepeatEnd fire from the position setters; onABRepeatEnd and
     * onABRepeatStart fire from the check timer just before and after it jumps to the next
     * section.
     */
    public interface OnABRepeatListener {
        void onABRepeatStart(MediaPlayer mp);
        void onABRepeatEnd(MediaPlayer mp);
        void onSetABRepeatStart(MediaPlayer mp);
        void onSetABRepeatEnd(MediaPlayer mp);
    }

    public interface OnSubtitleDownloadListener {
        void onSubtitleDownloadComplete();
    }

    public interface OnTimedTextListener {
        void onTimedText(MediaPlayer mp, String text);
    }

    public interface OnTimedBitmapListener {
        void onTimedBitmap(MediaPlayer mp, Bitmap bitmap);
    }

    public final String tag = MediaPlayer.class.getName();

    /**
     * One A-B section in the same millisecond units as getCurrentPosition; setABRepeatMode fills
     * endPosition from getDuration().
     */
    public class ABRepeatInfo {
        public double startPosition;
        public double endPosition;
    }

    /**
     * While scrubbing is true, scrubTime holds the last requested time; with scrubAccurate false
     * nothing seeks until stopScrubbing.
     */
    public boolean scrubbing = false;
    public double scrubTime;
    public boolean scrubAccurate = true;
    public boolean mExternalSubtitleEnabled = true;
    /**
     * When false, the embedded subtitle found on open is not attached when the download queue
     * drains.
     */
    public boolean mEmbeddedSubtitleEnabled = true;
    public int decoderType;
    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnErrorListener errorListener;
    public OnVideoSizeChangedListener videoSizeListener;
    public OnVideoDecoderChangedListener decoderListener;
    public OnInfoListener infoListener;
    public OnAudioStreamChangedListener audioStreamListener;
    public OnVideoStreamChangedListener videoStreamListener;
    public OnSubtitleTrackSelectedListener subtitleTrackListener;
    public OnTimedTextListener timedTextListener;
    public OnTimedBitmapListener timedBitmapListener;
    public OnSubtitleDownloadListener subtitleDownloadListener;
    public Context context;
    public Timer timer, abRepeatTimer;
    public IMediaPlayer player;
    /**
     * Queue of external subtitles waiting to download; index 0 is taken next, and stop() clears
     * it.
     */
    public ArrayList<SubtitleInfo> subtitleInfos;
    /**
     * Non-null while a subtitle download runs; downloadNextSubtitle returns early then, so only
     * one download is active at a time.
     */
    public URLConnection downloadConnection;

    public boolean abRepeatEnabled = false;
    public OnABRepeatListener abRepeatListener;
    /**
     * All sections in play order; curABRepeat is the one currently enforced by adjustSeekTime and
     * the check timer.
     */
    public ArrayList<ABRepeatInfo> abRepeatList;
    public ABRepeatInfo curABRepeat;
    public Handler abRepeatHandler;
    public DeviceInfo deviceSpec = null;
    public MediaPlayerItem playerItem;

    /**
     * lyricsSubtitle is parsed from the back end's lyrics on open; embeddedSubtitle is taken from
     * the back end on open; both are attached only once the download queue is empty.
     */
    public Subtitle lyricsSubtitle;
    public Subtitle embeddedSubtitle;

    public FontCacheUpdateTask fontCacheTask = null;

    /**
     * Target of a subtitle-to-subtitle jump; onRenderSubtitle skips syncing until playback reaches
     * it, then clears it to 0.
     */
    public double pendingSeekTime = 0.0;


    /**
     * maxDrillCount is how many times one subtitle line is played in drill mode; drillCount counts
     * down the remaining replays and is -1 until drill mode is first set.
     */
    public boolean drillMode = false;
    public int maxDrillCount = 3;
    public int drillCount = -1;
    public class SubtitleTimingInfo {
        public long time;
        public long duration;
        public SubtitleTimingInfo(long time, long duration) {
            this.time = time;
            this.duration = duration;
        }
    }
    /**
     * The line being drilled, in milliseconds; time -1 with duration 0 means no line is captured
     * yet, and processDrillMode captures one only while duration is 0 or less.
     */
    public SubtitleTimingInfo drillTiming = new SubtitleTimingInfo(-1, 0);
    public boolean subtitleVisible = true;

    public boolean ttsEnabled = false;
    public TextToSpeech tts;
    public String ttsLanguage;
    public String ttsCountry;
    /**
     * Speech rate in percent, divided by 100 for TextToSpeech (150 gives 1.5f); 0 keeps the engine
     * default.
     */
    public int ttsRate;

    /**
     * Set only by a successful authorize; isAuthURL and keepAlive test it, and closeAuth clears
     * it.
     */
    public URLAuth urlAuth;
    public Thread authThread;

    /**
     * Created on the constructing thread in init and nowhere else; once stop() or release() nulls
     * it, posted callbacks such as subtitle text, download progress and auth notices no longer run
     * for this instance.
     */
    public Handler handler;

    public String dataSource;

    /**
     * Starts as CLOSED; while CLOSED addTimedTextSource only queues a subtitle instead of starting
     * a download.
     */
    public int openState;

    public MediaPlayerConfig config;

    /**
     * Static settings are sent straight to NewinMediaPlayer natives and need no instance or back
     * end.
     */
    public static void setDefaultEncoding(String encoding) {
        NewinMediaPlayer.setDefaultEncodingNative(encoding);
    }


    public static void setAssFontDir(String fontDir) {
        NewinMediaPlayer.setAssFontDirNative(fontDir);
    }

    public static boolean installDTSDecoderLicense(byte[] license) {
        return NewinMediaPlayer.installDTSDecoderLicense(license);
    }

    public static void setDefaultAudioRenderer(String audioRenderer) {
        NewinMediaPlayer.setDefaultAudioRendererNative(audioRenderer);
    }

    public static boolean isHardwareCodecAvailableNative(String codec) {
        return NewinMediaPlayer.isHardwareCodecAvailableNative(codec);
    }

    /**
     * Inner checked exception thrown by keepAlive; errorCode is the negative code returned by
     * URLAuth.keepalive.
     */
    public class NewinAuthException extends Exception {
        public int errorCode;

        private NewinAuthException(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getError()      { return errorCode; }

        @Override
        public String getMessage() {
            // Returns one of two fixed user-facing texts: a separate message for code -10003, a
            // generic one for any other code.
            if(errorCode != -10003) {
                return "인증 요청을 실패 하였습니다. 관리자에게 문의 하거나 다시 시도하여 주십시오.";
            }
            return "사용자 아이디가 다른 장치에서 사용 중 입니다.";
        }
    };

    public static void setDTSHeadphoneXEnabled(boolean enabled) {
        NewinMediaPlayer.setDTSHeadphoneXEnabledNative(enabled);
    }

    public static void setAudioOutputStereoDownmix(boolean enableDownmix) {
        NewinMediaPlayer.setAudioOutputStereoDownmixNative(enableDownmix);
    }

    public static void setCDNAuthParam(String param) {
        NewinMediaPlayer.setCDNAuthParamNative(param);
    }


    /**
     * A device type of 1 selects UPNP and 2 selects CHROMECAST; any other type leaves decoderType
     * at 0, which is ANDROID. config stays null, and init reads it only for NPLAYER.
     */
    public MediaPlayer(Context context, DeviceInfo spec) throws Exception {
        if(spec.getDeviceType() == 1) {
            decoderType = DecoderType.UPNP;
        }
        else if(spec.getDeviceType() == 2) {
            decoderType = DecoderType.CHROMECAST;
        }
        deviceSpec=spec;

        init(context);
    }

    /**
     * Builds a default MediaPlayerConfig from the context so the NPLAYER branch of init can read
     * its codec flags.
     */
    public MediaPlayer(Context context, int decoderType) throws Exception {
        this.decoderType = decoderType;
        config   = new MediaPlayerConfig(context);

        init(context);
    }

    public MediaPlayer(Context context, int decoderType, MediaPlayerConfig config) throws Exception {
        this.decoderType = decoderType;
        this.config   = config;

        init(context);
    }

    /**
     * decoderType keeps its default of 0, so the ANDROID back end is created.
     */
    public MediaPlayer(Context context) throws Exception {
        init(context);
    }

    private void init(Context context) throws Exception {
        this.context = context;
        openState = MEDIA_INFO_OPENSTATE_CLOSED;

        // Fails construction when the native library did not initialize, before any back end is
        // created.
        if(nPlayerSDK.isLibInitSuccessed() == false)
            throw new Exception("");

        handler = new Handler();

        subtitleInfos = new ArrayList<SubtitleInfo>();

        // NPLAYER falls back to ANDROID when the SDK reports that only the embedded player is
        // supported, so the codec settings below are skipped.
        if(decoderType == DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
            decoderType = DecoderType.ANDROID;



        // Copies the global and per-codec hardware decoding flags from config into the native
        // player before it opens anything.
        if (decoderType == DecoderType.NPLAYER) {
            NewinMediaPlayer mp = new NewinMediaPlayer(context);
            mp.setHardwareVideoDecodingEnabled(config.useHardwareVideoDecoder());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_HEVC,    config.useHardwareVideoDecoderHEVC());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_H264,    config.useHardwareVideoDecoderH264());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_H264HI10P,    config.useHardwareVideoDecoderH264_HI10P());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_H263,   config.useHardwareVideoDecoderH263());

            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MPEG4,  config.useHardwareVideoDecoderMPEG4());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MPEG2,  config.useHardwareVideoDecoderMPEG2());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MPEG1,  config.useHardwareVideoDecoderMPEG1());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MSMPEG4V3,  config.useHardwareVideoDecoderMSMPEG4V3());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MSMPEG4V2, config.useHardwareVideoDecoderMSMPEG4V2());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MSMPEG4V1,config.useHardwareVideoDecoderMSMPEG4V1());

            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_VP9,     config.useHardwareVideoDecoderVP9());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_VP8,     config.useHardwareVideoDecoderVP8());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_VC1,     config.useHardwareVideoDecoderVC1());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_WMV,     config.useHardwareVideoDecoderWMV3());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_WMV2,     config.useHardwareVideoDecoderWMV2());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_WMV1,     config.useHardwareVideoDecoderWMV1());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_MJPEG,     config.useHardwareVideoDecoderMJPEG());
            mp.setHardwareCodecEnabled(MediaPlayer.MEDIA_CODEC_FLV1,     config.useHardwareVideoDecoderFLV1());
            player = mp;
        } else if (decoderType == DecoderType.ANDROID)
            player = new AndroidMediaPlayer();
        else if(decoderType == DecoderType.UPNP)
            player = new UPnPPlayer(deviceSpec,this);
        else if(decoderType == DecoderType.CHROMECAST)
            player = new BookMark();

        // From here on each back-end callback is wrapped so outside listeners receive this
        // MediaPlayer; a null listener field just drops the event.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                String message = "onPrepared " + mp.getPlaybackRate() + " " + mp.getCurrentPosition() + " / " + mp.getDuration();

                if (preparedListener != null)
                    preparedListener.onPrepared(MediaPlayer.this);
            }
        });

        // The loop restart below runs only when a completion listener is set.
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(MediaPlayer.this);
                    if(player != null) {
                        // For a looping player the state is set back to OPENED and playback
                        // restarts from 0; with A-B repeat on, adjustSeekTime clamps that 0 to the
                        // current section start.
                        if (player.isLooping() == true) {
                            openState = MEDIA_INFO_OPENSTATE_OPENED;
                            seekTo(0, 0.0, 0.0);
                            start();
                        }
                    }
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (errorListener != null)
                    return errorListener.onError(MediaPlayer.this, what, extra);

                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                String message = "onVideoSizeChanged " + width + " " + height;
                if (videoSizeListener != null)
                    videoSizeListener.onVideoSizeChanged(MediaPlayer.this, width, height);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Internal state changes happen before the event is forwarded, so infoListener
                // already sees the updated openState, subtitles and timer.
                switch (what) {
                    case MEDIA_INFO_OPENSTATE_OPENING:
                        break;
                    case MEDIA_INFO_OPENSTATE_OPENED:
                        if(player != null) {
                            // On open, collects the embedded subtitle and parses any lyrics as
                            // LRC; getLyrics returns null once lyricsSubtitle exists, so a second
                            // OPENED does not parse them again.
                            embeddedSubtitle = player.getEmbeddedSubtitle();
                            String lyrics = getLyrics();

                            if (lyrics != null) {
                                Subtitle subtitle = new Subtitle(null, 0, 0);
                                if (subtitle.loadFromString(lyrics, "lrc")) {
                                    lyricsSubtitle = subtitle;
                                }
                            }

                            // Remote renderers do not get the download queue started here;
                            // prepareAsync handles their download-complete notice.
                            if (  (getDecoderType()!=DecoderType.UPNP) && (getDecoderType()!=DecoderType.CHROMECAST) ) {
                                startDownloadSubtitle();
                            }
                        }
                        openState = MEDIA_INFO_OPENSTATE_OPENED;
                        break;
                    // Playing starts the 66 ms subtitle timer; pausing stops it and cuts off any
                    // speech in progress; stopping also marks the media CLOSED.
                    case MEDIA_INFO_PLAYSTATE_PLAYING:
                        startTimer();
                        break;
                    case MEDIA_INFO_PLAYSTATE_PAUSED:
                        stopTimer();
                        if(tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                        break;
                    case MEDIA_INFO_PLAYSTATE_STOPPED:
                        stopTimer();
                        openState = MEDIA_INFO_OPENSTATE_CLOSED;
                        break;

                    // Lets the back end ask for the external subtitle queue to be sorted and
                    // downloaded.
                    case MediaPlayer.MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD:
                        startDownloadSubtitle();
                        break;
                }

                // Every code, handled above or not, is forwarded; the listener's return value goes
                // back to the back end, false when none is set.
                if (infoListener != null)
                    return infoListener.onInfo(MediaPlayer.this, what, extra);

                return false;
            }
        });

        player.setOnVideoDecoderChangedListener(new IMediaPlayer.OnVideoDecoderChangedListener() {
            @Override
            public void onVideoDecoderChanged(IMediaPlayer mp, boolean hardwareCodec) {
                String message = "onVideoDecoderChanged isHardware : " + hardwareCodec;
                if (decoderListener != null)
                    decoderListener.onVideoDecoderChanged(MediaPlayer.this, hardwareCodec);
            }
        });

        player.setOnAudioStreamChangedListener(new IMediaPlayer.OnAudioStreamChangedListener() {
            @Override
            public void onAudioStreamChanged(IMediaPlayer mp, int streamIndex) {
                if (audioStreamListener != null)
                    audioStreamListener.onAudioStreamChanged(MediaPlayer.this, streamIndex);
            }
        });

        player.setOnVideoStreamChangedListener(new IMediaPlayer.OnVideoStreamChangedListener() {
            @Override
            public void onVideoStreamChanged(IMediaPlayer mp, int streamIndex) {
                if (videoStreamListener != null)
                    videoStreamListener.onVideoStreamChanged(MediaPlayer.this, streamIndex);
            }
        });

        player.setOnSubtitleTrackSelectedListener(new IMediaPlayer.OnSubtitleTrackSelectedListener() {
            @Override
            public void onSubtitleTrackSelected(int streamIndex, boolean selected) {
                if (subtitleTrackListener != null)
                    subtitleTrackListener.onTrackSelected(MediaPlayer.this, streamIndex, selected);
            }
        });

        // Font-cache start and end from the back end reuse postFontCacheUpdateNotification, the
        // same path as FontCacheUpdateTask.
        player.setOnFontCacheUpdateListener(new IMediaPlayer.OnFontCacheUpdateListener() {
            @Override
            public void onFontCacheUpdate(IMediaPlayer mp, boolean bStart) {
                postFontCacheUpdateNotification(bStart);
            }
        });
    }

    public int getDecoderType() {
        return decoderType;
    }

    /**
     * Drops any query part, then maps the text after the last dot case-insensitively;
     * "movie.en.SRT?t=1" becomes "movie.en.SRT", then "SRT", giving the SubRip type. A name with
     * no dot or an unknown extension gives null.
     */
    public static String getSubtitleMimeType(String file) {
        String subtitleMimeType = null;
        String extension = file;
        int ext = extension.lastIndexOf("?");
        if(ext != -1) {
            extension = extension.substring(0, ext);
        }

        ext = extension.lastIndexOf(".");
        if(ext != -1) {
            extension = extension.substring(ext + 1);

            if("srt".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_SUBRIP;
            else if("smi".equalsIgnoreCase(extension) || "smil".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_SAMI;
            else if("ssa".equalsIgnoreCase(extension) || "ass".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_SSA;
            else if("idx".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_IDXSUB;
            else if("sub".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_SUB;
            else if("lrc".equalsIgnoreCase(extension))
                subtitleMimeType = MEDIA_MIMETYPE_TEXT_LRC;
        }

        return subtitleMimeType;
    }
    /**
     * Resets the countdown and captures the current line again, so the new count applies at once
     * while drill mode is on.
     */
    public void setMaxDrillCount(int count) {
        maxDrillCount = count;
        resetDrillCount();

        processDrillMode();
    }

    public int getMaxDrillCount() {
        return maxDrillCount;
    }

    /**
     * Each toggle clears the captured line; turning the mode on captures the line at the current
     * position.
     */
    public void setDrillMode(boolean enabled) {
        drillMode = enabled;
        resetDrillCount();
        if(drillMode) {
            processDrillMode();
        }
    }

    public void resetDrillCount() {
        drillCount = 0;
        drillTiming = new SubtitleTimingInfo(-1, 0);
    }

    /**
     * Captures the current line's timing from the first subtitle that reports a start time of 0 or
     * more, then stops looking, because after that drillTiming.duration is above 0.
     */
    public void processDrillMode() {
        if(drillMode) {
            if(drillCount <= 0) {
                drillTiming = new SubtitleTimingInfo(-1, 0);
            }

            for(Subtitle subtitle : player.getSubtitles()) {
                if(maxDrillCount > 0) {
                    if(drillTiming.duration <= 0) {
                        double[] keywordTimes = subtitle.currentTimingInfo();
                        // currentTimingInfo gives seconds, stored as milliseconds: [12.5, 3.2]
                        // becomes time 12500 and duration 3200, and drillCount is set to
                        // maxDrillCount (3 by default).
                        SubtitleTimingInfo timingInfo = new SubtitleTimingInfo((long)(keywordTimes[0] * 1000.), (long)(keywordTimes[1]* 1000.));

                        String message = "processDrillMode : " + timingInfo.time + " " + timingInfo.duration;
                        if(timingInfo.time >= 0) {
                            drillTiming = timingInfo;
                            drillCount = maxDrillCount;
                        }
                    }
                }
            }
        }
    }

    public boolean isDrillMode() {
        return drillMode;
    }
    public void setNetworkCacheSize(int size) {
        if (player != null)
            player.setNetworkCacheSize(size);
    }

    public final boolean isAuthURL() {
        return (urlAuth != null);
    }

    /**
     * Codes below -10000 are thrown as NewinAuthException and any other code is returned: -10003
     * throws, -5 returns -5, and 0 is returned when there is no authorized URL.
     */
    public final int keepAlive() throws NewinAuthException {

        int nRet = 0;
        if(isAuthURL()) {
            nRet = urlAuth.keepalive();
            if(nRet < -10000) {   // -10000 미만의 에러만 여기서 예외로 처리.
                if(nRet != -10002 && nRet != -10003) {
                    String message = "URLAuth.ERROR " + String.valueOf(nRet);
                }
                throw new NewinAuthException(nRet);
            }
        }
        return nRet;
    }

    /**
     * Indexes passed to deselectTrack are positions in the full track list, not just among
     * subtitle tracks.
     */
    private void deselectAllBitmapSubtitleTrack() {
        ArrayList<TrackInfo> trackInfoList = getTrackInfo();
        for (int i = 0; i < trackInfoList.size(); i++) {
            TrackInfo trackInfo = trackInfoList.get(i);

            if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                String dataType = (String) trackInfo.getMediaFormat().get("dataType");
                if(dataType.equalsIgnoreCase("bitmap"))
                    deselectTrack(i);
            }
        }
    }


    /**
     * Blocks on URLAuth.init, so prepareAsync runs it on authThread while prepare runs it on the
     * caller's thread. The AUTHORIZING and AUTHORIZED notices are posted through the handler and
     * are skipped once it is null.
     */
    private String authorize(final String dataSource) throws NewinAuthException {

        synchronized (MediaPlayer.this) {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (infoListener != null)
                            infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_OPENSTATE_AUTHORIZING, 0);
                    }
                });
            }
        }

        URLAuth auth = new URLAuth();
        int errorCode = auth.init(dataSource);
        synchronized (MediaPlayer.this) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (infoListener != null)
                            infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_OPENSTATE_AUTHORIZED, 0);
                    }
                });
            }
        }

        String newURL = dataSource;
        if (errorCode == 0) {
            urlAuth = auth;

            // Only the AndroidMediaPlayer back end gets the authorized URL through the local
            // HttpServer proxy; the other back ends open the authorized URL directly.
            if (player instanceof AndroidMediaPlayer) {
                newURL = HttpServer.sharedServer().getProxyUrl(urlAuth.getUrl());
                String message = "getProxyUrl " + newURL;
            } else {
                newURL = urlAuth.getUrl();
            }
        }
        else if(errorListener != null) {
            errorListener.onError(this, errorCode, 0);
        }

        return newURL;
    }


    /**
     * Clears urlAuth at once so isAuthURL turns false, then closes the old session on a new thread
     * so the caller does not wait for close.
     */
    private void closeAuth() {
        if(urlAuth != null) {
            final URLAuth auth = urlAuth;
            urlAuth = null;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        auth.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setOpenState(int state) {
        openState = state;
    }

    public int getOpenState() {
        return openState;
    }

    /**
     * The item is kept in playerItem and its URL goes through the same auth check as
     * setDataSource.
     */
    public void setPlayerItem(MediaPlayerItem item) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, NewinAuthException {
        this.playerItem = item;
        setDataSource(item.getUrl());
    }

    public void setPlaybackRate(double rate)
    {
        if (player != null)
            player.setPlaybackRate(rate);
    }
    public double getPlaybackRate()
    {
        if (player != null)
            return player.getPlaybackRate();

        return 1.0;
    }

    public double getNetworkBufferTime()
    {

        if (player != null)
            return player.getNetworkBufferTime();

        return 0.0;
    }

    public void setNetworkBufferTime(double bufferTime)
    {
        if (player != null)
            player.setNetworkBufferTime(bufferTime);

    }
    /**
     * Auth URLs are only remembered here; prepare and prepareAsync authorize them and give the
     * resulting URL to the back end.
     */
    public void setDataSource(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, NewinAuthException {
        String message = "setDataSource : " + url;
        dataSource = url;
        if (player != null) {
            if(URLAuth.isAuthURL(url) == false)
                player.setDataSource(url);
        }
    }

    final public void setDisplay(SurfaceHolder sh) {
        if (player != null){
            player.setDisplay(sh);
        }
    }
    public boolean isPlaying() {

        if (player != null)
            return player.isPlaying();

        return false;
    }
    public double getDuration() {

        if (player != null)
            return player.getDuration();

        return -1;
    }
    public double getPlayTime()
    {
        if (player != null)
            return player.getPlayTime();

        return -1;
    }
    /**
     * Negative positions from the back end read as 0.0; -1 means there is no back end.
     */
    public double getCurrentPosition() {

        if (player != null) {
            double position = player.getCurrentPosition();
            if (position < 0)
                return 0.0;

            return position;
        }

        return -1;
    }

    public Bitmap getAttachedPicture() {
        return  player.getAttachedPicture();
    }

    // Keeps the seek target inside the current A-B repeat section.
    private double adjustSeekTime(double msec) {
        // With the section [5000, 9000] active, 12000 becomes 9000 and 2000 becomes 5000; with A-B
        // repeat off the value passes unchanged.
        if (abRepeatEnabled && curABRepeat != null) {
            if (msec < curABRepeat.startPosition)
                msec = curABRepeat.startPosition;

            if (msec > curABRepeat.endPosition)
                msec = curABRepeat.endPosition;
        }
        return msec;
    }

    /**
     * Subtitles are moved to the target before the back end seeks, so the next render tick reads
     * text at the new time.
     */
    public void seekTo(double msec, double seekLower, double seekUpper) {
        msec = adjustSeekTime(msec);

        for (Subtitle subtitle : player.getSubtitles())
            subtitle.seek(msec);

        if (player != null) {
            player.seekTo(msec, seekLower, seekUpper);

            // After a seek, drill mode drops the old line and captures the line at the new
            // position with a full count.
            if(isDrillMode()) {
                resetDrillCount();

                processDrillMode();
            }
        }
    }
    public void seekTo(double msec) {
        msec = adjustSeekTime(msec);

        for (Subtitle subtitle : player.getSubtitles())
            subtitle.seek(msec);

        if (player != null) {
            // The bounds depend on seek direction: from 5000 to 8000 they are lower 0 and upper
            // MAX_VALUE; from 9000 to 8000 lower MAX_VALUE and upper 0; at equal positions both
            // are MAX_VALUE.
            double seekLower = 0;
            double seekUpper = Double.MAX_VALUE;
            if(getCurrentPosition() > msec) {
                seekLower = Double.MAX_VALUE;
                seekUpper = 0;
            }
            else if(!(getCurrentPosition() < msec)) {
                seekLower = Double.MAX_VALUE;
            }
            player.seekTo(msec, seekLower, seekUpper);

            if(isDrillMode()) {
                resetDrillCount();

                processDrillMode();
            }
        }
    }

    /**
     * Uses the first subtitle, in the back end's list order, that reports a next time of 0 or
     * more; -1 is returned and nothing seeks when none does.
     */
    public double seekToNextSubtitlePos() {
        double msec = -1.0;
        for (Subtitle subtitle : player.getSubtitles()) {
            double nextTime = subtitle.getNextTime();
            if (nextTime >= 0) {
                msec = nextTime;
                break;
            }
        }

        if (msec >= 0) {
            // pendingSeekTime holds subtitle syncing back until the back end actually reaches the
            // new time.
            pendingSeekTime = msec;
            seekTo(msec, 0.0, 0.0);
        }
        return msec;
    }

    public double seekToPreviousSubtitlePos() {
        double msec = -1.0;
        for (Subtitle subtitle : player.getSubtitles()) {
            double previousTime = subtitle.getPreviousTime();
            if (previousTime >= 0) {
                msec = previousTime;
                break;
            }
        }

        if (msec >= 0) {
            pendingSeekTime = msec;
            seekTo(msec, 0.0, 0.0);
        }
        return msec;
    }

    /**
     * Loads the native library before installing the license; the result is whether installLicense
     * accepted it.
     */
    public static boolean initLibrary(Context context, String licenseKey, byte[] license) {

        NewinMediaPlayer.initLibNative(context);

        return NewinMediaPlayer.installLicense(licenseKey, license);
    }

    public boolean getTTSEnabled() {
        return ttsEnabled;
    }

    /**
     * Any existing engine is stopped and shut down first, so calling this twice never leaves two
     * engines running.
     */
    public void setTTSEnabled(boolean enabled) {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        ttsEnabled = enabled;
        if(enabled) {
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                    // Initialization is asynchronous; on ERROR the engine is dropped and
                    // ttsEnabled turns back to false, otherwise the stored language and rate are
                    // applied now.
                    if (status == TextToSpeech.ERROR) {
                        tts = null;
                        ttsEnabled = false;
                    } else {
                        try {
                            if(ttsLanguage != null && ttsLanguage.length() > 0 && ttsCountry != null && ttsCountry.length() > 0)
                                tts.setLanguage(new Locale(ttsLanguage, ttsCountry));

                            if(ttsRate != 0)
                                tts.setSpeechRate(ttsRate / 100f);

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The pair is stored even when no engine exists, so a later setTTSEnabled(true) applies it in
     * onInit; both parts must be non-empty to be used.
     */
    public void setTTSLanguage(String language, String country) {
        if(tts != null) {
            if (language != null && language.length() > 0 && country != null && country.length() > 0)
                tts.setLanguage(new Locale(language, country));
        }

        ttsLanguage = language;
        ttsCountry = country;
    }

    /**
     * The rate is stored for later engines as well; 0 sent here is passed through as 0f, while
     * onInit skips a stored 0.
     */
    public void setTTSRate(int rate) {
        if(tts != null) {
            tts.setSpeechRate( rate / 100f);
        }

        ttsRate = rate;
    }

    public int getCurrentVideoStreamIndex() {

        if (player != null)
            return player.getCurrentVideoStreamIndex();

        return 0;
    }
    public int getCurrentAudioStreamIndex() {

        if (player != null)
            return player.getCurrentAudioStreamIndex();

        return 0;
    }
    public int getSelectedVideoStreamIndex() {

        if (player != null)
            return player.getSelectedVideoStreamIndex();

        return -1;
    }
    public int getSelectedAudioStreamIndex() {

        if (player != null)
            return player.getSelectedAudioStreamIndex();

        return -1;

    }

    /**
     * Returns null when there is no back end or no track list; otherwise the list holds only
     * subtitle tracks and may be empty.
     */
    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        if(player != null) {
            ArrayList<TrackInfo> txtTracks = new ArrayList<>();
            ArrayList<TrackInfo> trackList = player.getTrackInfo();
            if(trackList != null) {
                for(TrackInfo info : trackList) {
                    if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                        txtTracks.add(info);
                    }
                }
                return txtTracks;
            }
        }
        return null;
    }

    /**
     * Runs on the Timer thread every 66 ms while playing; it handles drill replays first, then
     * syncs every subtitle to the playback position.
     */
    private void onRenderSubtitle() {

        if(subtitleVisible == false)
            return;

        // Playback has passed the captured line's end (time plus duration), so one replay is used
        // up. With count 3 the line replays at counts 2 and 1; at 0 it plays on, and on the next
        // tick -1 triggers capture of a new line, for three plays in all.
        if(drillTiming != null && drillTiming.duration > 0) {
            double curPos = getCurrentPosition();
            if(curPos > drillTiming.time + drillTiming.duration) {
                drillCount--;

                if (drillCount > 0) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (drillTiming == null)
                                    return;

                                // Posted to the handler and seeks 100 ms before the line start,
                                // clamped to the A-B section. It calls the back end directly
                                // because this.seekTo would reset the drill count.
                                double msec = drillTiming.time -100;

                                msec = adjustSeekTime(msec);

                                for (Subtitle subtitle : player.getSubtitles())
                                    subtitle.seek(msec);

                                if (player != null) {
                                    player.seekTo(msec, 0, 0);
                                }
                            }
                        });
                    }
                }
                else if (drillCount < 0) {
                    // The count has run out, so the next line at the current position is captured
                    // with a fresh count.
                    processDrillMode();
                }
            }
        }

        try {
            double msec = getCurrentPosition();

            if (player != null && player.getSubtitles() != null) {
                // After a subtitle jump the back end can still report the old position; with
                // pendingSeekTime 42000 and position 30000 the sync is skipped until position
                // reaches 42000.
                if (pendingSeekTime > 0 && pendingSeekTime > msec)
                    return;

                for (Subtitle subtitle : player.getSubtitles()) {
                    subtitle.sync(msec);
                }

                pendingSeekTime = 0.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void selectTrack(int track) {
        if (player != null)
            player.selectTrack(track);
    }

    public void deselectTrack(int track) {
        if (player != null)
            player.deselectTrack(track);
    }

    /**
     * Collects the latest non-empty text of each subtitle, so several active subtitles are shown
     * together.
     */
    private void updateSubtitle() {

        if(subtitleVisible == false)
            return;

        final ArrayList<String> timedTextList = new ArrayList<String>();
        for (Subtitle subtitle : player.getSubtitles()) {
            if (subtitle.getLastSubtitleText().length() > 0) {
                timedTextList.add(subtitle.getLastSubtitleText());
            }
        }

        // Lets drill mode capture a line as soon as new text appears, not only on the render
        // timer.
        processDrillMode();

        synchronized (MediaPlayer.this) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timedTextListener != null) {
                            String text = TextUtils.join("<br/>", timedTextList);
                            timedTextListener.onTimedText(MediaPlayer.this, text);

                            // Text reaches timedTextListener joined with <br/>; HTML is stripped
                            // for speech, and QUEUE_FLUSH replaces any speech still in progress.
                            // Speech runs only when a timed-text listener is set and on API 21 or
                            // later, where this speak signature exists.
                            String speakingText = Html.fromHtml(text).toString();
                            if(speakingText.length() > 0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tts != null) {
                                    String message = "TTS : " + speakingText;
                                    String id = "" + MediaPlayer.this.hashCode();
                                    tts.speak(speakingText, TextToSpeech.QUEUE_FLUSH, null, id);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Bitmap subtitles are posted to timedBitmapListener through the handler; text updates go
     * through updateSubtitle, which rebuilds the text from all subtitles.
     */
    private void addSubtitle(Subtitle subtitle)
    {
        subtitle.setOnSubtitleListener(new Subtitle.OnSubtitleListener() {
            @Override
            public void onSubtitleBitmap(Subtitle subtitle, final Bitmap bitmap) {
                if (timedBitmapListener != null) {
                    synchronized (MediaPlayer.this) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timedBitmapListener != null)
                                        timedBitmapListener.onTimedBitmap(MediaPlayer.this, bitmap);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onSubtitleText(Subtitle subtitle, String text) {
                try {
                    updateSubtitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // All tracks of a new subtitle start deselected, and only the first subtitle attached to
        // the back end gets track 0 selected, so later downloads are loaded but hidden.
        for (int i = 0; i < subtitle.getTrackCount(); i++) {
            subtitle.deselectTrack(i);
        }

        if(player != null) {
            if(player.getSubtitles().size() == 0){
                subtitle.selectTrack(0);
            }

            player.addSubtitle(subtitle);
        }
    }
    /**
     * The subtitle is always queued; a download starts at once only when the media is not CLOSED,
     * otherwise the queue waits for the OPENED event.
     */
    public void addTimedTextSource(String url, String name, String mimeType) {
        String message = "add subtitle:" + name + " - " + mExternalSubtitleEnabled;

        SubtitleInfo info = new SubtitleInfo(url, name, mimeType);
        subtitleInfos.add(info);

        if(openState != MEDIA_INFO_OPENSTATE_CLOSED)
            downloadNextSubtitle();

    }

    /**
     * Removes only the first attached subtitle whose URL equals url; subtitles built without a
     * URL, such as lyrics, never match.
     */
    public void removeTimedTextSource(String url) {
        if (player != null) {
            List<Subtitle> subtitles = player.getSubtitles();
            if (subtitles != null && subtitles.size() > 0) {
                for (Subtitle subtitle : subtitles) {
                    String subtitleUrl = subtitle.getUrl();
                    if (subtitleUrl != null && subtitleUrl.equals(url)) {
                        player.removeSubtitle(subtitle);
                        return;
                    }
                }
            }
        }
    }

    // Downloads subtitles in order of subtitle extension priority.
    private void startDownloadSubtitle() {
        if (subtitleInfos.size() > 0) {
            // Ascending by extension priority index, so lower indexes download first;
            // Collections.sort is stable, so equal priorities keep insertion order.
            Collections.sort(subtitleInfos, new Comparator<SubtitleInfo>() {
                @Override
                public int compare(SubtitleInfo first, SubtitleInfo second) {
                    String firstExtension = Util.getFileExtenstion(first.getName());
                    String secondExtension = Util.getFileExtenstion(second.getName());
                    int firstIndex = Util.getSubtitleExtensionIndex(firstExtension);
                    int secondIndex = Util.getSubtitleExtensionIndex(secondExtension);
                    return Integer.valueOf(firstIndex).compareTo(Integer.valueOf(secondIndex));
                }
            });
        }

        downloadNextSubtitle();
    }

    /**
     * Pulls the head of the queue and downloads it; each teardown posts the next call, so files
     * download one after another until the queue empties and the else branch attaches the rest.
     */
    private void downloadNextSubtitle() {
        if (downloadConnection != null)
            return;

        if (subtitleInfos.size() > 0) {
            final SubtitleInfo info = subtitleInfos.get(0);
            String message = "Subtitle Download ready: " + info.getUrl();
            subtitleInfos.remove(0);

            downloadConnection = new URLConnection(info.getUrl(), new URLConnection.OnURLConnectionListener() {
                public File mFile;
                public OutputStream mOutputStream;

                @Override
                public void onComplete(URLConnection connection) {
                    if (player != null) {
                        int frameWidth = player.getFrameWidth();
                        int frameHeight = player.getFrameHeight();
                        // Frame size is passed only for fully styled ASS; otherwise 0 by 0 is
                        // passed.
                        if (!player.isFullyStyledAss()) {
                            frameWidth = 0;
                            frameHeight = 0;
                        }

                        final Subtitle subtitle = new Subtitle(info.getUrl(), frameWidth, frameHeight);
                        if (mFile != null) {
                            // A file is parsed only when onConnect created mFile; on success the
                            // subtitle is attached on the handler thread after seeking it to the
                            // current position, so its first text matches playback.
                            if (subtitle.load(mFile.getPath(), info.getName())) {
                                synchronized (MediaPlayer.this) {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (player == null)
                                                    return;

                                                subtitle.seek(player.getCurrentPosition());
                                                addSubtitle(subtitle);
                                                NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);

                                                if (infoListener != null)
                                                    infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE, 0);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A parse failure still posts the per-file notice so observers can
                                // track every queued file.
                                synchronized (MediaPlayer.this) {
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_FILE_DOWNLOAD_COMPLETE, info);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    // The output stream is closed after the parse call above, so parsing works on
                    // a file whose writes may not yet be flushed.
                    try {
                        if (mOutputStream != null) {
                            mOutputStream.flush();
                            mOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnect(URLConnection connection, URLResponse response) {
                    String fileName = Util.getFileName(response.getFilename());
                    String message = "Subtitle connect: " + response.getFilename();

                    // Downloads go to app_temp under the cache directory, created if missing;
                    // without a context a fixed app data path is used.
                    if (context != null && context.getCacheDir() != null) {
                        File tempDir = new File(context.getCacheDir().getPath() + "/app_temp");
                        String pathMessage = "Subtitle temp path : " + tempDir.getPath();
                        if (!tempDir.exists())
                            tempDir.mkdirs();

                        mFile = new File(tempDir.getPath(), fileName);
                    } else {
                        File tempDir = new File("/data/data/com.peldavo.nplayer.pro/app_temp");
                        if (!tempDir.exists())
                            tempDir.mkdirs();

                        mFile = new File("/data/data/com.peldavo.nplayer.pro/app_temp", fileName);
                    }

                    // A server-supplied file name such as "../../x" resolves outside app_temp, so
                    // mFile is cleared and nothing is written or parsed.
                    if (!isInsideDirectory(mFile.getParentFile(), mFile)) {
                        mFile = null;
                        return;
                    }

                    try {
                        mOutputStream = new FileOutputStream(mFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(URLConnection connection, String url, int errorCode, String errorMessage) {
                }

                @Override
                public void onRecevieData(URLConnection connection, ByteBuffer buffer) {
                    // Copies the buffer's remaining bytes into an array and reuses the byte-array
                    // writer, advancing the buffer's position.
                    byte[] data = new byte[buffer.remaining()];
                    buffer.get(data);
                    onRecevieData(connection, data);
                }

                @Override
                public void onRecevieData(URLConnection connection, byte[] data) {
                    try {
                        if (mOutputStream != null)
                            mOutputStream.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSetup(URLConnection connection) {
                }

                @Override
                public void onTearDown(URLConnection connection) {
                    // Clearing downloadConnection before posting lets the next
                    // downloadNextSubtitle call pass its guard.
                    mOutputStream = null;
                    downloadConnection = null;

                    synchronized (MediaPlayer.this) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadNextSubtitle();
                                }
                            });
                        }
                    }
                }
            });
        } else if (player != null) {
            // Reached when the queue is empty: the embedded and lyrics subtitles are attached once
            // each, since contains() skips duplicates.
            if (mEmbeddedSubtitleEnabled && embeddedSubtitle != null && !player.getSubtitles().contains(embeddedSubtitle))
                addSubtitle(embeddedSubtitle);

            if (lyricsSubtitle != null && !player.getSubtitles().contains(lyricsSubtitle))
                addSubtitle(lyricsSubtitle);

            // With any subtitles attached, all are synced to the current position and redrawn, the
            // download-complete notices are posted, and a font cache rebuild starts; each time the
            // queue drains this runs again.
            if (player.getSubtitles() != null && player.getSubtitles().size() > 0) {
                List<Subtitle> subtitleList = getSubtitleList();
                if (subtitleList != null) {
                    for (Subtitle subtitle : subtitleList)
                        subtitle.sync(getCurrentPosition());
                }

                updateSubtitle();

                synchronized (MediaPlayer.this) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_DOWNLOAD_COMPLETE, null);

                                if (subtitleDownloadListener != null)
                                    subtitleDownloadListener.onSubtitleDownloadComplete();
                            }
                        });
                    }
                }

                fontCacheTask = new FontCacheUpdateTask();
                fontCacheTask.execute();
            }
        }
    }

    /**
     * The separator is appended so that "/cache/app_temp2/x" does not count as inside
     * "/cache/app_temp"; canonical paths resolve "..", and any I/O error counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        if (dir == null || file == null)
            return false;
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public List<Subtitle> getSubtitleList() {
        return player.getSubtitles();
    }
    /**
     * The same delay goes to every attached subtitle; infoListener is then called directly on the
     * caller's thread.
     */
    public void setSubtitleDelay(double msec) {
        for (Subtitle subtitle : player.getSubtitles())
            subtitle.setDelay(msec);

        if (infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED, 0);
        }
    }

    /**
     * Reports the first attached subtitle's delay, or 0 when none is attached.
     */
    public double getSubtitleDelay(){
        for (Subtitle subtitle : player.getSubtitles()) {
            return subtitle.getDelay();
        }
        return 0;
    }

    /**
     * Returns an empty list without a back end, otherwise whatever list the back end returns.
     */
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> trackInfo = new ArrayList<TrackInfo>();
        if (player != null)
            return player.getTrackInfo();

        return trackInfo;
    }

    public void setStreamVolume(double volume){
        if (player != null)
            player.setStreamVolume(volume);
    }
    public void setVolume(double volume){

        if (player != null) {
            player.setVolume(volume);

            if (infoListener != null) {
                infoListener.onInfo(this, MEDIA_INFO_PLAYBACK_VOLUME_CHANGED, 0);
            }
        }
    }
    public double getVolume()
    {

        if (player != null)
            return player.getVolume();

        return 1.0;
    }
    public void setAudioBoost(double dbBoost){
        if (player != null)
            player.setAudioBoost(dbBoost);
    }
    /**
     * Without a back end these getters report neutral defaults: volume 1.0, audio boost 100.0 and
     * audio delay 0.
     */
    public double getAudioBoost()
    {
        if (player != null)
            return player.getAudioBoost();

        return 100.0;
    }

    public double getAudioDelayTime(){
        if (player != null)
            return player.getAudioDelayTime();

        return 0;
    }
    public void setAudioDelayTime(double delayTime){
        if (player != null)
            player.setAudioDelayTime(delayTime);
    }

    public void start(){

        if (player != null)
            player.start();
    }
    public void pause(){
        if (player != null)
            player.pause();
    }
    public void onPause(){
        if (player != null)
            player.onPause();
    }
    public void onResume(){
        if (player != null)
            player.onResume();
    }
    /**
     * Order matters: the render timer and download stop before the handler is dropped, so no new
     * work is posted; queued subtitles are cleared so reopening does not reload them; the back end
     * stops before speech and auth are closed.
     */
    public void stop()
    {
        stopTimer();

        if (downloadConnection != null) {
            downloadConnection.cancel();
            downloadConnection = null;
        }
        // Nulling the handler under the lock pairs with the synchronized null checks before every
        // post, so no posted callback can be queued once this block finishes.
        synchronized (MediaPlayer.this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
        }
        synchronized (MediaPlayer.this) {
            if(subtitleInfos != null && subtitleInfos.size() > 0)
                subtitleInfos.clear();
        }

        if (player != null)
            player.stop();

        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        closeAuth();

        openState = MEDIA_INFO_OPENSTATE_CLOSED;
    }

    public void setSurface(Surface surface){

        if (player != null)
            player. setSurface(surface);

    }

    public void setSurfaceChanged(Surface surface, int width, int height){
        if (player != null)
            player.setSurfaceChanged(surface, width, height);
    }

    public void surfaceCreated(SurfaceHolder holder){
        if (player != null)
            player.surfaceCreated(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder){
        if (player != null)
            player.surfaceDestroyed(holder);
    }
    public boolean isLooping(){
        if (player != null)
            return player.isLooping();

        return false;
    }
    public void setLooping(boolean islooping){
        if (player != null)
            player.setLooping(islooping);
    }
    public String getDecoderName()
    {
        return player.getDecoderName();
    }

    public int getMediaType()
    {
        if (player != null)
            return player.getMediaType();

        return MEDIA_TYPE_UNKNOWN;
    }

    public boolean isHardwareVideoDecodingAvailable() {
        return player.isHardwareVideoDecodingAvailable();
    }

    public boolean isHardwareVideoDecodingEnabled() {
        return player.isHardwareVideoDecodingEnabled();
    }

    public void setHardwareVideoDecodingEnabled(boolean enabled) {
        player.setHardwareVideoDecodingEnabled(enabled);
    }

    public boolean getHardwareCodecEnabled(String codecName) {
        return player.getHardwareCodecEnabled(codecName);
    }

    public void setHardwareCodecEnabled(String codecName, boolean enabled) {
        player.setHardwareCodecEnabled(codecName, enabled);
    }

    /**
     * Auth URLs are authorized on authThread and then set and prepared on the handler thread; an
     * exception there is reported through notifyPrepareError, while NewinAuthException is only
     * printed. Plain URLs are prepared at once.
     */
    public void prepareAsync() {
        if(player == null)
            return;

        if(URLAuth.isAuthURL(dataSource)) {
            authThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String url = authorize(dataSource);
                        String message = "authorize : " + url;

                        synchronized (MediaPlayer.this) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(player != null) {
                                            try {
                                                player.setDataSource(url);
                                                player.prepareAsync();
                                                String message = "prepareAsync : " + url;
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                                notifyPrepareError();
                                            } catch (SecurityException e) {
                                                e.printStackTrace();
                                                notifyPrepareError();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                                notifyPrepareError();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                notifyPrepareError();
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    } catch (NewinAuthException exception) {
                        exception.printStackTrace();
                    }
                }
            });

            authThread.start();
        }
        else
            player.prepareAsync();

        // OPENED does not start downloads for remote renderers, so when no download is running and
        // nothing is queued the download-complete notice is posted here.
        if(getDecoderType() == DecoderType.UPNP || getDecoderType() == DecoderType.CHROMECAST) {
            if (downloadConnection == null){
                if (subtitleInfos == null || subtitleInfos.size() == 0) {
                    synchronized (MediaPlayer.this) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_DOWNLOAD_COMPLETE, null);

                                                 if (subtitleDownloadListener != null)
                                                     subtitleDownloadListener.onSubtitleDownloadComplete();
                                             }
                                         }
                            );
                        }
                    }
                }
            }
        }
    }
    private void notifyPrepareError() {
        if (errorListener != null)
            errorListener.onError(this, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    /**
     * Synchronous variant; authorization runs on the calling thread. When no subtitles are queued,
     * the download-complete notice is posted through the handler, whatever the decoder type.
     */
    public void prepare() throws IllegalStateException, IOException, NewinAuthException {
        if(player == null)
            return;

        if(URLAuth.isAuthURL(dataSource)) {
            String url = authorize(dataSource);
            player.setDataSource(url);
            player.prepare();
        }
        else
            player.prepare();

        if (subtitleInfos == null || subtitleInfos.size() == 0) {
            synchronized (MediaPlayer.this) {
                if (handler == null)
                    return;

                handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_DOWNLOAD_COMPLETE, null);

                                     if (subtitleDownloadListener != null)
                                         subtitleDownloadListener.onSubtitleDownloadComplete();
                                 }
                             }
                );
            }
        }
    }

    public String getFileHash() {
        if(player != null)
            return player.getFileHash();

        return null;
    }

    /**
     * Returns the back end's lyrics only until they have been parsed into lyricsSubtitle; after
     * that it returns null.
     */
    public String getLyrics() {
        if(lyricsSubtitle == null)
            return player.getLyrics();

        return null;
    }

    /**
     * A snapshot is taken only for opened video; audio, or media not yet opened, gives null.
     */
    public Bitmap getSnapshot() {
        if (getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && getMediaType() == MEDIA_TYPE_VIDEO) {
            return player.getSnapshot();
        }
        return null;
    }

    /**
     * Stops both timers and speech, drops the download listener and handler, then releases and
     * nulls the back end, after which the null-checked wrappers return their defaults.
     */
    public void release(){
        stopTimer();
        stopABRepeatCheckTimer();

        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        this.setOnSubtitleDownloadListener(null);
        synchronized (MediaPlayer.this) {
            if(handler != null)
                handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

        closeAuth();
    }
    /**
     * Resets the back end and closes auth, but keeps the handler, timers, queue and speech engine.
     */
    public void reset(){

        if (player != null)
            player.reset();

        closeAuth();
    }

    public void setOnPreparedListener(OnPreparedListener listener)
    {
        preparedListener = listener;
    }
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        completionListener = listener;
    }
    public void setOnErrorListener(OnErrorListener listener)
    {
        errorListener = listener;
    }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        videoSizeListener = listener;
    }
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener)
    {
        decoderListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener)
    {
        infoListener = listener;
    }

    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener)
    {
        audioStreamListener = listener;
    }
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener)
    {
        videoStreamListener = listener;
    }
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener)
    {
        subtitleTrackListener = listener;
    }
    public void setOnABRepeatListener(OnABRepeatListener listener)
    {
        abRepeatListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener)
    {
        timedTextListener = listener;
    }
    public void setOnTimedBitmapListener(OnTimedBitmapListener listener)
    {
        timedBitmapListener = listener;
    }
    public void setOnSubtitleDownloadListener(OnSubtitleDownloadListener listener)
    {
        subtitleDownloadListener = listener;
    }

    public double getRealPlayTime()
    {
        if(player != null)
            return player.getRealPlayTime();

        return -1;
    }

    public void setExternalSubtitleEnabled(boolean enabled) {
        mExternalSubtitleEnabled = enabled;
    }

    public boolean isExternalSubtitleEnabled() {
        return mExternalSubtitleEnabled;
    }

    // Syncs subtitles with the playback position while playing.
    private void startTimer(){
        stopTimer();
        // A new Timer thread is created on each play event and calls onRenderSubtitle immediately,
        // then every 66 ms until stopTimer cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRenderSubtitle();
            }
        }, 0, 66);
    }

    private void stopTimer(){
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Ignored unless startScrubbing was called; in accurate mode each time is clamped to the A-B
     * section and sent to subtitles and the back end, otherwise it is only recorded.
     */
    public void scrubToTime(double time) {
        if(scrubbing == false)
            return;

        if(scrubAccurate) {
            time = adjustSeekTime(time);

            for (Subtitle subtitle : player.getSubtitles())
                subtitle.seek(time);

            player.scrubToTime(time);
        }
        scrubTime = time;
    }

    public boolean isScrubbing() {
        return scrubbing;
    }

    /**
     * The back end is told that scrubbing starts in both modes, even though only accurate mode
     * scrubs it.
     */
    public void startScrubbing(boolean bAccurate) {
        scrubbing = true;
        scrubAccurate = bAccurate;

        player.startScrubbing();
    }

    /**
     * Accurate mode leaves the back end at the last scrubbed frame; the other mode does one
     * direction-aware seekTo to the recorded time.
     */
    public void stopScrubbing() {
        if(scrubbing == false)
            return;

        if(scrubAccurate) {
            for (Subtitle subtitle : player.getSubtitles())
                subtitle.seek(scrubTime);

            player.stopScrubbing();
        }
        else
            seekTo(scrubTime);

        scrubbing = false;
    }

    public boolean isAndroidNativePlayer(){
        return (player instanceof AndroidMediaPlayer)?true:false;
    }

    public void setUserAgent(String userAgent){
        if (player != null) {
            player.setUserAgent(userAgent);
        }
    }

    public int getVideoWidth() {
        if(player != null)
            return player.getVideoWidth();

        return -1;
    }

    public int getVideoHeight() {
        if(player != null)
            return player.getVideoHeight();

        return -1;
    }

    public boolean isABRepeatMode() {
        return abRepeatEnabled;
    }

    public ABRepeatInfo getCurABRepeatInfo() {
        return curABRepeat;
    }

    /**
     * OPEN and ADD append a section that runs from the previous section's end, or from 0 for the
     * first, to the media duration, and make it current.
     */
    public void setABRepeatMode(int mode) {
        switch (mode) {
            case REPEAT_MODE_OPEN:
            case REPEAT_MODE_ADD:
                abRepeatEnabled = true;
                if (abRepeatList == null)
                    abRepeatList = new ArrayList<ABRepeatInfo>();

                ABRepeatInfo repeatInfo = new ABRepeatInfo();

                if (abRepeatList.size() == 0) {
                    repeatInfo = new ABRepeatInfo();
                    repeatInfo.startPosition = 0.0;
                }
                else
                    repeatInfo.startPosition = curABRepeat.endPosition;

                repeatInfo.endPosition = getDuration();
                abRepeatList.add(repeatInfo);
                curABRepeat = repeatInfo;

                // OPEN turns on looping and the 100 ms check timer; ADD only moves playback
                // forward into the new section when it is behind the start.
                if (mode == REPEAT_MODE_OPEN) {
                    setLooping(true);
                    startABRepeatCheckTimer();
                } else if (mode == REPEAT_MODE_ADD){
                    double curPos = getCurrentPosition();
                    if(curPos < repeatInfo.startPosition)
                        seekTo(repeatInfo.startPosition, 0, 0);
                }
                break;
            // Closing turns looping off, stops the checks and drops all sections, so
            // adjustSeekTime no longer clamps seeks.
            case REPEAT_MODE_CLOSE:
                setLooping(false);
                abRepeatEnabled = false;
                stopABRepeatCheckTimer();
                curABRepeat = null;
                if (abRepeatList != null) {
                    abRepeatList.clear();
                    abRepeatList = null;
                }

                break;
        }

        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_MODE_CHENAGED, Integer.valueOf(mode));
    }

    public double getABRepeatStartPosition() {
        return curABRepeat != null?curABRepeat.startPosition : 0.0;
    }

    public double getABRepeatEndPosition() {
        return curABRepeat != null?curABRepeat.endPosition : 0.0;
    }

    /**
     * Changes only the current section; listeners and observers are notified even when there is no
     * current section.
     */
    public void setABRepeatStartPosition(double startPosition) {
        if (curABRepeat != null)
            curABRepeat.startPosition = startPosition;

        if(abRepeatListener != null)
            abRepeatListener.onSetABRepeatStart(MediaPlayer.this);
        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_START_POSITION_CHENAGED, null);
    }

    public void setABRepeatEndPosition(double endPosition) {
        if (curABRepeat != null)
            curABRepeat.endPosition = endPosition;

        if(abRepeatListener != null)
            abRepeatListener.onSetABRepeatEnd(MediaPlayer.this);
        NotificationCenter.defaultCenter().postNotification(ON_AB_REPEAT_END_POSITION_CHENAGED, null);
    }

    public void showSubtitle(boolean show) {
        subtitleVisible = show;
    }

    public void selectVideoTrack(int streamIndex) {
        if(player != null)
            player.selectVideoTrack(streamIndex);
    }


    public void selectAudioTrack(int streamIndex) {
        if(player != null)
            player.selectAudioTrack(streamIndex);
    }

    public void selectSubtitleTrack(int streamIndex, boolean selected) {
        if(player != null)
            player.selectSubtitleTrack(streamIndex, selected);

        String message = "selectSubtitleTrack : " + streamIndex + " " + selected;
    }

    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
        if(player != null)
            player.setEnabledEmbeddedSubtitleFonts(enabled);
    }

    public void setSPDIFOutput(boolean enabled) {
        if(player != null) {
            player.setSPDIFOutput(enabled);

            if(infoListener != null)
                infoListener.onInfo(this, MEDIA_INFO_SPDIFOUTPUT_CHANGED, enabled?1:0);
        }
    }

    public boolean isSPDIFOutput() {
        if(player != null)
            return player.isSPDIFOutput();

        return false;
    }

    public void setFullyStyledAss(boolean styled) {
        if(player != null)
            player.setFullyStyledAss(styled);
    }

    /**
     * Languages are a comma-separated preference list, compared by ISO3 code, so "en" and "eng"
     * both match "eng". For MEDIA_TRACK_TYPE_AUDIO tracks, nothing changes when an enabled track already matches
     * any preferred language. Otherwise the first preference that matches a track wins.
     */
    private void applyTrackLanguage(int trackType, String languages) {
        if(languages == null || languages.length() == 0)
            return;

        ArrayList<String> langList = Util.str_tokenizer(languages, ",");
        ArrayList<Locale> languageList = new ArrayList<Locale>();
        for(String lang : langList) {
            try {
                languageList.add(new Locale(lang));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Audio tracks are left alone when an enabled audio track already matches any preferred
        // language, so a user's earlier choice is kept.
        if(trackType == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            for (Locale lang : languageList) {
                ArrayList<TrackInfo> trackList = getTrackInfo();
                for (TrackInfo info : trackList) {
                    if (info.getTrackType() == trackType && info.isEnabled()) {
                        try {
                            Locale locale = new Locale(info.getLanguage());
                            if (locale.getISO3Language().equalsIgnoreCase(lang.getISO3Language()))
                                return;
                        } catch (MissingResourceException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        for(Locale lang : languageList) {
            // idx counts only tracks of the requested type, so with tracks [video, audio kor,
            // audio eng] and preference "en" the English track gives selectAudioTrack(1).
            int idx = 0;
            ArrayList<TrackInfo> trackList = getTrackInfo();
            for (TrackInfo info : trackList) {
                if (info.getTrackType() == trackType) {
                    try {
                        Locale locale = new Locale(info.getLanguage());
                        if (locale.getISO3Language().equalsIgnoreCase(lang.getISO3Language())) {

                            if(trackType == TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                                selectAudioTrack(idx);
                            else if(trackType == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                                selectSubtitleTrack(idx, true);

                            return;
                        }
                    } catch (MissingResourceException e) {
                        e.printStackTrace();
                    }

                    idx++;
                }
            }
        }
    }
    /**
     * Takes the first preferred language that any subtitle track matches, after the track's code
     * is normalized with LanguageUtil; the matched track is selected and every other subtitle
     * track is deselected.
     */
    private void applySubtitleLanguage(String languages) {
        if(languages == null || languages.length() == 0)
            return;

        ArrayList<String> langList = Util.str_tokenizer(languages, ",");
        ArrayList<Locale> languageList = new ArrayList<Locale>();
        for(String lang : langList) {
            try {
                languageList.add(new Locale(lang));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Locale lang : languageList) {
            ArrayList<TrackInfo> trackList = getTrackInfo();
            for (TrackInfo info : trackList) {
                if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    try {
                        String trackLanguage = LanguageUtil.normalizeLanguageCode(info.getLanguage());

                        Locale locale = new Locale(trackLanguage);
                        if (locale.getISO3Language().equalsIgnoreCase(lang.getISO3Language())) {
                            // Unlike applyTrackLanguage, the index here is the track's position in
                            // the full list, as selectTrack and deselectTrack expect.
                            int idx = trackList.indexOf(info);
                            int size = trackList.size();
                            for(int i = 0; i < size; i ++) {
                                if (trackList.get(i).getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                                    if (i == idx)
                                        selectTrack(i);
                                    else
                                        deselectTrack(i);
                                }
                            }
                            return;
                        }
                    } catch (MissingResourceException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The Timer thread posts a check every 100 ms to a Handler created on the calling thread, so
     * the checks and seeks run there. Both the timer and the posted runnable test abRepeatHandler,
     * so checks stop once stopABRepeatCheckTimer nulls it.
     */
    private void startABRepeatCheckTimer() {
        stopABRepeatCheckTimer();

        abRepeatHandler = new Handler();
        abRepeatTimer = new Timer();
        abRepeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                synchronized (MediaPlayer.this) {
                    if(abRepeatHandler == null)
                        return;

                    abRepeatHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (abRepeatHandler == null)
                                return;

                            if (isPlaying()) {
                                // Jumps only after the current section's end is passed, and only
                                // when that end is more than 500 ms before the duration. With
                                // duration 60000, an end of 59600 is left to completion and
                                // looping.
                                if (getCurrentPosition() >= getABRepeatStartPosition() && getABRepeatEndPosition() < getDuration() - 500
                                        && getCurrentPosition() > getABRepeatEndPosition()) {
                                    int curPos = abRepeatList.indexOf(curABRepeat);

                                    if (abRepeatListener != null)
                                        abRepeatListener.onABRepeatEnd(MediaPlayer.this);

                                    // Sections play in a cycle: after the last section the first
                                    // one is current again, and the seek goes to its start.
                                    if (curPos + 1 < abRepeatList.size())
                                        curABRepeat = abRepeatList.get(curPos + 1);
                                    else
                                        curABRepeat = abRepeatList.get(0);

                                    seekTo(getABRepeatStartPosition(), 0, 0);

                                    if (abRepeatListener != null)
                                        abRepeatListener.onABRepeatStart(MediaPlayer.this);


                                }
                            }
                        }
                    });
                }
            }
        }, 0, 100);
    }
    /**
     * Clearing the handler first drops queued checks, and cancelling the timer stops new ones.
     */
    private void stopABRepeatCheckTimer() {
        if(abRepeatHandler != null) {
            abRepeatHandler.removeCallbacksAndMessages(null);
            abRepeatHandler = null;
        }

        if(abRepeatTimer != null) {
            abRepeatTimer.cancel();
            abRepeatTimer = null;
        }
    }

    /**
     * Rebuilds the font cache of every attached subtitle on a background thread, with start and
     * end notices around it. The task resumes the back end afterwards if it was playing when the
     * task started.
     */
    public class FontCacheUpdateTask extends AsyncTask<Void, Void, Void> {
        public boolean mIsPlaying;

        private FontCacheUpdateTask() {
            mIsPlaying = false;
        }

        @Override
        public Void doInBackground(Void... voids) {
            if(player != null) {
                for (Subtitle subtitle : player.getSubtitles()) {
                    subtitle.updateFontCache();
                }
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the thread that called execute, before the background work, and records
            // whether playback was running.
            mIsPlaying = player.isPlaying();

            postFontCacheUpdateNotification(true);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Sends the end notice (extra 0) and resumes only when playback had been running and
            // the back end still exists.
            postFontCacheUpdateNotification(false);
            if(mIsPlaying && player != null)
                player.start();
        }
    }

    /**
     * Posts MEDIA_INFO_ASS_FONT_CACHE_UPDATE to infoListener through the handler, with extra 1 for
     * start and 0 for end; nothing is sent once the handler is null.
     */
    private void postFontCacheUpdateNotification(final boolean bStart) {
        synchronized (MediaPlayer.this) {
            if (handler == null)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null)
                        infoListener.onInfo(MediaPlayer.this, MEDIA_INFO_ASS_FONT_CACHE_UPDATE, bStart ? 1 : 0);
                }
            });
        }
    }

    /**
     * Uses the same native call as setDefaultEncoding, so the setting is not tied to this
     * instance.
     */
    public void setTimedTextCharset(String charsetName) {
        NewinMediaPlayer.setDefaultEncodingNative(charsetName);
    }
}
