/*
 * Unchecked exception carrying an integer error code read through getErrorCode; the code-only
 * constructor leaves the message null.
 */
package com.vivo.upgrade.library.common;

/**
 * 升级过程中的运行时异常，带有错误码
 */
public final class UpgradeException extends RuntimeException {
    private int mErrorCode;

    public UpgradeException(int errorCode) {
        mErrorCode = errorCode;
    }

    public UpgradeException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public final int getErrorCode() {
        return mErrorCode;
    }
}
