/*
 * Reports on the device's active network through ConnectivityManager. Every method returns false
 * when there is no active network.
 */
package app.util3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {
    private static NetworkInfo getActiveNetwork(Context context) {
        // NetworkInfo comes from getActiveNetworkInfo and is null when no network is active, so
        // each caller checks for null first.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // 0 is ConnectivityManager.TYPE_MOBILE.
        if ((info != null) && (info.getType() == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
    	// isConnected reports whether traffic can flow now, while isAvailable above only reports
    	// whether a connection is possible.
    	return info==null?false:info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // 1 is ConnectivityManager.TYPE_WIFI.
        if ((info != null) && (info.getType() == 1)) {
            return true;
        }
        return false;
    }
}
