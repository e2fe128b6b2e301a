/*
 * Stand-in for the security-key SDK's global switches, which cannot be had: whether the key
 * server's answer to a key update is cached, and for how long (ms).
 */
package com.vivo.seckeysdk.utils;

public final class SDKCipherConfig {
    public static boolean cacheUpdateKeyResponse = true;
    public static long cacheResponseMaxTime = 60 * 60 * 1000L;

    private SDKCipherConfig() {
    }
}
