/*
 * Wraps a Parcelable as a request body by marshalling it once, in create, into the bytes that
 * data() returns; ParcelHelp.getParcelable turns them back into an object.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcelable;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.ParcelHelp;

/**
 * A Parcelable payload, carried as its parcel bytes.
 */
public class ParcelBody implements Body {
    private final byte[] mData;

    private ParcelBody(byte[] data) {
        mData = data;
    }

    public static ParcelBody create(Parcelable parcelable) {
        // A null parcelable throws NullPointerException from ParcelHelp.parcelData.
        return new ParcelBody(ParcelHelp.parcelData(parcelable));
    }

    @Override
    public byte[] data() {
        return mData;
    }
}
