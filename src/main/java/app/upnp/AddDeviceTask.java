/*
 * A Runnable that moves a scanned device out of the pending collection and into the known device
 * collection, both reached through the scanner listener's field chain. It notifies every
 * registered listener only when the device was not already known.
 */
package app.upnp;

import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.net.UPnPScanner.OnUPnPScannerListener;
import com.peldavo.nplayer.net.ScannerDeviceListener;

public class AddDeviceTask implements Runnable {
    public final ScannerDeviceListener scanner;
    public final UPnPDevice device;

    public AddDeviceTask(ScannerDeviceListener scanner, UPnPDevice device) {
        this.scanner = scanner;
        this.device = device;
    }

    @Override
    public void run() {
        // Removal from pending happens first, so the device leaves pending even when it turns out
        // to be a duplicate.
        scanner.addDeviceTask.scanner.mPendingDevices.remove(this.device);

        // This check keeps duplicates out of the list and stops listeners hearing about the same
        // device twice.
        if (!scanner.addDeviceTask.scanner.mDevices.contains(this.device)) {
            scanner.addDeviceTask.scanner.mDevices.add(this.device);
            for (OnUPnPScannerListener l : scanner.addDeviceTask.scanner.mListeners) {
                l.onDeviceAdded(this.device);
            }
            
            String msg = "onAddDevice(" + device.getFriendlyName() + ")";
        }
    }
}
