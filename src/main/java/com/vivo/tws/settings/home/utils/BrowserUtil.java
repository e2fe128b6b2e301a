/*
 * Reads the system night-mode setting and opens a URL in whichever app handles ACTION_VIEW for it.
 * Both methods return quietly when no Context is given.
 */
package com.vivo.tws.settings.home.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.net.Uri;
import android.provider.Settings;

import app.util2.TwsLog;

public class BrowserUtil {
    /**
     * @return true:夜间模式已开启
     */
    public static boolean isNightMode(Context context) {
        if(context == null) {
            TwsLog.debug("BrowserUtil", "isNightMode, false");
            return false;
        }
        // A missing setting reads as 0, so night mode counts as on only when the stored value is
        // 1.
        return Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", 0) == 1;
    }

    /**
     * 用浏览器打开
     */
    public static void openUrl(String url, Context ctx) {
        if (ctx == null) {
            TwsLog.debug("BrowserUtil", "context is null, return");
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Resolving first means a URL that no app can handle is logged and dropped instead of
            // failing when the activity starts.
            ComponentName resolveInfo = intent.resolveActivity(ctx.getApplicationContext().getPackageManager());
            if (resolveInfo == null) {
                TwsLog.debug("BrowserUtil", "intent resolveActivity, null");
                return;
            }
            // Needed because ctx may be a non-Activity context, and such a context cannot start an
            // activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch (Exception e) {
            TwsLog.errorWithThrowable("BrowserUtil", "loadFeedbackUrl Exception", e);
        }

    }
}
