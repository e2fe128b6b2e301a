/*
 * Decodes one raw IMU packet, a timestamp followed by three accelerometer and three gyroscope
 * readings, and formats it as a comma-separated line. The fixed offsets below must match the
 * packet layout in the class comment. build reads from index 0, overwrites every field and returns
 * the same instance.
 */
package com.vivo.service.spatialaudio.dao;

import app.ixdazo.ByteCodec;

import app.util3.BytesUtils;

/**
 * 原始IMU数据包
 * 共32个字节
 * 具体内容如下表格所示
 * 传感器数据
 * 字段 时间戳 加速度计X轴 加速度计Y轴 加速度计Z轴 陀螺仪X轴 陀螺仪Y轴 陀螺仪Z轴
 * 长度 8 byte 4 byte 4 byte 4 byte 4 byte 4 byte 4 byte
 */
public class ImuRawData implements ImuData {
    private static final int LEN_TIMESTAMP = 8;
    private static final int LEN_DATA = 4;
    private static final int INDEX_TIMESTAMP = 0;
    /**
     * Accelerometer X, Y and Z sit at 8, 12 and 16, and gyroscope X, Y and Z at 20, 24 and 28.
     * Each offset is derived from the one before it.
     */
    private static final int INDEX_ACCX = INDEX_TIMESTAMP + LEN_TIMESTAMP;
    private static final int INDEX_ACCY = INDEX_ACCX + LEN_DATA;
    private static final int INDEX_ACCZ = INDEX_ACCY + LEN_DATA;
    private static final int INDEX_GYRX = INDEX_ACCZ + LEN_DATA;
    private static final int INDEX_GYRY = INDEX_GYRX + LEN_DATA;
    private static final int INDEX_GYRZ = INDEX_GYRY + LEN_DATA;
    /**
     * 8 + 4 * 6 = 32. ImuDataType reports this as the raw packet length, so changing a field width
     * changes that length too.
     */
    static final int IMU_RAW_DATA_UNIT_LEN = LEN_TIMESTAMP + LEN_DATA * 6;
    static final String IMU_RAW_DATA_FILE = "IMU_Raw_Data.txt";

    private long mTimestamp = 0;
    private float mAccX = 0;
    private float mAccY = 0;
    private float mAccZ = 0;
    private float mGyrX = 0;
    private float mGyrY = 0;
    private float mGyrZ = 0;

    public long getTimestamp() {
        return mTimestamp;
    }

    public float getAccX() {
        return mAccX;
    }

    public float getAccY() {
        return mAccY;
    }

    public float getAccZ() {
        return mAccZ;
    }

    public float getGyrX() {
        return mGyrX;
    }

    public float getGyrY() {
        return mGyrY;
    }

    public float getGyrZ() {
        return mGyrZ;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public void setAccX(float accX) {
        mAccX = accX;
    }

    public void setAccY(float accY) {
        mAccY = accY;
    }

    public void setAccZ(float accZ) {
        mAccZ = accZ;
    }

    public void setGyrX(float gyrX) {
        mGyrX = gyrX;
    }

    public void setGyrY(float gyrY) {
        mGyrY = gyrY;
    }

    public void setGyrZ(float gyrZ) {
        mGyrZ = gyrZ;
    }

    @Override
    public String toString() {
        // Seven comma-separated values in field order, ending with a newline, one sample per line.
        return getTimestamp() + "," + getAccX() + "," + getAccY() + "," + getAccZ() + ","
                + getGyrX() + "," + getGyrY() + "," + getGyrZ() + "\n";
    }

    @Override
    public ImuRawData build(byte[] dataStream) {
        setTimestamp(ByteCodec.readLong(dataStream, INDEX_TIMESTAMP, LEN_TIMESTAMP));
        // Each reading arrives as a 4-byte int and is stored as its float value, so -981 becomes
        // -981.0. No scale factor is applied here.
        setAccX(BytesUtils.readInt(dataStream, INDEX_ACCX, LEN_DATA));
        setAccY(BytesUtils.readInt(dataStream, INDEX_ACCY, LEN_DATA));
        setAccZ(BytesUtils.readInt(dataStream, INDEX_ACCZ, LEN_DATA));
        setGyrX(BytesUtils.readInt(dataStream, INDEX_GYRX, LEN_DATA));
        setGyrY(BytesUtils.readInt(dataStream, INDEX_GYRY, LEN_DATA));
        setGyrZ(BytesUtils.readInt(dataStream, INDEX_GYRZ, LEN_DATA));
        return this;
    }

    @Override
    public ImuDataType getType() {
        return ImuDataType.IMU_RAW_DATA;
    }
}
