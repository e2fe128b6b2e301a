/*
 * Reports whether the active network is in the CONNECTED state. It reads that network from
 * ConnectivityManager and treats a null context or any lookup failure as no network.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.upgrade.library.common.log.Logger;

public final class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        // -1 marks the no-network case and lies outside the real network type values. It is set
        // when there is no active network or the network is not fully connected.
        int type = (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) ? -1 : networkInfo.getType();
        if (type == -1) {
            return false;
        }
        return true;
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.error("getConnectionInfo error. " + e.getMessage());
            return null;
        }
    }
}
