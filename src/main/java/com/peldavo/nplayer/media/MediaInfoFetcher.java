/*
 * Wraps a native media-information fetcher: the constructor creates a native context tied to a
 * language, and fetch and cancel forward to native code. Results come in as UTF-8 JSON bytes or as
 * an error, and onFetch and onError hand them to the listener on the Handler's thread. release
 * clears the Handler under the object lock, so later results are dropped, and then frees the
 * native context once.
 */
package com.peldavo.nplayer.media;

import android.os.Handler;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoFetcher {
    public long mNativeContext;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs this object, and that thread must have a Looper.
     */
    public Handler mHandler = new Handler();

    public static native String extractMediaFileInfoNative(String url);

    public static String extractMediaFileInfo(String url) {
        return extractMediaFileInfoNative(url);
    }

    public MediaInfoFetcher(String language) {
        mNativeContext = newNativeContext(language);
    }

    public void release() {

        // This uses the same lock as onFetch and onError, so a post either completes before the
        // handler is nulled or sees null and is skipped; already queued callbacks are removed too.
        synchronized (this) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }

        // Zeroing the context makes a second call, for example from finalize after an explicit
        // release, skip the native release.
        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    @Override
    public void finalize() {
        release();
    }

    private void onFetch(final OnMediaInfoFetcherListener listener, final byte[] data) {
        synchronized (this) {
            if (mHandler != null) {
                final MediaInfoFetcher mediaInfoFetcher = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String json = null;
                        // A JSONException from a malformed payload is only printed, so in that
                        // case the listener gets neither onFetch nor onError.
                        try {
                            json = new String(data, Charset.forName("UTF-8"));
                            listener.onFetch(mediaInfoFetcher, new JSONObject(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void onError(final OnMediaInfoFetcherListener listener,
                                    final String url,
                                    final int status,
                                    final String desc) {
        synchronized (this) {
            if (mHandler != null) {
                final MediaInfoFetcher mediaInfoFetcher = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(mediaInfoFetcher, url, status, desc);
                    }
                });
            }
        }
    }

    public String getLanguage() {
        return getLanguageNative();
    }

    public void setLanguage(String language) {
        setLanguageNative(language);

    }

    private native void setLanguageNative(String language);

    private native String getLanguageNative();

    private native long newNativeContext(String language);

    private native void releaseNativeContext();

    private native void fetchNative(String userName, String password, Object listener, boolean download);

    public void fetch(String userName, String password, OnMediaInfoFetcherListener listener, boolean download) {
        fetchNative(userName, password, listener, download);
    }

    private native void cancelNative();

    public void cancel() {
        cancelNative();
    }

    public interface OnMediaInfoFetcherListener {
        void onFetch(MediaInfoFetcher mediaInfoFetcher, JSONObject json);
        void onError(MediaInfoFetcher mediaInfoFetcher, String url, int error, String desc);
    }
}
