/*
 * Every constructor stores an int code beside the usual message or cause; callers read it back
 * through getErrorCode and can test it with keyVersionNotMatched.
 */
package com.vivo.seckeysdk.utils;

/**
 * A failed security-key operation, with the error code of the step that failed.
 */
public class SecurityKeyException extends Exception {
    private final int errorCode;

    public SecurityKeyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SecurityKeyException(int errorCode) {
        // Without a message, the code itself makes one: code 153 gives "security key error 153".
        this("security key error " + errorCode, errorCode);
    }

    public SecurityKeyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The key store's codes for a key version that is not the one the data was made with. */
    public static boolean keyVersionNotMatched(int errorCode) {
        return errorCode == 153 || errorCode == 183;
    }
}
