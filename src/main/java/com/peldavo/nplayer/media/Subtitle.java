/*
 * Wraps a native subtitle context whose handle is kept in mNativeContext: each constructor creates
 * it for a given frame width and height, and release frees it once and zeroes the handle, which
 * finalize also calls. Content is loaded from a path, a stream or a string; the path and stream
 * loaders take the extension from the file name, while loadFromString receives it directly. Time
 * values are divided by 1000 on the way into native code and multiplied by 1000 on the way back.
 * Text and bitmap updates reach the registered listener through onSubtitleChanged and
 * onSubtitleBitmapChanged.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.peldavo.nplayer.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class Subtitle {
    public long mNativeContext;
    public String mPath;
    public String mUrl;
    public String mFileName;
    public final String TAG = "Subtitle";
    /**
     * Stays empty until a text update arrives while a listener is set.
     */
    public String mLastSubtitleText = new String();

    public OnSubtitleListener mOnSubtitleListener;
    public interface OnSubtitleListener {
        void onSubtitleText(Subtitle subtitle, String text);
        void onSubtitleBitmap(Subtitle subtitle, Bitmap image);
    }

    public void setOnSubtitleListener(OnSubtitleListener listener) {
        mOnSubtitleListener = listener;
    }

    public Subtitle(String url, int width, int height) {
        mUrl = url;
        mNativeContext = newNativeContext(width, height);
    }

    /**
     * Creates the context, then attaches it to an existing native media handle; mUrl, mPath and
     * mFileName stay null.
     */
    public Subtitle(long subtitle_handle, int width, int height) {
        mNativeContext = newNativeContext(width, height);
        setSubtitleNative(subtitle_handle);
    }

    @Override
    public void finalize() {
        release();
    }

    /**
     * The zero check means repeated calls, including the one from finalize after an explicit
     * release, free the context only once.
     */
    public void release() {
        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    public String getPath() {
        return mPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLastSubtitleText() {
        return mLastSubtitleText;
    }

    public boolean load(String path) {
        mPath = path;
        mFileName = Util.getFileName(path);

        // The extension is everything after the last dot, so "movie.en.srt" gives "srt"; a name
        // without a dot gives an empty extension.
        int index = mFileName.lastIndexOf('.');

        String ext = "";
        if (index != -1) {
            ext = mFileName.substring(index + 1);
        }

        if (!loadNative(mPath, ext)) {
            return false;
        }

        return true;
    }

    public boolean load(String path, String fileName) {
        mPath = path;
        mFileName = fileName;

        int index = mFileName.lastIndexOf('.');

        String ext = "";
        if (index != -1) {
            ext = mFileName.substring(index + 1);
        }

        if (!loadNative(mPath, ext)) {
            return false;
        }

        return true;
    }

    /**
     * Reads the whole stream into one string in 1024-char chunks and hands it to loadFromString
     * with the extension from fileName. An unknown charset name makes the InputStreamReader
     * constructor throw UnsupportedEncodingException, an IOException, before anything is read;
     * otherwise the finally block closes the reader and with it the stream.
     */
    public boolean load(InputStream inputStream, String fileName, @Nullable String charsetName) throws IOException {
        mFileName = fileName;

        int index = mFileName.lastIndexOf('.');

        String ext = "";
        if (index != -1) {
            ext = mFileName.substring(index + 1);
        }

        if (charsetName != null && charsetName.equalsIgnoreCase("auto")) {
            // no charset detection is done; the default charset is used
            charsetName = null;
        }

        Reader reader = new BufferedReader(charsetName != null
                ? new InputStreamReader(inputStream, charsetName)
                : new InputStreamReader(inputStream));
        try {
            int length;
            char[] buffer = new char[1024];
            Writer writer = new StringWriter();

            while ((length = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, length);
            }

            String text = writer.toString();
            if (!loadFromString(text, ext)) {
                return false;
            }

            return true;
        } finally {
            reader.close();
        }
    }

    public boolean loadFromString(String string, String ext) {
        if (mFileName == null) {
            // Fills in a name only when none was set, e.g. ext "ass" gives "unknown.ass", so a
            // name set by the stream loader is kept.
            mFileName = "unknown." + ext;
        }
        if (!loadFromStringNative(string, ext)) {
            return false;
        }
        return true;
    }

    public void sync(double time) {
        // Example: 1500 is passed to native code as 1.5.
        syncNative(time / 1000.0);
    }

    public void seek(double time) {
        seekNative(time / 1000.0);
    }

    public double getPreviousTime() {
        // Example: a native 2.25 is returned as 2250.0.
        return getPreviousTimeNative() * 1000.0;
    }

    public double getNextTime() {
        return getNextTimeNative() * 1000.0;
    }

    /**
     * Passed through without the factor of 1000 used by the time methods.
     */
    public double getDelay() {
        return getDelayNative();
    }

    public void setDelay(double delay) {
        setDelayNative(delay);
    }

    public int getFrameWidth() {
        return getFrameWidthNative();
    }

    public int getFrameHeight() {
        return getFrameHeightNative();
    }

    public double[] currentTimingInfo() {
        return currentTimingInfoNative();
    }

    public int getTrackCount() {
        return getTrackCountNative();
    }

    public String getTrack(int index) {
        return getTrackNative(index);
    }

    public void selectTrack(int index) {
        selectTrackNative(index);
    }

    public void deselectTrack(int index) {
        deselectTrackNative(index);
    }

    public boolean exportSRT(int index, String outputFile) {
        return exportSRTNative(index, outputFile);
    }

    public boolean exportVTT(int index, String outputFile) {
        return exportVTTNative(index, outputFile);
    }

    public void updateFontCache() {
        updateFontCacheNative();
    }

    /**
     * The text is recorded as the last subtitle only while a listener is set.
     */
    private void onSubtitleChanged(String text) {
        if (mOnSubtitleListener != null) {
            mLastSubtitleText = text;
            mOnSubtitleListener.onSubtitleText(this, text);
        }
    }

    private void onSubtitleBitmapChanged(Bitmap bitmap) {
        if (mOnSubtitleListener != null) {
            mOnSubtitleListener.onSubtitleBitmap(this, bitmap);
        }
    }

    /**
     * Private native methods
     */

    private native void setSubtitleNative(long mediaHandle);
    private native boolean loadNative(String fileName, String extension);
    private native boolean loadFromStringNative(String fileContent, String extension);
    /**
     * Its result is stored in mNativeContext, and release treats zero as no context.
     */
    private native long newNativeContext(int width, int height);
    private native void syncNative(double time);
    private native void seekNative(double time);
    private native void releaseNativeContext();
    private native double getPreviousTimeNative();
    private native double getNextTimeNative();
    private native double getDelayNative();
    private native void setDelayNative(double delay);
    private native int getFrameWidthNative();
    private native int getFrameHeightNative();
    private native double[] currentTimingInfoNative();
    private native int getTrackCountNative();
    private native String getTrackNative(int index);
    private native void selectTrackNative(int index);
    private native void deselectTrackNative(int index);
    private native boolean exportSRTNative(int index, String outputFile);
    private native boolean exportVTTNative(int index, String outputFile);
    private native void updateFontCacheNative();
}
