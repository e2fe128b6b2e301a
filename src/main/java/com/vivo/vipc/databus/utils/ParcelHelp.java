/*
 * Converts Parcelables to and from byte arrays through a pooled Parcel. parcelData writes the
 * object and marshalls the Parcel. getParcelable unmarshalls the bytes, rewinds, and calls the
 * class's public static CREATOR, so the class given must match the one that wrote the bytes.
 */
package com.vivo.vipc.databus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import app.pririrex.sdk.VipcLog;

/**
 * Turns a Parcelable into bytes and back through its CREATOR.
 */
public class ParcelHelp {
    private static final String TAG = "ParcelHelp";

    private ParcelHelp() {
    }

    public static byte[] parcelData(Parcelable parcelable) {
        // A null parcelable throws NullPointerException with this message.
        BusUtil.checkNull(parcelable, "parcelable can not be null");
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // marshall returns its own byte array, so the bytes outlive the recycle in finally.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns null when there are no bytes or they do not unparcel as clazz.
     */
    public static Parcelable getParcelable(Class clazz, byte[] data) {
        if (clazz == null || data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data; rewinding to 0 lets the
            // creator read from the start.
            parcel.setDataPosition(0);
            // getField finds only a public CREATOR, whether declared or inherited; a class without
            // one ends in the catch.
            Field field = clazz.getField("CREATOR");
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) field.get(null);
            return (Parcelable) creator.createFromParcel(parcel);
        } catch (Exception e) {
            VipcLog.logError(TAG, "getParcelable " + clazz.getName() + " failed: " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
