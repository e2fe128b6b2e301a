/*
 * Holds one scan result as a plain data object that Gson fills from, or writes to, the snake_case
 * JSON keys named in each @SerializedName.
 */
package device.scan;

import app.util.json.MacUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ScanInfo {
    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("service_id")
    public String serviceId;
    /**
     * Gson leaves this 0 when the key is absent, like false for sameOpenId.
     */
    @SerializedName("device_type")
    public int deviceType;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("mac_address")
    public String macAddress;
    @SerializedName("device_id")
    public String  deviceId;
    /**
     * Gson reads and writes a byte[] as a JSON array of numbers.
     */
    @SerializedName("customized_data")
    public byte[] customizedData;
    @SerializedName("is_same_openid")
    public boolean sameOpenId;
    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;
    @SerializedName("remote_avatar_url")
    public String remoteAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;
    @SerializedName("account")
    public String account;

    @Override
    public String toString() {
        // Only the MAC passes through MacUtils.maskMac; other fields print as they stand, null as
        // null, and customizedData as a list of signed byte values.
        return "ScanInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", deviceType=" + deviceType +
                ", od='" + openId + '\'' +
                ", mac='" + MacUtils.maskMac(macAddress) + '\'' +
                ", dd='" + deviceId + '\'' +
                ", customizedData=" + Arrays.toString(customizedData) +
                ", sd:" + sameOpenId +
                ", selfAvatar" + selfAvatarUrl +
                ", remoteAvatar=" + remoteAvatarUrl +
                ", selfVivoNickName=" + selfVivoNickName +
                ", account='" + account + '\'' +
                '}';
    }
}
