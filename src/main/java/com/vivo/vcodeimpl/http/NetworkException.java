/*
 * Checked exception that carries a numeric error code beside the message, so callers can branch on
 * the code.
 */
package com.vivo.vcodeimpl.http;

/**
 * A failed request, with the SDK's error code (1 timeout or retries spent, 2 SSL, 5 encryption,
 * 6 no body, 7 compression, 8 assertion).
 */
public class NetworkException extends Exception {
    private final int mCode;

    public NetworkException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
