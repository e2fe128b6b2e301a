/*
 * Reads and writes one boolean preference that records whether download tips are enabled. It
 * defaults to false when never set, and the setter returns the store's result.
 */
package settings.tips;

import android.content.Context;

import app.util3.PrefsUtils;

public class DownloadTipsSettings {
    private static final String SHOW_DOWNLOAD_TIP = "twsapp.download.tips";

    public static boolean isDownloadTipsEnabled(Context context) {
        return PrefsUtils.getUpdaterBoolean(context,SHOW_DOWNLOAD_TIP, false);
    }

    public static boolean setDownloadTipsEnabled(Context context, boolean enable) {
        return PrefsUtils.putUpdaterBoolean(context,SHOW_DOWNLOAD_TIP, enable);
    }

}
