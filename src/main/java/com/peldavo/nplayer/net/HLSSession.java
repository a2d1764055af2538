/*
 * Wraps a native HLS session handle that HttpServer.createHLSSession obtains and passes to the
 * constructor. Track lists come back from native code as JSON arrays and are turned into TrackInfo
 * objects; the other calls forward directly. release frees the handle once and zeroes it, and
 * finalize calls release so an unreleased session is freed on collection.
 */
package com.peldavo.nplayer.net;

import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HLSSession {
	public long mNativeContext = 0;	
	
	public HLSSession(long context) {
		mNativeContext = context;		
	}

	private native long newNativeContext(long context);
	private native void releaseNativeContext();	
	private native String getVideoTracksNative();
	private native String getAudioTracksNative();
	private native String getIndexUrlNative();	
	private native boolean canPassthruNative();
	private native void startNative();
	private native void stopNative();
	private native void closeNative();
	
	@Override
    public void finalize() {
		release();
	}
	
	/**
	 * The zero check makes repeated calls, including the one from finalize, harmless.
	 */
	public void release() {
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}	
	
	public ArrayList getVideoTracks() {
		ArrayList array = new ArrayList<TrackInfo>();
		JSONArray jsonArray;
		try {
			// A JSONException stops parsing but still returns the tracks read before it, so an
			// unparseable string yields an empty list.
			jsonArray = new JSONArray(getVideoTracksNative());
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				TrackInfo info = new TrackInfo(object);					
				array.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;		
	}
	
	public ArrayList getAudioTracks() {
		ArrayList array = new ArrayList<TrackInfo>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(getAudioTracksNative());
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				TrackInfo info = new TrackInfo(object);					
				array.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;		
	}
	
	public String getIndexUrl() {
		return getIndexUrlNative();
	}
	
	public boolean canPassthru() {
		return canPassthruNative();
	}
	
	public void start() {
		startNative();
	}
	
	public void stop() {
		stopNative();
	}
	
	public void close() {
		closeNative();
	}
	
}
