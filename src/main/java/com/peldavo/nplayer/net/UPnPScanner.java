/*
 * Discovers UPnP devices through a native scanner and keeps the found ones in sets keyed by device
 * id. Native code calls onAddDevice with a URL, which posts an AddDeviceTask that builds a pending
 * device. The device's completion or error then comes back onto this scanner's handler.
 * onRemoveDevice looks the id up among known devices on the handler, notifies listeners and then
 * drops the device. release clears both sets, detaches the handler and frees the native context.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;

public class UPnPScanner {
	public long mNativeContext;
	public ArrayList<OnUPnPScannerListener> mListeners = new ArrayList<>();
	/**
	 * Created with the scanner, so construct it on a thread with a Looper; it is null after
	 * release, which stops new posts.
	 */
	public Handler mHandler = new Handler();
	public HashSet<UPnPDevice> mDevices = new HashSet<>();
	public HashSet<UPnPDevice> mPendingDevices = new HashSet<>();

	private native long newNativeContext();
	private native void releaseNativeContext();

	private native void refreshNative();
	private native void startNative();
	private native void stopNative();
	
	private native String getFilterCriteriaNative();
	private native void setFilterCriteriaNative(String criteria);
	
	public static interface OnUPnPScannerListener {
		public void onDeviceAdded(UPnPDevice device);
		public void onDeviceRemoved(UPnPDevice device);
	}

	public UPnPScanner() {
		mNativeContext = newNativeContext();
	}

	public void addListener(UPnPScanner.OnUPnPScannerListener listener) {
		mListeners.add(listener);
	}

	public void clear() {
		mPendingDevices.clear();
		mDevices.clear();
	}

	public void finalize() {
		release();
	}

	public ArrayList<UPnPDevice> getDevices() {
		return new ArrayList<UPnPDevice>(mDevices);
	}

	public String getFilterCriteria() {
		return getFilterCriteriaNative();
	}
	
	public void onAddDevice(String url) {
		// The class-wide lock is shared with UPnPDevice callbacks and release, which keeps the
		// null check and the post together.
		synchronized (UPnPScanner.class) {
			if (mHandler != null) {
				mHandler.post(new AddDeviceTask(this, url));
			}
		}
	}

	public void onRemoveDevice(final String id) {
		synchronized (UPnPScanner.class) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						// Ids are compared ignoring case, so uuid:A::T matches uuid:a::T. The
						// break right after removal keeps the loop from stepping the set's
						// iterator again after the set has changed.
						for (UPnPDevice device : mDevices) {
							String deviceId = device.getUdn() + "::" + device.getType();
							if (id.equalsIgnoreCase(deviceId)) {
								for (OnUPnPScannerListener listener : mListeners) {
									listener.onDeviceRemoved(device);
								}
								mDevices.remove(device);
								String message = "onRemoveDevice(" + device.getFriendlyName() + ")";
								break;
							}
						}
					}
				});
			}
		}
	}

	public void refresh() {
		refreshNative();
	}

	public void release() {
		clear();

		synchronized (UPnPScanner.class) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}

		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}

	public void removeListener(UPnPScanner.OnUPnPScannerListener listener) {
		mListeners.remove(listener);
	}

	public void setFilterCriteria(String criteria) {
		setFilterCriteriaNative(criteria);
	}
	
	public void start() {
		startNative();
	}
	
	public void stop() {
		stopNative();
	}
}
