/*
 * Plain mutable holder of one device's type, name, address, connected and enabled flags.
 */
package app.model;

public class DeviceStatus {
    public int type;
    public String deviceName;
    public String deviceAddress;
    public boolean connected;
    public boolean enabled;
}
