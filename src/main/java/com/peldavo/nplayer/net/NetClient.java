/*
 * Runs native file-listing and delete operations for one protocol type and reports their progress
 * to Java listeners. enumerate and remove pass the listener object to native code, which calls the
 * onSetup, onItem, onError, onComplete or onTearDown overload that matches the listener's type. By
 * default each callback is posted to mHandler, so listeners run on the thread that built the
 * client; otherwise they run directly on the calling thread. release empties the handler queue and
 * nulls the handler under the lock the callbacks take, so later callbacks are dropped, and then
 * frees the native context.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import java.nio.charset.Charset;

public class NetClient {
	/**
	 * Native code decides the callback order; onItem receives each item already decoded from UTF-8
	 * into a String.
	 */
	public interface OnEnumerateListener {
		void onSetup(NetClient netClient);
		void onTearDown(NetClient netClient);
		void onComplete(NetClient netClient);
		void onError(NetClient netClient, String origin, int code, String message);
		void onItem(NetClient netClient, String item);
	};
	
	public interface OnRemoveListener {
		void onSetup(NetClient netClient);
		void onTearDown(NetClient netClient);
		void onComplete(NetClient netClient);
		void onError(NetClient netClient, String origin, int code, String message);
		void onItem(NetClient netClient, String item);
	}

	public static final String TAG = "NetClient";
	
	static final public String KEY_ITEM_INDEX = "index";
	static final public String KEY_ITEM_NAME = "name";
	static final public String KEY_ITEM_TYPE = "type";
	static final public String KEY_ITEM_URL = "URL";
	static final public String KEY_ITEM_ENCODING = "Encoding";
	static final public String KEY_ITEM_TRANSFER_MODE = "TransferMode";
	static final public String KEY_ITEM_FILE_SIZE = "fileSize";
	static final public String KEY_ITEM_FILE_MODIFIED_DATE = "fileModifiedDate";
	
	static final public String ITEM_TYPE_SERVER = "Server";
	static final public String ITEM_TYPE_DIRECTOY = "Directory";
	static final public String ITEM_TYPE_FILE = "File";
	
	static final public String TYPE_NONE = "none";	
	static final public String TYPE_LOCAL = "Local";
	static final public String TYPE_WEBDAV = "WebDAV";
	static final public String TYPE_SMB = "SMB";
	static final public String TYPE_NFS = "NFS";
	static final public String TYPE_FTP = "FTP";
	static final public String TYPE_SFTP = "SFTP";	
	static final public String TYPE_GOOGLE_DRIVE = "Google Dirve";
	
	
	/**
	 * When true, callbacks are queued on mHandler; when false, listeners run on whatever thread
	 * native code calls from.
	 */
	public boolean mIsRetOnMessageHandler = true;
	/**
	 * Created with the constructing thread's looper, so the client must be built on a thread that
	 * has one.
	 */
	public Handler mHandler = new Handler();
	
	
	private native long newNativeContext(String type);
	private native void releaseNativeContext();
	private native void cancelNative();
	private native void enumerateNative(String url, Object onEnumerateListener);
	private native void removeNative(String[] urls, Object onRemoveListener);
	
	public long mNativeContext = 0;
	
	public static String isNetClientType(String url) {
		if (url.toLowerCase().startsWith("http")) {
			return TYPE_WEBDAV;
		}
		if (url.toLowerCase().startsWith("ftp")) {
			return TYPE_FTP;
		}
		if (url.toLowerCase().startsWith("sftp")) {
			return TYPE_SFTP;
		}
		if (url.toLowerCase().startsWith("/")) {
			return TYPE_LOCAL;
		}
		if (url.toLowerCase().startsWith("file")) {
			return TYPE_LOCAL;
		}
		if (url.toLowerCase().startsWith("smb")) {
			return TYPE_SMB;
		}
		if (url.toLowerCase().startsWith("nfs")) {
			return TYPE_NFS;
		}
		if (url.toLowerCase().startsWith("googledrive")) {
			return TYPE_GOOGLE_DRIVE;
		}
		return null;
	} 
	
	/**
	 * Without an argument the client handles the Local type.
	 */
	public NetClient() {
		mNativeContext = newNativeContext(TYPE_LOCAL);
	}
	
	public NetClient(String type) {
		mNativeContext = newNativeContext(type);		
	}
	
	public void release() {
		// Holding the callbacks' lock here keeps any callback from posting between the queue being
		// cleared and the handler being nulled.
		synchronized(this) {
			if (mHandler != null) {				
				// Passing null removes every pending callback and message, so listener calls that
				// are queued but not yet run never fire.
				mHandler.removeCallbacksAndMessages(null);				
			}
			mHandler = null;
		}
		
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}	
	
	@Override
    public void finalize() {
		release();
	}
	
	public void cancel() {
		cancelNative();
	}
	
	/**
	 * Results arrive through the on* callbacks below, not as a return value.
	 */
	public void enumerate(String url, OnEnumerateListener onEnumerateListener) {
		enumerateNative(url, onEnumerateListener);
	}
	
	public void remove(String[] urls, OnRemoveListener onRemoveListener) {
		removeNative(urls, onRemoveListener);
	}
	
 	// called from native:    
 	public void onSetup(final OnEnumerateListener onEnumerateListener) {
 		if (mIsRetOnMessageHandler) {
 			synchronized (this) {
	 			// After release mHandler is null, and the event is then dropped rather than
	 			// delivered.
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onEnumerateListener.onSetup(NetClient.this);						
						}
					});
	 			}
 			}
 		} else {
 			onEnumerateListener.onSetup(this);
 		}
    }
    
    // called from native:
    public void onTearDown(final OnEnumerateListener onEnumerateListener) {    	
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onEnumerateListener.onTearDown(NetClient.this);						
						}
					});
	 			}
	 		}
    	} else {
    		onEnumerateListener.onTearDown(this);
    	}
    }
    
    // called from native:
    public void onComplete(final OnEnumerateListener onEnumerateListener) {
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onEnumerateListener.onComplete(NetClient.this);						
						}
					});
	 			}
	 		}
    	} else {
    		onEnumerateListener.onComplete(this);
    	}
    }
    
    // called from native:
    public void onError(final OnEnumerateListener onEnumerateListener, final String origin, final int code, final String message) {
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onEnumerateListener.onError(NetClient.this, origin, code, message);						
						}
					});
	 			}
	 		}
    	} else {
    		onEnumerateListener.onError(this, origin, code, message);
    	}
    }
    
    // called from native:
    public void onItem(final OnEnumerateListener onEnumerateListener, byte[] item) {
    	// Decoded on the calling thread before posting, so the Runnable captures the String rather
    	// than the byte array.
    	final String strItem = new String(item, Charset.forName("UTF-8"));
    	
    	if (mIsRetOnMessageHandler) {
    		synchronized (this) {
    			if (mHandler != null) {
    				mHandler.post(new Runnable() {			
    					@Override
    					public void run() {
    						onEnumerateListener.onItem(NetClient.this, strItem);
    					}  		
    				});	         				
    			}	         			
    		}
    	} else {
    		onEnumerateListener.onItem(this, strItem);
    	}
    }
    
 	// called from native:    
 	public void onSetup(final OnRemoveListener onRemoveListener) {
 		// Same delivery rules as the enumerate callbacks; native code selects this overload by the
 		// listener's interface type.
 		if (mIsRetOnMessageHandler) {
 			synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onRemoveListener.onSetup(NetClient.this);						
						}
					});
	 			}
 			}
 		} else {
 			onRemoveListener.onSetup(this);
 		}
    }
    
    // called from native:
    public void onTearDown(final OnRemoveListener onRemoveListener) {    	
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onRemoveListener.onTearDown(NetClient.this);						
						}
					});
	 			}
	 		}
    	} else {
    		onRemoveListener.onTearDown(this);
    	}
    }
    
    // called from native:
    public void onComplete(final OnRemoveListener onRemoveListener) {
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onRemoveListener.onComplete(NetClient.this);						
						}
					});
	 			}
	 		}
    	} else {
    		onRemoveListener.onComplete(this);
    	}
    }
    
    // called from native:
    public void onError(final OnRemoveListener onRemoveListener, final String origin, final int code, final String message) {
    	if (mIsRetOnMessageHandler) {
	 		synchronized (this) {
	 			if (mHandler != null) {
	 				mHandler.post(new Runnable() {
						@Override
						public void run() {
							onRemoveListener.onError(NetClient.this, origin, code, message);						
						}
					});
	 			}
	 		}
    	} else {
    		onRemoveListener.onError(this, origin, code, message);
    	}
    }
    
    // called from native:
    public void onItem(final OnRemoveListener onRemoveListener, byte[] item) {
    	final String strItem = new String(item, Charset.forName("UTF-8"));
    	
    	if (mIsRetOnMessageHandler) {
    		synchronized (this) {
    			if (mHandler != null) {
    				mHandler.post(new Runnable() {			
    					@Override
    					public void run() {
    						onRemoveListener.onItem(NetClient.this, strItem);
    					}  		
    				});	         				
    			}	         			
    		}
    	} else {
    		onRemoveListener.onItem(this, strItem);
    	}
    }
    
    /**
     * Affects only callbacks that arrive after the change; ones already posted still run on the
     * handler.
     */
    public void setRetOnMessageHandler(boolean retOnMessageHandler) {
    	mIsRetOnMessageHandler = retOnMessageHandler;
    }
}
