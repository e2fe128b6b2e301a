/*
 * Packet kinds, each tied to the integer code that a TwsVipcPacket carries in its type field.
 */
package com.vivo.tws.command;

/**
 * 数据包类型枚举
 */
public enum PacketType {

    TYPE_REQUEST(1), // request
    TYPE_RESPONSE(2), // response
    TYPE_NOTIFICATION(3); // notification

    int mValue;

    PacketType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
