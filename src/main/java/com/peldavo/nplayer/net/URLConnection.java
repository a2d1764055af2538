/*
 * Runs a native URL request, optionally with a start offset and a POST body, and relays native
 * events (setup, connect, data, error, completion, teardown) to one listener. Every relay first
 * checks the cancel flag, then calls the listener under this object's lock. cancel and release
 * also take that lock to clear the listener, so a listener is never called after it has been
 * cleared. cancel also stops the native request, and release frees the native context once.
 */
package com.peldavo.nplayer.net;

import java.nio.ByteBuffer;

public class URLConnection {
	public boolean mIsCanceled = false;
	public long mNativeContext;

	private native long newNativeContext(String url, long range, String postData, boolean prepareOnly);
	private native void releaseNativeContext();
	public native void cancelNative();

	public OnURLConnectionListener mOnURLConnectionListener;

	public interface OnURLConnectionListener {
		public void onComplete(URLConnection connection);
		public void onConnect(URLConnection connection, URLResponse response);
		public void onError(URLConnection connection, String url, int errorCode, String errorDescription);
		public void onRecevieData(URLConnection connection, byte[] data);
		public void onRecevieData(URLConnection connection, ByteBuffer buffer);
		public void onSetup(URLConnection connection);
		public void onTearDown(URLConnection connection);
	}

	public URLConnection(String url, OnURLConnectionListener listener) {
		mOnURLConnectionListener = listener;
		// When no range or body is given, 0 and an empty string are passed; prepareOnly is true
		// for every constructor except the last one.
		mNativeContext = newNativeContext(url, 0, "", true);
	}

	public URLConnection(String url, long range, OnURLConnectionListener listener) {
		mOnURLConnectionListener = listener;
		mNativeContext = newNativeContext(url, range, "", true);
	}

	public URLConnection(String url, long range, OnURLConnectionListener listener, String postData) {
		mOnURLConnectionListener = listener;
		mNativeContext = newNativeContext(url, range, postData, true);
	}

	public URLConnection(String url, OnURLConnectionListener listener, boolean prepareOnly) {
		mOnURLConnectionListener = listener;
		mNativeContext = newNativeContext(url, 0, "", prepareOnly);
	}

	public void cancel() {
		// Set before the lock so relays that start later return without locking; relays already
		// waiting on the lock find the listener cleared.
		mIsCanceled = true;

		synchronized (this) {
			mOnURLConnectionListener = null;
		}

		cancelNative();
	}

	public void finalize() {
		release();
	}

	public void onComplete() {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onComplete(URLConnection.this);
		}
	}

	public void onConnect(String url, long contentLength, String filename) {
		if (mIsCanceled) return;

		synchronized (this) {
			// A fresh URLResponse is built from the native values on each connect, and only when a
			// listener is present.
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onConnect(URLConnection.this,  new URLResponse(url, contentLength, filename));
		}
	}

	public void onError(final String url, final int errorCode, final String errorDescription) {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onError(URLConnection.this,  url, errorCode, errorDescription);
		}
	}

	public void onReceiveData(final byte[] buffer) {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onRecevieData(URLConnection.this, buffer);
		}
	}

	public void onReceiveData(final ByteBuffer buffer) {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onRecevieData(URLConnection.this, buffer);
		}
	}

	public void onSetup() {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onSetup(URLConnection.this);
		}
	}

	public void onTearDown() {
		if (mIsCanceled) return;

		synchronized (this) {
			if (mOnURLConnectionListener != null)
				mOnURLConnectionListener.onTearDown(URLConnection.this);
		}
	}

	public void release() {
		synchronized (this) {
			// Clearing under the lock waits for any relay in progress to finish before the native
			// context is freed.
			mOnURLConnectionListener = null;
		}

		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
}
