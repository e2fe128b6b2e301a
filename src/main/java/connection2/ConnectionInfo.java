/*
 * Holds the details of one device connection, filled by Gson from the snake_case JSON keys named
 * in SerializedName: the token, the device name and id, the direction, self and remote profile
 * data, and extra info.
 */
package connection2;

import com.google.gson.annotations.SerializedName;

public class ConnectionInfo {

    @SerializedName("auth_token")
    public String authToken;

    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("is_incoming_connection")
    public boolean isIncomingConnection;

    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;

    @SerializedName("self_open_id")
    public String selfOpenId;

    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;

    @SerializedName("remote_avatar_url")
    public String remoteAvatarUrl;

    @SerializedName("extra_info")
    public String extraInfo;

    @SerializedName("is_same_open_id")
    public boolean isSameOpenId;

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Prints *** in place of a non-null authToken so the token value stays out of logs; all other
     * fields print as stored under shorter labels (endPointName, dd, od, isOd).
     */
    public String toString() {
        return "ConnectionInfo{authToken='" + (this.authToken == null ? "null" : "***") + "', endPointName='" + this.deviceName + "', isIncomingConnection=" + this.isIncomingConnection + ", dd='" + this.deviceId + "', selfVivoNickName='" + this.selfVivoNickName + "', od='" + this.selfOpenId + "', selfAvatar='" + this.selfAvatarUrl + "', remoteAvatar='" + this.remoteAvatarUrl + "', extraInfo='" + this.extraInfo + "', isOd=" + this.isSameOpenId + "}";
    }
}
