/*
 * Reads the active network from ConnectivityManager on each call, with no caching; a null context
 * or missing service counts as no network.
 */
package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network: whether there is one, and its type (ConnectivityManager.TYPE_*, -1 for
 * none).
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo getActive(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActive(context);
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActive(context);
        // The type only when connected, else -1, so callers can compare it straight against the
        // TYPE_ constants.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int getNetWorkSubType(Context context) {
        NetworkInfo info = getActive(context);
        return info != null && info.isConnected() ? info.getSubtype() : -1;
    }

    public static boolean isWifi(Context context) {
        // Offline gives -1, so this is false whenever no network is connected.
        return getNetWorkType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
