/*
 * Decodes one 24-byte quaternion packet into a timestamp and four components, q0 to q3, and
 * formats it as a comma-separated line. build fills this instance in place and returns it. Reading
 * uses fixed offsets, so the array must start at the packet.
 */
package com.vivo.service.spatialaudio.dao;

import app.ixdazo.ByteCodec;

import app.util3.BytesUtils;

/**
 * 四元数数据包
 */
public class ImuQuaternionsData implements ImuData {
    private static final int LEN_TIMESTAMP = 8;
    private static final int LEN_DATA = 4;
    private static final int INDEX_TIMESTAMP = 0;
    private static final int INDEX_Q0 = INDEX_TIMESTAMP + LEN_TIMESTAMP;
    private static final int INDEX_Q1 = INDEX_Q0 + LEN_DATA;
    private static final int INDEX_Q2 = INDEX_Q1 + LEN_DATA;
    /**
     * Layout: the timestamp takes bytes 0 to 7, then q0 sits at 8, q1 at 12, q2 at 16 and q3 at
     * 20, ending at byte 23.
     */
    private static final int INDEX_Q3 = INDEX_Q2 + LEN_DATA;

    /**
     * 8 + 4 * 4 = 24 bytes, the length that ImuDataType reports for quaternions.
     */
    static final int IMU_QUATERNIONS_DATA_UNIT_LEN = LEN_TIMESTAMP + LEN_DATA * 4;
    static final String IMU_QUATERNIONS_DATA_FILE = "IMU_Quaternions_Data.txt";

    private long mTimestamp = 0;
    private float mQ0 = 0;
    private float mQ1 = 0;
    private float mQ2 = 0;
    private float mQ3 = 0;

    public long getTimestamp() {
        return mTimestamp;
    }

    public float getQ0() {
        return mQ0;
    }

    public float getQ1() {
        return mQ1;
    }

    public float getQ2() {
        return mQ2;
    }

    public float getQ3() {
        return mQ3;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setQ0(float q0) {
        mQ0 = q0;
    }

    public void setQ1(float q1) {
        mQ1 = q1;
    }

    public void setQ2(float q2) {
        mQ2 = q2;
    }

    public void setQ3(float q3) {
        mQ3 = q3;
    }

    @Override
    public String toString() {
        // One line per sample. A timestamp of 5 with components 1, 0, 0, 0 prints
        // 5,1.0,0.0,0.0,0.0 and a newline.
        return getTimestamp() + "," + getQ0() + "," + getQ1() + "," + getQ2() + "," + getQ3() + "\n";
    }

    @Override
    public ImuQuaternionsData build(byte[] dataStream) {
        setTimestamp(ByteCodec.readLong(dataStream, INDEX_TIMESTAMP, LEN_TIMESTAMP));
        // As in the other packets, each 4-byte int becomes a float by its numeric value.
        setQ0(BytesUtils.readInt(dataStream, INDEX_Q0, LEN_DATA));
        setQ1(BytesUtils.readInt(dataStream, INDEX_Q1, LEN_DATA));
        setQ2(BytesUtils.readInt(dataStream, INDEX_Q2, LEN_DATA));
        setQ3(BytesUtils.readInt(dataStream, INDEX_Q3, LEN_DATA));
        return this;
    }

    @Override
    public ImuDataType getType() {
        return ImuDataType.IMU_QUATERNIONS_DATA;
    }
}
