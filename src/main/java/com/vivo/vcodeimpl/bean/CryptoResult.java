/*
 * Carries an encrypted key and encrypted data, stored exactly as the constructor receives them.
 * retCode is never assigned in this class, so getRetCode returns 0.
 */
package com.vivo.vcodeimpl.bean;

import androidx.annotation.Keep;

/**
 * 加密结果实体
 */
@Keep
public class CryptoResult {

    private byte[] encryptedData;

    private byte[] encryptedKey;

    private int retCode;

    public CryptoResult(byte[] encryptedKey, byte[] data) {
        this.encryptedKey = encryptedKey;
        this.encryptedData = data;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public int getRetCode() {
        return retCode;
    }

}
