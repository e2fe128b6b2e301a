/*
 * Registers each kind of IMU sample with its numeric code, implementing class name, packet byte
 * length and file name, and maps codes back to kinds. The lengths and file names are compile-time
 * constants of the sample classes. Reading them therefore does not initialise those classes.
 */
package com.vivo.service.spatialaudio.dao;

import android.annotation.SuppressLint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum ImuDataType {
    /**
     * NULL stands for an unknown code: value -1, empty class and file names, and length 0.
     */
    NULL(-1, "", 0, ""),
    IMU_RAW_DATA(0, ImuRawData.class.getCanonicalName(), ImuRawData.IMU_RAW_DATA_UNIT_LEN, ImuRawData.IMU_RAW_DATA_FILE),
    IMU_EULER_DATA(1, ImuEulerData.class.getCanonicalName(), ImuEulerData.IMU_EULER_DATA_UNIT_LEN, ImuEulerData.IMU_EULER_DATA_FILE),
    IMU_QUATERNIONS_DATA(2, ImuQuaternionsData.class.getCanonicalName(), ImuQuaternionsData.IMU_QUATERNIONS_DATA_UNIT_LEN, ImuQuaternionsData.IMU_QUATERNIONS_DATA_FILE);

    private int mValue;
    private String mClazz;
    private int mDataLength;
    private String mFilePath;
    private static final ImuDataType[] TYPES = values();

    ImuDataType(int value, String clazz, int len, String filePath) {
        mValue = value;
        mClazz = clazz;
        mDataLength = len;
        mFilePath = filePath;
    }

    /**
     * These source-retained int constants mirror each kind's value, so int parameters such as the
     * one of getDataType can be annotated with them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @SuppressLint({"ShiftFlags"})
    public @interface DataType {
        int IMU_RAW_DATA = 0;
        int IMU_EULER_DATA = 1;
        int IMU_QUATERNIONS_DATA = 2;
        int NULL = -1;
    }

    public String getClassName() {
        return mClazz;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int value() {
        return mValue;
    }

    /**
     * Unknown codes fall back to NULL instead of throwing. getDataType(2) gives
     * IMU_QUATERNIONS_DATA, and getDataType(7) gives NULL.
     */
    public static ImuDataType getDataType(@DataType int dataType) {
        switch (dataType) {
            case DataType.IMU_RAW_DATA:
                return ImuDataType.IMU_RAW_DATA;
            case DataType.IMU_EULER_DATA:
                return ImuDataType.IMU_EULER_DATA;
            case DataType.IMU_QUATERNIONS_DATA:
                return ImuDataType.IMU_QUATERNIONS_DATA;
            default:
                return ImuDataType.NULL;
        }
    }

}
