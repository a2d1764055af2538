/*
 * Controls playback on a UPnP renderer through a native context built from a device handle: load,
 * play, pause, stop and seek go straight to native calls, and the time queries read from it.
 * Native code reports transport state, status, duration changes and end of media through the
 * private callbacks. Each callback re-posts the event onto the Handler made in the constructor, so
 * the listener runs on that handler's thread. release frees the native context once, and finalize
 * calls it as a fallback.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

public class UPnPControlPoint {
	public final String TAG = "UPnPControlPoint";
	
	public long mNativeContext;
	public UPnPControlPoint.OnUPnPControlPointListener mListener;
	public Handler mHandler;
	
	private native long newNativeContext(long upnpDeviceHandle);
	private native void closeNative();
	private native void releaseNativeContext();
	
	private native void loadNative(String playlist, String title, String albumArt);
	private native void pauseNative();
	private native void playNative();
	private native void stopNative();
	
	private native void seekNative(double time);
	private native double getCurrentTimeNative();
	private native double getDurationNative();
	
	/**
	 * Called from native code; the listener is read inside the posted runnable, so a listener
	 * cleared before the runnable runs receives nothing.
	 */
	private void onTransportStateChanged(final int transportState) {
		String message = "onTransportStateChanged : " + transportState;
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onTransportStateChanged(UPnPControlPoint.this, transportState);
			}
		});
	}
	
	private void onTransportStatusChanged(final int transportStatus) {
		String message = "onTransportStatusChanged : " + transportStatus;
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onTransportStatusChanged(UPnPControlPoint.this, transportStatus);
			}
		});
	}
	
	private void onCurrentTrackDurationChanged(final double currentTrackDuration) {
		String message = "onCurrentTrackDurationChanged : " + currentTrackDuration;
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onCurrentTrackDurationChanged(UPnPControlPoint.this, currentTrackDuration);
			}
		});
	}
	
	private void onEndOfMedia() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onEndOfMedia(UPnPControlPoint.this);
			}
		});
	}
	
	public UPnPControlPoint(UPnPDevice device, OnUPnPControlPointListener listener) {
		// The no-argument Handler binds to the constructing thread's Looper, so the control point
		// must be built on a thread that has one, and every callback lands there.
		mHandler = new Handler();
		mNativeContext = newNativeContext(device.getHandle());
		mListener = listener;
	}
	
	public void close() {
		closeNative();
	}

	public void finalize() {
		release();
	}
	
	public void load(String playlist, String title, String albumArt) {
		String message = "load : " + playlist +" " + title;
		loadNative(playlist, title, albumArt);
	}
	
	public void pause() {
		pauseNative();
	}
	
	public void play() {
		playNative();
	}
	
	/**
	 * Zeroing the context makes a second release, including the one from finalize, do nothing.
	 */
	public void release() {
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
	
	public void seek(double seconds) {
		seekNative(seconds);
	}
	
	public void stop() {
		stopNative();
	}

	public double getCurrentTime() {
		return getCurrentTimeNative();
	}
	
	public double getDuration() {
		return getDurationNative();
	}

	public interface OnUPnPControlPointListener {
		public void onCurrentTrackDurationChanged(UPnPControlPoint controlPoint, double duration);
		public void onEndOfMedia(UPnPControlPoint controlPoint);
		public void onTransportStateChanged(UPnPControlPoint controlPoint, int transportState);
		public void onTransportStatusChanged(UPnPControlPoint controlPoint, int transportStatus);
	}
}
