/*
 * Carries one request to a server across processes as a Parcelable: a header map, a body byte
 * array and an optional Bundle. obtain builds one locally and CREATOR rebuilds one from a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order (map, bytes, bundle).
 * getParcelData turns the body bytes back into an object of the given class through ParcelHelp,
 * and recycle empties the param once it is done.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;

/**
 * What a server receives: the headers ("version"), the body bytes and an optional Bundle.
 */
public class Param implements Parcelable {
    private HashMap<String, String> headers;
    private byte[] body;
    private Bundle bundle;

    private Param(HashMap<String, String> headers, byte[] body, Bundle bundle) {
        this.headers = headers;
        this.body = body;
        this.bundle = bundle;
    }

    protected Param(Parcel in) {
        headers = new HashMap<>();
        // Reads in the order writeToParcel wrote, headers then body then bundle; changing only one
        // side would misread every field after it.
        in.readMap(headers, String.class.getClassLoader());
        // A null body written by writeByteArray comes back as null here, not as an empty array.
        body = in.createByteArray();
        bundle = in.readBundle(Param.class.getClassLoader());
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    public static Param obtain(HashMap<String, String> headers, byte[] body, Bundle bundle) {
        // A null header map becomes an empty one, so getHeaders never returns null; body and
        // bundle may stay null.
        return new Param(headers != null ? headers : new HashMap<String, String>(), body, bundle);
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Parcelable getParcelData(Class claz) {
        BusUtil.checkNull(claz, "Class can not be null");
        // A null body, or bytes that fail to unparcel as claz, give null from ParcelHelp; a null
        // claz throws NullPointerException first.
        return ParcelHelp.getParcelable(claz, body);
    }

    /**
     * Drops the payload once the param has been sent or served.
     */
    public void recycle() {
        // Headers are replaced with an empty map rather than null, so getHeaders stays non-null
        // after recycling.
        headers = new HashMap<>();
        body = null;
        bundle = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(headers);
        dest.writeByteArray(body);
        dest.writeBundle(bundle);
    }
}
