package remote.render.device.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.peldavo.nplayer.media.IMediaPlayer;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Chromecast engine MediaPlayer picks for DecoderType.CHROMECAST: plays on the receiver of the
 * current Cast session through its RemoteMediaClient. The media goes out through the local
 * HttpServer (getProxyUrl), and the subtitle tracks as WebVTT files in its document root. As
 * UPnPPlayer does, preparing asks MediaPlayer for the subtitle downloads (info MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD) and
 * loads once they are done ("onSubtitleDownloadComplete"). The receiver's status is turned into the player's events: prepared once a duration is known,
 * playing, paused, buffering, completion at the end and an error. Without a Cast session (no Cast
 * device or Google services), preparing reports an error; the values set on it are kept.
 */
public class BookMark implements IMediaPlayer, Observer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subtitle> subtitles = new ArrayList<Subtitle>();
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private String dataSource;
    private double rate = 1.0, volume = 1.0, audioBoost = 1.0, audioDelay, bufferTime;
    private boolean looping;
    private RemoteMediaClient client;
    private boolean prepared, opening;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            statusChanged();
        }
    };

    public BookMark() {
        NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
    }

    /** The subtitle downloads are done: the media is loaded. */
    public void update(Observable observable, Object data) {
        openMedia();
    }

    /** The media client of the current Cast session, or null when none can be reached. */
    private static RemoteMediaClient currentClient() {
        CastContext cast = CastContext.getSharedInstance();
        if (cast == null) return null;
        CastSession session = cast.getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    public void prepareAsync() {
        client = currentClient();
        if (client == null || dataSource == null) {
            handler.post(new Runnable() {
                public void run() {
                    if (errorListener != null)
                        errorListener.onError(BookMark.this, 1, -1);
                }
            });
            return;
        }
        client.registerCallback(statusCallback);
        prepared = false;
        opening = true;
        if (infoListener != null) {
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD, 0);
        }
    }

    /** Loads the media with the subtitle tracks on the receiver, once per prepare. */
    private void openMedia() {
        if (client == null || !opening) return;
        opening = false;
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, Util.getFileName(Util.urlDecoding(dataSource, "UTF-8")));
        HttpServer server = HttpServer.sharedServer();
        List<MediaTrack> tracks = new ArrayList<MediaTrack>();
        List<Long> active = new ArrayList<Long>();
        String root = server.getDocuemtnRoot();
        for (Subtitle subtitle : subtitles) {
            for (int i = 0; root != null && i < subtitle.getTrackCount(); i++) {
                String file = String.format("%d.vtt", tracks.size());
                if (!subtitle.exportVTT(i, root + "/" + file)) continue;
                try {
                    JSONObject track = new JSONObject(subtitle.getTrack(i));
                    long id = tracks.size() + 1;
                    tracks.add(new MediaTrack.Builder(id, MediaTrack.TYPE_TEXT)
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(String.format("http://%s:%d/%s", HttpServer.getLocalAddress(), server.getPort(), file))
                            .setContentType("text/vtt")
                            .setName(track.optString("name"))
                            .setLanguage(track.optString("language"))
                            .build());
                    if (track.optBoolean("enabled")) active.add(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        long[] activeIds = new long[active.size()];
        for (int i = 0; i < activeIds.length; i++) activeIds[i] = active.get(i);
        MediaInfo info = new MediaInfo.Builder(server.getProxyUrl(dataSource))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(dataSource.toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "video/mp4")
                .setMetadata(metadata)
                .setMediaTracks(tracks)
                .build();
        client.load(info, false, 0, activeIds, null);
    }

    /** The receiver's status, turned into the player's events. */
    private void statusChanged() {
        MediaStatus status = client == null ? null : client.getMediaStatus();
        if (status == null) return;
        if (!prepared && client.getStreamDuration() > 0) {
            prepared = true;
            if (infoListener != null) infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
            if (preparedListener != null) preparedListener.onPrepared(this);
        }
        int state = status.getPlayerState();
        if (state == playerState) return;
        int previous = playerState;
        playerState = state;
        if (previous == MediaStatus.PLAYER_STATE_BUFFERING && infoListener != null)
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            if (infoListener != null) infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
        } else if (state == MediaStatus.PLAYER_STATE_PAUSED) {
            if (infoListener != null) infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
        } else if (state == MediaStatus.PLAYER_STATE_BUFFERING) {
            if (infoListener != null) infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        } else if (state == MediaStatus.PLAYER_STATE_IDLE) {
            int reason = status.getIdleReason();
            if (reason == MediaStatus.IDLE_REASON_FINISHED) {
                if (completionListener != null) completionListener.onCompletion(this);
            } else if (reason == MediaStatus.IDLE_REASON_ERROR) {
                if (errorListener != null) errorListener.onError(this, 1, -1);
            } else if (infoListener != null) {
                infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
            }
        }
    }

    public void prepare() { prepareAsync(); }
    public void setDataSource(String path) { dataSource = path; }
    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }
    public void reset() { dataSource = null; }

    public void release() {
        NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            client.unregisterCallback(statusCallback);
            client = null;
        }
        for (Subtitle subtitle : subtitles) subtitle.release();
        subtitles.clear();
    }

    public void start() { if (client != null) client.play(); }
    public void pause() { if (client != null) client.pause(); }
    public void stop() { if (client != null) client.stop(); }
    public void seekTo(double time) { if (client != null) client.seek((long) time); }
    public void seekTo(double time, double min, double max) { seekTo(time); }
    public double getCurrentPosition() { return client == null ? 0 : client.getApproximateStreamPosition(); }
    public double getDuration() { return client == null ? 0 : client.getStreamDuration(); }
    public boolean isPlaying() { return client != null && client.isPlaying(); }
    public void startScrubbing() {}
    public void stopScrubbing() {}
    public void scrubToTime(double time) {}
    public boolean isScrubbing() { return false; }
    public double getPlayTime() { return 0; }
    public double getRealPlayTime() { return 0; }
    public int getMediaType() { return MEDIA_TYPE_UNKNOWN; }
    public double getPlaybackRate() { return rate; }
    public void setPlaybackRate(double rate) { this.rate = rate; }
    public Bitmap getSnapshot() { return null; }
    public String getFileHash() { return null; }
    public void surfaceCreated(SurfaceHolder surfaceHolder) {}
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}
    public void setDisplay(SurfaceHolder sh) {}
    public void setSurfaceChanged(Surface surface, int width, int height) {}
    public void setSurface(Surface surface) {}
    public int getFrameWidth() { return 0; }
    public int getFrameHeight() { return 0; }
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public int getCurrentVideoStreamIndex() { return -1; }
    public int getSelectedVideoStreamIndex() { return -1; }
    public int getCurrentAudioStreamIndex() { return -1; }
    public int getSelectedAudioStreamIndex() { return -1; }
    public Subtitle getEmbeddedSubtitle() { return null; }
    public boolean isSPDIFOutput() { return false; }
    public void setSPDIFOutput(boolean enabled) {}
    public boolean isHardwareVideoDecodingAvailable() { return false; }
    public boolean isHardwareVideoDecodingEnabled() { return false; }
    public void setHardwareVideoDecodingEnabled(boolean enabled) {}
    public String getDecoderName() { return "Chromecast"; }
    public boolean getHardwareCodecEnabled(String decoderName) { return false; }
    public void setHardwareCodecEnabled(String decoderName, boolean enabled) {}
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {}
    public boolean isFullyStyledAss() { return false; }
    public void setFullyStyledAss(boolean enabled) {}
    public Bitmap getAttachedPicture() { return null; }
    public String getLyrics() { return null; }
    public void setLooping(boolean looping) { this.looping = looping; }
    public boolean isLooping() { return looping; }
    public int getTrackCount() { return 0; }
    public ArrayList<TrackInfo> getTrackInfo() { return new ArrayList<TrackInfo>(); }
    public void selectTrack(int index) {}
    public void deselectTrack(int index) {}
    public void selectVideoTrack(int stream) {}
    public void selectAudioTrack(int stream) {}
    public void selectSubtitleTrack(int stream, boolean autoselect) {}
    public double getAudioBoost() { return audioBoost; }
    public void setAudioBoost(double volume) { audioBoost = volume; }
    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; }
    public double getAudioDelayTime() { return audioDelay; }
    public void setAudioDelayTime(double time) { audioDelay = time; }
    public void addSubtitle(Subtitle subtitle) { subtitles.add(subtitle); }
    public void removeSubtitle(Subtitle subtitle) { subtitles.remove(subtitle); }
    public List<Subtitle> getSubtitles() { return subtitles; }
    public double getNetworkBufferTime() { return bufferTime; }
    public void setNetworkBufferTime(double bufferTime) { this.bufferTime = bufferTime; }
    public void setNetworkCacheSize(int cacheSizeInBytes) {}
    public void setStreamVolume(double volume) { this.volume = volume; }
    public void setUserAgent(String userAgent) {}
    public void onResume() {}
    public void onPause() {}
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {}
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {}
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {}
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {}
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {}
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {}
    public void setOnPreparedListener(OnPreparedListener listener) { preparedListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { completionListener = listener; }
    public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }
}
