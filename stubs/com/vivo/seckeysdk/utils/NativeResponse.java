/*
 * Stand-in for the security-key SDK's answer from its native library (libvivoseckey.so), which
 * cannot be had: the error code (0 on success), the output and what the call reports besides.
 */
package com.vivo.seckeysdk.utils;

public class NativeResponse {
    private final int err;
    private byte[] output;
    private int keyVersion;
    private byte[] pubicKeyHash;
    private byte[] additionalData;
    private byte[] galoisMAC;
    private byte[] eccPublicKey;

    public NativeResponse(int err) {
        this.err = err;
    }

    public NativeResponse(byte[] output, int keyVersion) {
        this(0);
        this.output = output;
        this.keyVersion = keyVersion;
    }

    public int getErr() { return err; }
    public byte[] getOutput() { return output; }
    public int getKeyVersion() { return keyVersion; }
    public byte[] getPubicKeyHash() { return pubicKeyHash; }
    void setPubicKeyHash(byte[] pubicKeyHash) { this.pubicKeyHash = pubicKeyHash; }
    public byte[] getAdditionalData() { return additionalData; }
    public byte[] getGaloisMAC() { return galoisMAC; }
    public byte[] getEccPublicKey() { return eccPublicKey; }

    void setRandomKeyParts(byte[] additionalData, byte[] galoisMAC, byte[] eccPublicKey) {
        this.additionalData = additionalData;
        this.galoisMAC = galoisMAC;
        this.eccPublicKey = eccPublicKey;
    }
}
