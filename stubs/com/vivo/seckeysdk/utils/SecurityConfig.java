/*
 * Stand-in for the security-key SDK's settings holder, which cannot be had: the context, the cipher
 * mode, the device id and the key versions (one byte per key type: 1 in bits 0-7, 2 in bits 8-15,
 * 4 in bits 16-23) that the native library reports, and the protocol name built from them.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;

public class SecurityConfig {
    private Context context;
    private int mode;
    private String deviceId;
    private String packageName;
    private String protocolName;
    private String publicKeyHash;
    private int keyVersion;

    public void load(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() { return context; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getProtocolName() { return protocolName; }
    public void setProtocolName(String protocolName) { this.protocolName = protocolName; }
    public void setPublicKeyHash(String publicKeyHash) { this.publicKeyHash = publicKeyHash; }
    public void setKeyVersion(int keyVersion) { this.keyVersion = keyVersion; }

    public int getKeyVersionForType(int keyType) {
        switch (keyType) {
            case 1: return keyVersion & 0xFF;
            case 2: return (keyVersion >> 8) & 0xFF;
            case 4: return (keyVersion >> 16) & 0xFF;
            default: return 0;
        }
    }

    /** The key versions of types 1, 2 and 4, dot-separated. */
    public String getKeyVersionName() {
        return getKeyVersionForType(1) + "." + getKeyVersionForType(2) + "." + getKeyVersionForType(4);
    }

    /** The name that a packet made with the given key version carries: the protocol name. */
    public String getKeyHeader(int keyVersion) {
        return protocolName;
    }
}
