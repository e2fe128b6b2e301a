/*
 * One call per use: byte count, a type code, and whether mobile data carried it.
 */
package com.vivo.vcode.interf.net;

/**
 * Records network traffic that the app reports.
 */
public interface INetworkTraffic {
    void onTrafficUsed(long usedBytes, int type, boolean mobileTraffic);
}
