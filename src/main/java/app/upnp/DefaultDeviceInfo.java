/*
 * A DeviceInfo whose type is always 2; getFriendlyName always throws NullPointerException.
 */
package app.upnp;

public class DefaultDeviceInfo implements DeviceInfo {

    @Override
    public String getFriendlyName() {
        throw null;
    }

    @Override
    public int getDeviceType() {
        return 2;
    }
}
