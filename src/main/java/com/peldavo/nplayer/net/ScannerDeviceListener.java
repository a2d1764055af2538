/*
 * Links a pending device back to the task that created it, so device callbacks can reach the
 * owning scanner.
 */
package com.peldavo.nplayer.net;

public class ScannerDeviceListener implements UPnPDevice.OnUPnPDeviceListener {
    public final AddDeviceTask addDeviceTask;

    public ScannerDeviceListener(AddDeviceTask addDeviceTask) {
        this.addDeviceTask = addDeviceTask;
    }
}
