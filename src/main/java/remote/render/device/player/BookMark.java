package remote.render.device.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.media.IMediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chromecast engine MediaPlayer picks for DecoderType.CHROMECAST (a plain stand-in until the
 * networking part brings the cast engine): no Cast session can be reached here, so preparing
 * reports an error to the player; the values set on it are kept.
 */
public class BookMark implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Subtitle> subtitles = new ArrayList<Subtitle>();
    private OnErrorListener errorListener;
    private String dataSource;
    private double rate = 1.0, volume = 1.0, audioBoost = 1.0, audioDelay, bufferTime;
    private boolean looping;

    public void prepareAsync() {
        handler.post(new Runnable() {
            public void run() {
                if (errorListener != null)
                    errorListener.onError(BookMark.this, 1, -1);
            }
        });
    }

    public void prepare() { prepareAsync(); }
    public void setDataSource(String path) { dataSource = path; }
    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }
    public void reset() { dataSource = null; }
    public void release() { handler.removeCallbacksAndMessages(null); subtitles.clear(); }

    public void start() {}
    public void startScrubbing() {}
    public void stopScrubbing() {}
    public void scrubToTime(double time) {}
    public boolean isScrubbing() { return false; }
    public void pause() {}
    public void stop() {}
    public void seekTo(double time) {}
    public void seekTo(double time, double min, double max) {}
    public double getPlayTime() { return 0; }
    public double getRealPlayTime() { return 0; }
    public int getMediaType() { return 0; }
    public double getPlaybackRate() { return rate; }
    public void setPlaybackRate(double rate) { this.rate = rate; }
    public double getCurrentPosition() { return 0; }
    public double getDuration() { return 0; }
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
    public boolean isPlaying() { return false; }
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
    public void setOnPreparedListener(OnPreparedListener listener) {}
    public void setOnCompletionListener(OnCompletionListener listener) {}
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {}
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {}
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {}
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {}
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {}
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {}
    public void setOnInfoListener(OnInfoListener listener) {}
}
