/*
 * Holds the details of one NFC touch event as public fields. Gson's SerializedName maps each field
 * to a snake_case JSON key. The same object can also cross Android process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in lockstep. CREATOR rebuilds
 * objects through that constructor.
 */
package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NfcTouchedInfo implements Parcelable {

    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("device_name")
    public String deviceName;
    @SerializedName("service_id")
    public String serviceId;
    @SerializedName("self_avatar_url")
    public String selfAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    public String selfVivoNickName;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("is_transfer_scene")
    public boolean isTransferScene;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("extra")
    public String extra;
    @SerializedName("device_type")
    public int deviceType;

    @SerializedName("sequence_id")
    public long sequenceId;

    public NfcTouchedInfo() {
    }

    @Override
    public String toString() {
        return "NfcTouchedInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra='" + extra + '\'' +
                ", deviceType=" + deviceType +
                ", isTransferScene=" + isTransferScene +
                ", sequenceId=" + sequenceId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.serviceId);
        dest.writeString(this.selfAvatarUrl);
        dest.writeString(this.selfVivoNickName);
        dest.writeString(this.packageName);
        // Parcel has no plain boolean write here, so the flag goes out as one byte: 1 for true, 0
        // for false.
        dest.writeByte(this.isTransferScene ? (byte) 1 : (byte) 0);
        dest.writeString(this.openId);
        dest.writeString(this.extra);
        dest.writeInt(this.deviceType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or reordering a
     * field on one side only shifts every later read onto the wrong value.
     */
    public NfcTouchedInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.serviceId = in.readString();
        this.selfAvatarUrl = in.readString();
        this.selfVivoNickName = in.readString();
        this.packageName = in.readString();
        // Any non-zero byte counts as true, which matches the 1/0 written above.
        this.isTransferScene = in.readByte() != 0;
        this.openId = in.readString();
        this.extra = in.readString();
        this.deviceType = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling, so it must keep that
     * name and stay public.
     */
    public static final Parcelable.Creator<NfcTouchedInfo> CREATOR = new Parcelable.Creator<NfcTouchedInfo>() {
        @Override
        public NfcTouchedInfo createFromParcel(Parcel source) {
            return new NfcTouchedInfo(source);
        }

        @Override
        public NfcTouchedInfo[] newArray(int size) {
            return new NfcTouchedInfo[size];
        }
    };
}
