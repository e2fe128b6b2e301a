/*
 * Stand-in for the security-key platform SDK's result type (com.vivo.seckeysdk.platform), which
 * cannot be had: the outcome of one key operation on the device's key store, in the SDK's shrunk
 * field names as the callers read them.
 */
package com.vivo.seckeysdk.platform.utils;

public class VivoSecurityKeyResult {
    /** result code, 0 on success */
    public int a;
    /** the data the operation produced */
    public byte[] b;
    /** the key version used */
    public int c;
    /** the device's unique id */
    public String d;
    /** the hash of the public key */
    public byte[] e;
    /** whether the key should be updated */
    public boolean f;

    public VivoSecurityKeyResult(int resultCode) {
        this.a = resultCode;
    }

    public VivoSecurityKeyResult(int resultCode, byte[] operateData, int keyVersion, String uniqueId, byte[] publicKeyHash,
                                 boolean needUpdateKey) {
        this.a = resultCode;
        this.b = operateData;
        this.c = keyVersion;
        this.d = uniqueId;
        this.e = publicKeyHash;
        this.f = needUpdateKey;
    }

    /** The device's id in the key store, empty when the store reports none. */
    public String a() {
        return d == null ? "" : d;
    }
}
