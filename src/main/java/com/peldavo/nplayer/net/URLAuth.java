/*
 * Wraps a native session for a URL that init opens and keepalive keeps going, both returning int
 * codes from native code. getUrl reads a URL back from that session, and release frees the native
 * context once.
 */
package com.peldavo.nplayer.net;

public class URLAuth {
	public final static int ERROR_UNKNOWN = -10001;
	public final static int ERROR_LICENSE_NOT_FOUND = -10002;
	public final static int ERROR_MULTIPLE_CONNECTIONS = -10003;
	public final static int ERROR_ABORT = -10099;

	public long mNativeContext;

	private native long newNativeContext();
	private native void releaseNativeContext();

	private native int initNative(String url);
	private native void closeNative();
	private native int keepaliveNative();

	private native String getUrlNative();

	public URLAuth() {
		mNativeContext = newNativeContext();
	}

	public void close() {
		closeNative();
	}

	public void finalize() {
		release();
	}

	public int init(String url) {
		return initNative(url);
	}

	public int keepalive() {
		return keepaliveNative();
	}

	public String getUrl() {
		return getUrlNative();
	}

	public void release() {
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}

	/**
	 * True when the marker appears anywhere in the URL, for example inside a query string; null
	 * gives false.
	 */
	public static boolean isAuthURL(String url) {
		if (url == null) return false;
		return url.indexOf("_LIC_=") != -1;
	}
}
