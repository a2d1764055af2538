/*
 * Java side of a native HTTP server, used as a process-wide singleton through sharedServer.
 * init(port) creates the native context and must come first; start, stop, credentials and the
 * document root all forward to native code. The class also creates native proxy URLs and HLS
 * sessions. Native code reports uploaded files through onPutFile, which forwards them to the
 * registered PutFileListener until release clears it.
 */
package com.peldavo.nplayer.net;

import org.json.JSONObject;

public class HttpServer {
	public final String TAG = "HttpServer";
	
	/**
	 * Created lazily on the first sharedServer call and kept for the life of the process.
	 */
	public static HttpServer sSharedServer = null;
	
	public interface PutFileListener {
		void onPutFile2(HttpServer httpServer, String filePath, long fileSize, long fileModifiedTime);
	}
	
	public PutFileListener mOnPutFileListener;
	
	public long mNativeContext = 0;
	
	/**
	 * Shared Instance
	 * @return HttpServer
	 */
	public static HttpServer sharedServer() {
		if (sSharedServer == null) {
			sSharedServer = new HttpServer();
		}
		
		return sSharedServer;
	}
	
	/**
	 * Set OnPutFileListener
	 * @param listener PutFileListener
	 */
	public void setOnPutFileListener(PutFileListener listener) {
		mOnPutFileListener = listener;
	}
	
	public static native String getLocalAddressNative();
	private native long newNativeContext(int port);
	private native void releaseNativeContext();	
	
	private native void setDocumentRootNative(String documentRoot);
	private native String getDocumentRootNative();	
	private native boolean isRunningNative();
	private native int getPortNative();
	private native void restartNative();
	private native void startNative();
	private native void stopNative();	
	private native void addCredentialNative(String username, String password);
	private native void removeCredentialNative(String username);
	private native void removeCredentialAllNative();	
	
	private native String getProxyUrlNative(String url);
	private native String getUPnPProxyUrlNative(String url, String headers);
	private native void freeUPnPProxyUrlNative(String url);
	
	private native long createHLSSessionNative(String deviceUUID, String options);
			
	@Override
	public void finalize() {		
		release();
	}
	
	public static String getLocalAddress() {
		return HttpServer.getLocalAddressNative();
	}

	public void init(int port) {
		mNativeContext = newNativeContext(port);
	}
	
	/**
	 * Clearing the listener first means put-file callbacks that arrive after release are dropped;
	 * the zero check makes a second call a no-op.
	 */
	public void release() {
		String message = "HttpServer release start : " + mNativeContext;

		mOnPutFileListener = null;
		  
		if (mNativeContext != 0) {	
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
	
	public void setDocumentRoot(String documentRoot) {
		setDocumentRootNative(documentRoot);
	}
	
	public String getDocuemtnRoot() {
		return getDocumentRootNative();
	}
	
	public boolean isRunning() {
		// Before init or after release there is no native context, so this answers false without
		// calling into native code.
		if (mNativeContext == 0) {
			return false;
		}
		
		return isRunningNative();
	}
		
	public int getPort() {
		return getPortNative();
	}
	
	public void restart() {
		restartNative();
	}
	
	public void start() {
		startNative();
	}
	
	public void stop() {
		stopNative();
	}
	
	public void addCredential(String username, String password) {
		addCredentialNative(username, password);
	}
	
	public void removeCredential(String username) {
		removeCredentialNative(username);
	}
	
	public void removeCredentialAll() {
		removeCredentialAllNative();
	}
	
	public String getProxyUrl(String url) {
		return getProxyUrlNative(url);
	}
	
	public UPnPProxyUrl getUPnPProxyUrl(String url, String headers) {
		UPnPProxyUrl proxyUrl = new UPnPProxyUrl(this, url, headers);
		return proxyUrl;
	}
	
	/**
	 * options crosses to native code as its JSON text, and a zero handle means creation failed,
	 * which is returned as null.
	 */
	public HLSSession createHLSSession(String url, JSONObject options) {
		long hlsSessionContext = createHLSSessionNative(url, options.toString());
		if (hlsSessionContext != 0) {
			HLSSession hlsSession = new HLSSession(hlsSessionContext);
			return hlsSession;
		} else {
			return null;
		}
	}
	
	
	// callback
	public void onPutFile(String filePath, long fileSize, long fileModifiedTime) {
		
		String message = "onPutFile : " + filePath;
		
		// With no listener, or after release has cleared it, the event is ignored.
		if ( mOnPutFileListener != null ) {
			mOnPutFileListener.onPutFile2(this, filePath, fileSize, fileModifiedTime);
		}
	}
	
	/**
	 * A native proxy URL whose lifetime follows this object: the constructor asks the server for
	 * it and finalize frees it. The server field keeps the server reachable while the URL exists.
	 */
	public class UPnPProxyUrl {
		public HttpServer server = null;
		public String url = null;			
		
		public UPnPProxyUrl(HttpServer server, String url, String headers) {
			this.server = server;		
			this.url = server.getUPnPProxyUrlNative(url, headers);
		}
		
		@Override
		public void finalize() {
			server.freeUPnPProxyUrlNative(url);
		}
	}
}
