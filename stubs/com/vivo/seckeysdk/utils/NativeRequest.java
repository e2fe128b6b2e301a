/*
 * Stand-in for the security-key SDK's request to its native library (libvivoseckey.so), which
 * cannot be had: the operation, the algorithm and the inputs of one call of SDKCipherNative.
 */
package com.vivo.seckeysdk.utils;

public class NativeRequest {
    private int operateType;
    private int encryptType;
    private int keyVersion;
    private byte[] data;
    private byte[] iv;
    private byte[] additionalData;
    private byte[] galoisMAC;
    private byte[] eccPublicKey;

    public int getOperateType() { return operateType; }
    public void setOperateType(int operateType) { this.operateType = operateType; }
    public int getEncryptType() { return encryptType; }
    public void setEncryptType(int encryptType) { this.encryptType = encryptType; }
    public int getKeyVersion() { return keyVersion; }
    public void setKeyVersion(int keyVersion) { this.keyVersion = keyVersion; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public byte[] getIV() { return iv; }
    public void setIV(byte[] iv) { this.iv = iv; }
    public byte[] getAdditionalData() { return additionalData; }
    public void setAdditionalData(byte[] additionalData) { this.additionalData = additionalData; }
    public byte[] getGaloisMAC() { return galoisMAC; }
    public void setGaloisMAC(byte[] galoisMAC) { this.galoisMAC = galoisMAC; }
    public byte[] getEccPublicKey() { return eccPublicKey; }
    public void setEccPublicKey(byte[] eccPublicKey) { this.eccPublicKey = eccPublicKey; }
}
