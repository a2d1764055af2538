/*
 * Wraps a native UPnP device description, built either by fetching a URL or from an existing
 * native handle, and exposes its fields through native getters. Identity is the UDN joined to the
 * device type, which equals and hashCode use so devices can sit in the scanner's hash sets. Native
 * code reports the fetch outcome through onComplete or onError. Each hops to this device's handler
 * and then to the owning scanner's handler, carrying the result as an app.upnp task. release
 * detaches the handler and frees the native context.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import app.upnp.DeviceInfo;
import app.upnp.PendingRemovalTask;

public class UPnPDevice implements DeviceInfo {
	public long mNativeContext;
	public UPnPDevice.OnUPnPDeviceListener mListener = null;
	public Handler mHandler = new Handler();
	
	private native long getHandleNative();
	
	private native long newNativeContext(String url);
	private native long newNativeFromNativeContext(long deviceHandle);
	private native void releaseNativeContext();
	private native void cancelNative();
	
	private native String getBaseUrlNative();
	private native String getFriendlyNameNative();
	private native String getManufacturerNative();
	private native String getManufacturerUrlNative();
	private native String getModelDescriptionNative();
	private native String getModelNameNative();
	private native String getModelNumberNative();
	private native String getModelUrlNative();
	private native String getPresentationNative();
	private native String getTypeNative();
	private native String getUdnNative();
	private native String getUpcNative();
	private native String getUrlNative();
	private native String getXmlNative();
	
	public static interface OnUPnPDeviceListener {}
	
	/**
	 * Used by AddDeviceTask; the listener given here must be a ScannerDeviceListener, since
	 * onComplete and onError cast it to that type.
	 */
	public UPnPDevice(String url, OnUPnPDeviceListener listener) {
		mNativeContext = newNativeContext(url);
		mListener = listener;
	}
	
	/**
	 * Devices built this way keep a null listener, so onComplete and onError stop after the first
	 * hop and post nothing to a scanner.
	 */
	public UPnPDevice(int deviceHandle) {
		mNativeContext = newNativeFromNativeContext(deviceHandle);
	}

	public void cancel() {
		cancelNative();
	}

	public void finalize() {
		release();
	}

	/**
	 * Two devices are equal when their ids match as strings, case-sensitively; for example UDN
	 * uuid:1 with type T gives the id uuid:1::T.
	 */
	public boolean equals(Object object) {
		if (object != null)
			return this.getId().equals(((UPnPDevice)object).getId());
		return false;
	}
	
	/**
	 * Hashes the same id that equals compares, and gives 0 when the UDN is null.
	 */
	public int hashCode() {
		if (this.getUdn() != null)
			return this.getId().hashCode();
		return 0;
	}
	
	public long getHandle() {
		return getHandleNative();
	}

	public String getId() {
		return getUdn() + "::" + getType();
	}

	public String getBaseUrl() {
		return getBaseUrlNative();
	}
	
	public int getDeviceType() {
		return 1;
	}
	
	public String getFriendlyName() {
		return getFriendlyNameNative();
	}
	
	public String getManufacturer() {
		return getManufacturerNative();
	}
	
	public String getManufacturerUrl() {
		return getManufacturerUrlNative();
	}
	
	public String getModelDescription() {
		return getModelDescriptionNative();
	}
	
	public String getModelName() {
		return getModelNameNative();
	}
	
	public String getModelNumber() {
		return getModelNumberNative();
	}

	public String getModelUrl() {
		return getModelUrlNative();
	}

	public String getPresentation() {
		return getPresentationNative();
	}
	
	public String getType() {
		return getTypeNative();
	}
	
	public String getUdn() {
		return getUdnNative();
	}
	
	public String getUpc() {
		return getUpcNative();
	}
	
	public String getUrl() {
		return getUrlNative();
	}
	
	public String getXml() {
		return getXmlNative();
	}
	
	/**
	 * Two hops: first onto this device's handler, then onto the scanner's handler, where
	 * app.upnp.AddDeviceTask runs.
	 */
	public void onComplete() {
		// Locking this device keeps release from nulling mHandler between the check and the post.
		synchronized (UPnPDevice.this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							// Hand the finished device over to the scanner's handler
							ScannerDeviceListener listener = (ScannerDeviceListener) mListener;
							// The class-wide lock matches onAddDevice and release in UPnPScanner,
							// so the scanner's handler cannot be nulled mid-post.
							synchronized (UPnPScanner.class) {
								if (listener.addDeviceTask.scanner.mHandler != null) {
									listener.addDeviceTask.scanner.mHandler.post(new app.upnp.AddDeviceTask(listener, UPnPDevice.this));
								}
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Takes the same two hops as onComplete; only errorDescription and this device travel on to
	 * the scanner's handler.
	 */
	public void onError(final String url, final int errorCode, final String errorDescription) {
		synchronized (UPnPDevice.this) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							// Report the failed device to the scanner's handler
							ScannerDeviceListener listener = (ScannerDeviceListener) mListener;
							synchronized (UPnPScanner.class) {
								if (listener.addDeviceTask.scanner.mHandler != null) {
									listener.addDeviceTask.scanner.mHandler.post(new PendingRemovalTask(listener, errorDescription, UPnPDevice.this));
								}
							}
						}
					}
				});
			}
		}
	}
	
	public void release() {
		synchronized (this) {
			if (mHandler != null) {
				// Dropping queued runnables means no pending hop runs after release, and later
				// callbacks see a null handler and post nothing.
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
		
		// The native context is freed outside the lock and only once, because it is zeroed right
		// after release.
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
}
