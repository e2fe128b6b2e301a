/*
 * Forwards both arguments unchanged to setup on the DownloadManager singleton; the class keeps no
 * state and cannot be instantiated.
 */
package setup;

import android.content.Context;

import com.vivo.ic.dm.DownloadManager;

/**
 * Prepares the download manager before first use: the application context it checks the network
 * with, and the prefix naming its worker thread.
 */
public final class DownloadSetup {

    private DownloadSetup() {
    }

    public static void init(Context context, String prefix) {
        DownloadManager.getInstance().setup(context, prefix);
    }
}
