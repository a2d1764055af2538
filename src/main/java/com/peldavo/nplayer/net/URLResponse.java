/*
 * Holds what a connect event reports: the URL, the content length and a file name, all set once at
 * construction and read through getters.
 */
package com.peldavo.nplayer.net;

public class URLResponse {
    public long mContentLength;
    public String mFilename;
    public String mUrl;

    public URLResponse(String url, long contentLength, String filename) {
        mUrl = url;
        mContentLength = contentLength;
        mFilename = filename;
    }

    public long getContentLenght() {
        return mContentLength;
    }

    public String getFilename() {
        return mFilename;
    }

    public String getUrl() {
        return mUrl;
    }
}
