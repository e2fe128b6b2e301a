/*
 * Gson holder for a single value read from the device_id JSON key.
 */
package connection2;

import com.google.gson.annotations.SerializedName;

public class DeviceIdInfo {

    @SerializedName("device_id")
    public String deviceId;

    public String getDeviceId() {
        return this.deviceId;
    }

}
