/*
 * A contract that describes a device by a display name and an integer type code.
 */
package app.upnp;

public interface DeviceInfo {

    String getFriendlyName();
    
    int getDeviceType();
}
