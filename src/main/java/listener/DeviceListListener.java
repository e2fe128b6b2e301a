/*
 * Subscriber told of found devices, either as a whole list or one ProfileType at a time.
 */
package listener;

import app.dispatch.Subscriber2;

import app.protocol.ProfileType;

import java.util.List;

public interface DeviceListListener extends Subscriber2 {

    void onDevicesFound(List<ProfileType> deviceList);

    void onDeviceFound(ProfileType profile);

}
