/*
 * Turns text into the bytes that data() returns, encoding it once in create.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.Body;

/**
 * A text payload, carried in the platform charset (Response.getStringData decodes it the same way).
 */
public class StringBody implements Body {
    private final byte[] mData;

    private StringBody(byte[] data) {
        mData = data;
    }

    public static StringBody create(String data) {
        // A null string throws NullPointerException here; Request.body(String) checks for null
        // before calling this.
        return new StringBody(data.getBytes());
    }

    @Override
    public byte[] data() {
        return mData;
    }
}
