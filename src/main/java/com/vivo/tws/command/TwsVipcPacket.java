/*
 * A command packet that travels both as JSON, through Gson's serialized names, and as an Android
 * Parcel. The public constructor fills all four fields directly. The protected Parcel constructor
 * is reached through CREATOR and rebuilds the fields in the exact order writeToParcel wrote them.
 */
package com.vivo.tws.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 数据格式包
 */
public class TwsVipcPacket implements Parcelable {

    @SerializedName("param")
    private String param; // command request param

    @SerializedName("command")
    private String command; // the command name

    @SerializedName("type")
    private int type; // type: 1 - request | 2 - response | 3 - notification

    @SerializedName("device")
    private String device; // device address

    public TwsVipcPacket(String commandName, int type, String deviceId, String requestParam){
        command = commandName;
        this.type = type;
        device = deviceId;
        param = requestParam;
    }

    public String getCommand() {
        return command;
    }

    public String getDevice() {
        return device;
    }

    public String getParam() {
        return param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TwsVipcPacket{" +
                "param = '" + param + '\'' +
                ",command = '" + command + '\'' +
                ",type = '" + type + '\'' +
                ",device = '" + device + '\'' +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay identical to the reading constructor below; swapping or
        // inserting a write shifts every later read onto the wrong field.
        dest.writeString(param);
        dest.writeString(command);
        dest.writeInt(type);
        dest.writeString(device);
    }

    public static final Creator<TwsVipcPacket> CREATOR = new Creator<TwsVipcPacket>() {
        @Override
        public TwsVipcPacket createFromParcel(Parcel in) {
            return new TwsVipcPacket(in);
        }

        @Override
        public TwsVipcPacket[] newArray(int size) {
            return new TwsVipcPacket[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: param, command, type, device.
     */
    protected TwsVipcPacket(Parcel in) {
        param = in.readString();
        command = in.readString();
        type = in.readInt();
        device = in.readString();
    }
}
