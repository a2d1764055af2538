/*
 * Plays media on a UPnP renderer behind the IMediaPlayer interface, with a UPnPControlPoint
 * sending the commands and the listener below turning its transport callbacks into prepared, info,
 * completion and error callbacks. setDataSource stores the path and prepare drops any old control
 * point, then asks for subtitle downloads through the info listener. Loading happens in openMedia,
 * which update calls when the onSubtitleDownloadComplete notification arrives: it exports subtitle
 * tracks as SRT files into the HTTP server's document root and loads a proxied URL. Changing the
 * subtitle during playback saves the position, tears the control point down and reopens, and the
 * next duration callback seeks back. Many interface methods do nothing or return fixed values.
 */
package app.player.upnp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.upnp.DeviceInfo;

import com.peldavo.nplayer.media.IMediaPlayer;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.UPnPControlPoint;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UPnPPlayer implements IMediaPlayer, Observer {

	public UPnPDevice device;
	public UPnPControlPoint controlPoint;
	public OnPreparedListener preparedListener;
	public OnCompletionListener completionListener;
	public OnErrorListener errorListener;
	public OnInfoListener infoListener;
	public HttpServer.UPnPProxyUrl proxyResult;

	public boolean looping = false;
	public String dataSource = null;
	/**
	 * Last transport state code from the control point; isPlaying counts only 4 as playing, and
	 * the listener maps 2 to paused and 1 to stopped.
	 */
	public int transportState = 0;
	public int transportStatus;

	public ArrayList<Subtitle> subtitles;
	public ArrayList<TrackInfo> trackInfos = new ArrayList<TrackInfo>();	
	/**
	 * Flat index over every track of every subtitle in list order, or -1 for none; openMedia also
	 * uses it as the SRT file number.
	 */
	public int selectedSubtitleTrack = -1;
	/**
	 * True while a subtitle change reloads the media, so the reopen sends no prepared or
	 * play-state callbacks and seeks back instead.
	 */
	public boolean resuming = false;
	/**
	 * Set after the first prepared callback; it gates the stopped notification and the reloads on
	 * subtitle changes.
	 */
	public boolean started = false;
	/**
	 * Reset before each reload so that the first nonzero duration after reopening runs the ready
	 * or resume path once.
	 */
	public boolean durationReady = false;

	public OnSubtitleTrackSelectedListener subtitleTrackListener;
	public boolean fullyStyledAss = false;

	public UPnPControlPoint.OnUPnPControlPointListener controlListener = new UPnPControlPoint.OnUPnPControlPointListener() {

		@Override
		public void onCurrentTrackDurationChanged(
				UPnPControlPoint upnpControlPoint, double duration) {
			// A zero duration counts as unknown, so the ready path waits for a nonzero value.
			if (duration == 0) return;
			if (!durationReady) {
				durationReady = true;
				if (infoListener != null) {
					infoListener.onInfo(UPnPPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
				}
				// On a resume the prepared listener is not called again and started keeps its
				// earlier true value.
				if (!resuming) {
					if (preparedListener != null)
						preparedListener.onPrepared(UPnPPlayer.this);
					started = true;					
				} else {
					// reloaded after a track change: go back to the saved position
					resuming = false;
					upnpControlPoint.seek(resumePosition);
				}
			}
		}

		@Override
		public void onEndOfMedia(UPnPControlPoint upnpControlPoint) {
			if (completionListener != null)
				completionListener.onCompletion(UPnPPlayer.this);
		}

		@Override
		public void onTransportStateChanged(UPnPControlPoint upnpControlPoint,
				int transportState) {
			UPnPPlayer.this.transportState = transportState;
			// The state is always stored, but callbacks are held back while resuming; resuming is
			// cleared only when the next nonzero duration arrives.
			if (infoListener != null && !resuming) {
				if (transportState == 4) {
					infoListener.onInfo(UPnPPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
				} else if (transportState == 2) {
					infoListener.onInfo(UPnPPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
				} else if (transportState == 1) {
					// A stop seen before the first prepared callback is not reported.
					if (started)
						infoListener.onInfo(UPnPPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
				}
			}
		}

		@Override
		public void onTransportStatusChanged(UPnPControlPoint upnpControlPoint,
				int transportStatus) {
			UPnPPlayer.this.transportStatus = transportStatus;

			// Only status 2 is reported, as an error with both codes 0; statuses 0 and 1 are just
			// recorded.
			if (transportStatus == 0) {
			} else if (transportStatus == 1) {
			} else if (transportStatus == 2)	{

				if (errorListener != null) {
					errorListener.onError(UPnPPlayer.this,0,0);
				}
			}
		}
	};
	/**
	 * Taken from controlPoint.getCurrentTime before a reload and passed unchanged to seek, so it
	 * stays in the control point's units.
	 */
	public double resumePosition;
	public boolean scrubbing = false;
	/**
	 * Last target given to scrubToTime, in the player's units, which are 1000 times the control
	 * point's.
	 */
	public double scrubPosition;

	public UPnPPlayer(DeviceInfo device, MediaPlayer player) {
		new Handler();
		new LinkedList<String>();

		preparedListener = null;
		completionListener = null;
		errorListener = null;
		infoListener = null;

		// The DeviceInfo must be a UPnPDevice, or this cast throws ClassCastException.
		this.device = (UPnPDevice) device;
		subtitles = new ArrayList<Subtitle>();

		// Registration is undone in release; until then every onSubtitleDownloadComplete
		// notification reaches update.
		NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Expects the notification data to be a HashMap whose notificationName entry is a String;
		// other data throws on the cast or on the null name.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> userInfo = (HashMap<String, Object>)data;
		String notiName = (String)userInfo.get("notificationName");

		if (notiName.equalsIgnoreCase("onSubtitleDownloadComplete")) {
			openMedia();
		}
	}

	// Exports the subtitle tracks as SRT files and loads the media on the renderer through the local proxy.
	public final void openMedia() {
		// Does nothing while a control point exists, so repeated notifications don't reload; the
		// reload paths set controlPoint to null before calling here.
		if (controlPoint == null) {
			// Track list is rebuilt from scratch on each open, so getTrackCount reflects the last
			// open only.
			trackInfos.clear();
			List<Subtitle> subtitleList = Collections.synchronizedList(subtitles);

			if (subtitleList != null) {
				// Counts only successful exports, so files are numbered without gaps across all
				// subtitles: subtitles with 2 and 1 tracks give 0.SRT and 1.SRT, then 2.SRT;
				// earlier files with the same names are overwritten.
				int fileIndex = 0;
				for (Subtitle subtitle : subtitleList) {
					String SRTFolder = HttpServer.sharedServer().getDocuemtnRoot();			
					for (int i=0; i<subtitle.getTrackCount(); i++) {
						String fileName = String.format("%d.SRT", fileIndex);
						String subtitleFile = SRTFolder+"/"+fileName;
						if (subtitle.exportSRT(i, subtitleFile)) {					

							String trackString = subtitle.getTrack(i);
							try {
								JSONObject trackInfo = new JSONObject(trackString);
								String name = trackInfo.getString("name");
								String language = trackInfo.getString("language");
								String dataType = trackInfo.getString("dataType");
								boolean selected = trackInfo.getBoolean("enabled");

								HashMap<String, String> metaData = new HashMap<String, String>();
								metaData.put("dataType", dataType);

								TrackInfo trackItem;
								trackItem = new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, metaData, name, 0, language, selected);
								trackInfos.add(trackItem);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							fileIndex++;
						}
					}
				}	
			}

			controlPoint = new UPnPControlPoint(device, controlListener);

			String subtitle = "";

			if (trackInfos.size() > 0 && selectedSubtitleTrack >= 0) {
				subtitle = String.format("http://%s:%d/%d.SRT",
						HttpServer.sharedServer().getLocalAddress(),
						HttpServer.sharedServer().getPort(),
						selectedSubtitleTrack);			
			}

			// Without a data source the control point is created but nothing is loaded.
			if (dataSource != null) {
				// The proxy result is kept in a field; the renderer receives the proxy URL rather
				// than the data source itself.
				proxyResult = HttpServer.sharedServer().getUPnPProxyUrl(dataSource, subtitle);
				String url = proxyResult.url;

				// Title passed to the renderer is the file name of the URL-decoded data source.
				controlPoint.load(Util.getFileName(Util.urlDecoding(dataSource, "UTF-8")), url, subtitle);
			}
		}
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public boolean getHardwareCodecEnabled(String mime) {
		return false;
	}

	@Override
	public void setHardwareCodecEnabled(String mime, boolean enabled) {
	}

	@Override
	public void addSubtitle(Subtitle subtitle) {
		int subCount = Collections.synchronizedList(subtitles).size();
		// Only the first subtitle added gets its track 0 selected; later ones leave the selection
		// alone.
		if (subCount == 0) {
			subtitle.selectTrack(0);
			selectedSubtitleTrack = 0;
		}
		subtitles.add(subtitle);
	}

	@Override
	public void removeSubtitle(Subtitle subtitle) {
		subtitles.remove(subtitle);
	}

	/**
	 * Maps the flat index to a subtitle and a local track by walking cumulative track counts: with
	 * counts 2 and 3, index 3 reaches the second subtitle with 3 - 2 = 1.
	 */
	public final void deselectSubtitle(int selectedIndex, boolean reload) {
		int prevSelectedSubtitleTrack = selectedSubtitleTrack;

		if (selectedIndex >= 0) {
			int count = 0;
			for (Subtitle subtitle : subtitles) {
				if (selectedIndex < count + subtitle.getTrackCount()) {

					subtitle.deselectTrack(selectedIndex - count);
					// The selection is cleared only when the deselected track was the selected
					// one, so deselecting another track causes no reload.
					if (selectedSubtitleTrack == selectedIndex)
						selectedSubtitleTrack = -1;
					break;
				} else {
					count += subtitle.getTrackCount();
				}
			}
		}

		// Reloads only when asked, after the first prepared callback, and when the selection
		// really changed.
		if (reload && started && prevSelectedSubtitleTrack != selectedSubtitleTrack) {
			if (controlPoint != null) {				
				// Position is read before stop; resuming and durationReady make the next duration
				// callback seek back here instead of firing prepared.
				resumePosition = controlPoint.getCurrentTime();
				controlPoint.stop();
				controlPoint.release();
				controlPoint = null;
				resuming = true;
				durationReady = false;
				openMedia();
			}
		}
	}
	
	public final void selectTrackAndReload(int selectedIndex, boolean reload) {
		int prevSelectedSubtitleTrack = selectedSubtitleTrack;
		
		// Every track is deselected first so at most one stays selected; an index past the total
		// leaves all deselected and keeps the old selectedSubtitleTrack.
		if (selectedIndex >= 0) {
			for (Subtitle subtitle : subtitles) {
				int count = subtitle.getTrackCount();
				for (int i=0; i<count; i++) {
					subtitle.deselectTrack(i);
				}
			}

			int count = 0;
			for (Subtitle subtitle : subtitles) {
				if (selectedIndex < count + subtitle.getTrackCount()) {
					subtitle.selectTrack(selectedIndex - count);
					selectedSubtitleTrack = selectedIndex;
					break;
				} else {
					count += subtitle.getTrackCount();
				}
			}
		}

		// Unlike deselectSubtitle this reload does not check started.
		if (reload) {
			if (prevSelectedSubtitleTrack == selectedSubtitleTrack) {
				return;
			}
							
			if (controlPoint != null) {
				resumePosition = controlPoint.getCurrentTime();
				controlPoint.stop();
				controlPoint.release();
				controlPoint = null;
				resuming = true;
				durationReady = false;
				openMedia();
			}
		}
	}

	@Override
	public List<Subtitle> getSubtitles() {
		return Collections.synchronizedList(subtitles);
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		// Releasing the old control point lets openMedia create a new one when the download
		// notification arrives.
		if (controlPoint != null) {
			controlPoint.release();
			controlPoint = null;
		}

		if (infoListener != null && !resuming) {
			infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
			infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD, 0);
		}

	}

	@Override
	public void prepareAsync() {
		// Runs prepare synchronously; exceptions are only printed.
		try {
			prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void reset() {
		// Releases each subtitle but keeps them in the list and leaves the control point as it is.
		if (subtitles != null) {
			for (Subtitle subtitle : subtitles) {
				subtitle.release();
			}
		}
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException,
	SecurityException, IllegalStateException, IOException {
		dataSource = path;
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {		
	}

	@Override
	public void setSurface(Surface surface) {		
	}

	@Override
	public int getMediaType() {
		return MEDIA_TYPE_UNKNOWN;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public int getTrackCount() {
		// Counts the tracks built by the last openMedia, so it is 0 before the first open.
		return trackInfos.size();
	}

	@Override
	public ArrayList<TrackInfo> getTrackInfo() {
		// Built fresh from the subtitles on each call, so the enabled flags are current; this
		// local hides the field of the same name.
		ArrayList<TrackInfo> trackInfos = new ArrayList<TrackInfo>();

		for (Subtitle subtitle : subtitles) {
			for (int i=0; i<subtitle.getTrackCount(); i++) {
				String trackString = subtitle.getTrack(i);
				try {
					JSONObject trackInfo = new JSONObject(trackString);
					String name = trackInfo.getString("name");
					String language = trackInfo.getString("language");
					String dataType = trackInfo.getString("dataType");
					boolean selected = trackInfo.getBoolean("enabled");

					HashMap<String, String> metaData = new HashMap<String, String>();
					metaData.put("dataType", dataType);

					TrackInfo trackItem;
					trackItem = new TrackInfo(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, metaData, name, 0, language, selected);
					trackInfos.add(trackItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return trackInfos;
	}

	@Override
	public int getSelectedVideoStreamIndex() {
		return -1;
	}

	@Override
	public void selectVideoTrack(int streamIndex) {		
		// i counts tracks of the wanted type and index their flat position; the n-th match is
		// selected by flat index with a reload.
		int i=0;
		int index = 0;
		for (TrackInfo trackInfo : getTrackInfo()) {
			if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
				if (i == streamIndex) {

					selectTrackAndReload(index, true);
					break;
				}
				i++;
			}
			index += 1;
		}
	}

	@Override
	public int getCurrentVideoStreamIndex() {
		return 0;
	}

	@Override
	public int getSelectedAudioStreamIndex() {
		return -1;
	}

	@Override
	public void selectAudioTrack(int streamIndex) {

		int i=0;
		int index = 0;
		for (TrackInfo trackInfo : getTrackInfo()) {
			if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
				if (i == streamIndex) {

					selectTrackAndReload(index,  true);
					break;
				}
				i++;
			}
			index += 1;
		}
	}

	@Override
	public int getCurrentAudioStreamIndex() {
		return 0;
	}

	@Override
	public void selectSubtitleTrack(int streamIndex, boolean select) {
		int prevSelectedSubtitleTrack = selectedSubtitleTrack;

		// i counts subtitle entries and index the flat position in getTrackInfo; the chosen
		// position ends up in selectedSubtitleTrack.
		int i=0;
		int index = 0;		
		for (TrackInfo trackInfo : getTrackInfo()) {
			if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
				if (i == streamIndex) {
					if (select) {
						// Called without reload so the single reload below can compare against the
						// selection from before this call.
						selectTrackAndReload(streamIndex, false);
						selectedSubtitleTrack = index;
					}
					else
						deselectSubtitle(index, false);
					
					if (subtitleTrackListener != null) {
						// The listener gets the stream index the caller passed, not the flat
						// index.
						subtitleTrackListener.onSubtitleTrackSelected(streamIndex, select);
					}
					break;
				}
				i++;
			}
			index += 1;
		}
				
		// Reload needs started and a changed selection, the same sequence as in deselectSubtitle.
		if (started && prevSelectedSubtitleTrack != selectedSubtitleTrack) {
			if (controlPoint != null) {
				resumePosition = controlPoint.getCurrentTime();
				controlPoint.stop();
				controlPoint.release();
				controlPoint = null;
				resuming = true;
				durationReady = false;
				openMedia();
			}
			
		}
		
	}

	@Override
	public double getCurrentPosition() {
		// Control point time times 1000, e.g. 12.5 becomes 12500; 0 without a control point.
		double currentPos = 0;		
		if (controlPoint != null)
			currentPos = (double) controlPoint.getCurrentTime() * 1000.0;
			
		return currentPos;
	}

	@Override
	public double getRealPlayTime() {
		return 0;
	}

	@Override
	public double getPlayTime() {
		return 0; 
	}

	@Override
	public double getNetworkBufferTime() {
		return 0;
	}

	@Override
	public double getDuration() {
		double duration = 0;		
		// Same factor of 1000 as getCurrentPosition; 0 before a control point exists.
		if (controlPoint != null)
			duration = (double) controlPoint.getDuration() * 1000.0;

		return duration;
	}

	@Override
	public void setPlaybackRate(double playbackRate) {		
	}

	@Override
	public double getPlaybackRate() {
		return 1;
	}

	@Override
	public String getDecoderName() {
		// Reports the renderer's friendly name as the decoder.
		return device.getFriendlyName();
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		return false;
	}

	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		return false;
	}

	@Override
	public void setHardwareVideoDecodingEnabled(boolean enabled) {		
	}

	@Override
	public void setVolume(double volume) {		
	}

	@Override
	public void setStreamVolume(double volume) {		
	}

	@Override
	public double getVolume() {		
		return 1;
	}

	@Override
	public double getAudioBoost() {
		return 1;
	}

	@Override
	public void setAudioBoost(double gain) {		
	}

	@Override
	public boolean isSPDIFOutput() {
		return false;
	}

	@Override
	public void setSPDIFOutput(boolean spdif) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void setNetworkCacheSize(int cacheSize) {		
	}

	@Override
	public void setUserAgent(String userAgent) {
	}

	@Override
	public String getLyrics() {
		return null;
	}

	@Override
	public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {
	}

	@Override
	public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
	}

	@Override
	public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {
	}

	@Override
	public boolean isLooping() {
		return looping;
	}

	@Override
	public void selectTrack(int streamIndex) {
		selectTrackAndReload(streamIndex, true);
	}

	@Override
	public void deselectTrack(int streamIndex) {		
		deselectSubtitle(streamIndex, true);
	}

	@Override
	public void onPause() {		
	}

	@Override
	public void onResume() {		
	}

	@Override
	public void setAudioDelayTime(double delay) {		
	}

	@Override
	public double getAudioDelayTime() {		
		return 0;
	}

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {		
	}

	@Override
	public void setLooping(boolean looping) {
		this.looping = looping;		
	}

	@Override
	public void setSurfaceChanged(Surface surface, int width, int height) {		
	}

	@Override
	public Bitmap getSnapshot() {
		return null;
	}

	@Override
	public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
	}

	@Override
	public int getFrameWidth() {
		return 0;
	}

	@Override
	public int getFrameHeight() {
		return 0;
	}

	@Override
	public Bitmap getAttachedPicture() {
		return null;
	}

	@Override
	public void setOnSubtitleTrackSelectedListener(
			OnSubtitleTrackSelectedListener listener) {
		subtitleTrackListener = listener;
	}

	@Override
	public void setNetworkBufferTime(double time) {		
	}

	@Override
	public boolean isFullyStyledAss() {
		return fullyStyledAss;
	}

	@Override
	public void setFullyStyledAss(boolean fullyStyled) {
		this.fullyStyledAss = fullyStyled;
	}

	@Override
	public Subtitle getEmbeddedSubtitle() {
		return null;
	}

	@Override
	public void startScrubbing() {
		scrubbing = true;		
	}

	@Override
	public boolean isScrubbing() {
		return scrubbing;
	}

	@Override
	public void scrubToTime(double time) {
		// Targets are kept only between startScrubbing and stopScrubbing; nothing is sent to the
		// renderer until then.
		if (scrubbing) {
			scrubPosition = time;
		}
	}

	@Override
	public void stopScrubbing() {
		if (scrubbing) {
			double time = scrubPosition;
			// One seek to the last target, divided by 1000, e.g. 90000 becomes 90; without a
			// control point the target is dropped but scrubbing still ends.
			if (controlPoint != null) controlPoint.seek(time / 1000.f);
			scrubbing = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return (transportState == 4);
	}

	@Override
	public void start() {
		// Does nothing before openMedia has created a control point, or after stop released it.
		if (controlPoint != null) controlPoint.play();
	}

	@Override
	public void pause() {
		if (controlPoint != null) controlPoint.pause();
	}

	@Override
	public void stop() {
		if (controlPoint != null) {
			// The control point is released and cleared, so start and seek do nothing until
			// prepare and the download notification reopen the media.
			controlPoint.stop();
			controlPoint.release();
			controlPoint = null;
		}
	}

	@Override
	public void release() {
		// Stops the observer registration made in the constructor; the subtitles stay in the list
		// after their release.
		NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);
		for (Subtitle subtitle : subtitles) {
			subtitle.release();
		}
		if (controlPoint != null) {
			controlPoint.release();
			controlPoint = null;
		}
	}

	@Override
	public void seekTo(double timeDiff) {
		// Same conversion as stopScrubbing: the target is divided by 1000 before seeking.
		if (controlPoint != null) controlPoint.seek(timeDiff / 1000.f);
	}

	@Override
	public void seekTo(double timeDiff, double startTime, double endTime) {
		// The start and end times are ignored; only the target is sent.
		if (controlPoint != null) controlPoint.seek(timeDiff / 1000.f);
	}

	@Override
	public String getFileHash() {
		return null;
	}

}
