/*
 * A Runnable that drops a device from the scanner's pending collection through the same field
 * chain AddDeviceTask uses. It does not add the device to the known devices and does not notify
 * listeners; the error text is only built into a local string.
 */
package app.upnp;

import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.net.ScannerDeviceListener;

public class PendingRemovalTask implements Runnable
{
    public final ScannerDeviceListener scanner;
    public final String error;
    public final UPnPDevice device;
    public PendingRemovalTask(ScannerDeviceListener scanner, String error, UPnPDevice device) {
        this.scanner = scanner;
        this.error = error;
        this.device = device;
    }

    @Override
    public void run() {
        String msg = "onError:" + error;
        scanner.addDeviceTask.scanner.mPendingDevices.remove(this.device);
    }
}
