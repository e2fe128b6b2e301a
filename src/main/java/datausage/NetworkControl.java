/*
 * Process-wide holder of a mobile-data permission flag. applyRestrictions relays a usage-exceeded
 * signal first to the mobile data controller and then to the HTTP client holder.
 */
package datausage;

import android.content.Context;

import app.util2.TwsLog;

import app.upgrade3.MobileDataController;

import http.HttpClientHolder;

public class NetworkControl {
    /**
     * Starts true, and is volatile so a read on any thread sees the latest write.
     */
    private volatile boolean mobileDataAllowed = true;
    private static NetworkControl instance;
    private Context context;

    public NetworkControl(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one instance with double-checked locking and keeps the application context,
     * so a context passed on later calls is ignored.
     */
    public static NetworkControl getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkControl.class) {
                if (instance == null) {
                    instance = new NetworkControl(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean canAccessMobileData() {
        TwsLog.debug("NetworkControl", "canAccessMobileDataNow state=" + mobileDataAllowed);
        return mobileDataAllowed;
    }

    public void applyRestrictions() {
        MobileDataController.getInstance(context).onDataUsageExceeded();
        HttpClientHolder.getInstance(context).onDataUsageExceeded();
    }
}
