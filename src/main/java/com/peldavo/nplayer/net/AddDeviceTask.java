/*
 * Runs on the scanner's handler to build a device from a discovered URL and park it in the
 * scanner's pending set until the device reports back.
 */
package com.peldavo.nplayer.net;

public class AddDeviceTask implements Runnable {
    public final UPnPScanner scanner;
    public final String url;

    public AddDeviceTask(UPnPScanner scanner, String url) {
        this.scanner = scanner;
        this.url = url;
    }

    public void run() {
        UPnPDevice device = new UPnPDevice(url, new ScannerDeviceListener(this));
        scanner.mPendingDevices.add(device);
    }
}
