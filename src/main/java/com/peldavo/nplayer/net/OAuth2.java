/*
 * Wraps a native OAuth2 client for one cloud provider, chosen by the type string that the factory
 * methods pass to the constructor. getAuthorizeUrl and getRedirectUri come from native code. login
 * hands an authorization code and a listener to native code, which answers through the private
 * onLogin or onError. Both post to mHandler, so the listener runs on the thread that constructed
 * the object, in the order native code reported.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2 {
	public interface OnOAuth2Listener {
		void onError(OAuth2 oAuth2, String origin, int code, String message);
		void onLogin(OAuth2 oAuth2, JSONObject object);		
	}
	
	/**
	 * Bound to the constructing thread's looper, and every listener call is delivered there.
	 */
	public Handler mHandler = new Handler();	
	
	public long mNativeContext = 0;
	
	private native long newNativeContext(String type);
	private native void releaseNativeContext();	
	private native String getAuthorizeUrlNative();
	private native String getRedirectUriNative();	
	private native void loginNative(String code, Object onOAuth2Listener);	
	
	public static OAuth2 newGoogleDrive() {
		OAuth2 oAuth2 = new OAuth2("Google Drive");
		return oAuth2;
	}
	
	public static OAuth2 newDropBox() {
		OAuth2 oAuth2 = new OAuth2("Dropbox");
		return oAuth2;
	}
	
	public static OAuth2 newAmazonCloudDrive() {
		OAuth2 oAuth2 = new OAuth2("Amazon Cloud Drive");
		return oAuth2;
	}
	
	public static OAuth2 newOneDrive() {
		OAuth2 oAuth2 = new OAuth2("OneDrive");
		return oAuth2;
	}
	
	public static OAuth2 newBox() {
		OAuth2 oAuth2 = new OAuth2("Box");
		return oAuth2;
	}
	
	public static OAuth2 newPCloud() {
		OAuth2 oAuth2 = new OAuth2("pCloud");
		return oAuth2;
	}
	
	public OAuth2(String type) {
		mNativeContext = newNativeContext(type);
	}
	
	public String getAuthorizeUrl() {
		return getAuthorizeUrlNative();
	}
	
	public String getRedirectUri() {
		return getRedirectUriNative();		
	}
	
	/**
	 * The zero check lets finalize call this again safely after an explicit release.
	 */
	public void release() {
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}	
	
	@Override
    public void finalize() {
		release();
	}
	
	/**
	 * Returns at once; the outcome arrives later on the handler thread through the listener.
	 */
	public void login(String code, OnOAuth2Listener onOAuth2Listener) {
		loginNative(code, onOAuth2Listener);
	}
	
	
	/**
	 * Called from native. The message is parsed as JSON on the handler thread. A parse failure is
	 * logged and delivered to the listener through onError.
	 */
	private void onLogin(final OnOAuth2Listener onOAuth2Listener, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject(message);
					onOAuth2Listener.onLogin(OAuth2.this, object);
				} catch (JSONException e) {
					e.printStackTrace();
					onOAuth2Listener.onError(OAuth2.this, "OAuth2", 0, e.getMessage());
				}
			}    		
		});	 
	}
	
	/**
	 * Unlike onLogin, the values are passed to the listener unchanged.
	 */
	private void onError(final OnOAuth2Listener onOAuth2Listener, final String origin, final int code, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {			
				onOAuth2Listener.onError(OAuth2.this, origin, code, message);		
			}    		
		});	         
	}
}
