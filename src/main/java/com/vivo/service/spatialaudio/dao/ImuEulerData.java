/*
 * Decodes one 20-byte Euler-angle packet into a timestamp plus pitch, roll and yaw, and formats it
 * as a comma-separated line. build overwrites this instance's fields and returns it, so a reused
 * instance keeps only the last packet.
 */
package com.vivo.service.spatialaudio.dao;

import app.ixdazo.ByteCodec;

import app.util3.BytesUtils;

/**
 * 欧拉角数据包
 */
public class ImuEulerData implements ImuData {
    private static final int LEN_TIMESTAMP = 8;
    private static final int LEN_DATA = 4;
    private static final int INDEX_TIMESTAMP = 0;
    /**
     * The offsets follow from the lengths: the timestamp takes bytes 0 to 7, pitch starts at 8,
     * roll at 12 and yaw at 16.
     */
    private static final int INDEX_PITCH = INDEX_TIMESTAMP + LEN_TIMESTAMP;
    private static final int INDEX_ROLL = INDEX_PITCH + LEN_DATA;
    private static final int INDEX_YAW = INDEX_ROLL + LEN_DATA;

    /**
     * 8 + 4 * 3 = 20 bytes per packet. ImuDataType reports this as the Euler length.
     */
    static final int IMU_EULER_DATA_UNIT_LEN = LEN_TIMESTAMP + LEN_DATA * 3;
    static final String IMU_EULER_DATA_FILE = "IMU_Euler_Angle_Data.txt";

    private long mTimestamp = 0;
    private float mPitch = 0;
    private float mRoll = 0;
    private float mYaw = 0;

    public long getTimestamp() {
        return mTimestamp;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getRoll() {
        return mRoll;
    }

    public float getYaw() {
        return mYaw;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public void setRoll(float roll) {
        mRoll = roll;
    }

    public void setYaw(float yaw) {
        mYaw = yaw;
    }

    @Override
    public String toString() {
        return getTimestamp() + "," + getPitch() + "," + getRoll() + "," + getYaw() + "\n";
    }

    @Override
    public ImuEulerData build(byte[] dataStream) {
        // The timestamp is read big-endian.
        setTimestamp(ByteCodec.readLong(dataStream, INDEX_TIMESTAMP, LEN_TIMESTAMP));
        // The int read is converted to float by value, not by bit pattern, so 1500 becomes 1500.0.
        // An int above 2^24 in magnitude may round.
        setPitch(BytesUtils.readInt(dataStream, INDEX_PITCH, LEN_DATA));
        setRoll(BytesUtils.readInt(dataStream, INDEX_ROLL, LEN_DATA));
        setYaw(BytesUtils.readInt(dataStream, INDEX_YAW, LEN_DATA));
        return this;
    }

    @Override
    public ImuDataType getType() {
        return ImuDataType.IMU_EULER_DATA;
    }
}
