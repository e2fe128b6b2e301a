/*
 * Reports whether this app's own upgrade screen or upgrade settings screen is on top of the
 * foreground task. It compares the top activity of the most recent running task against those two
 * components.
 */
package earphone;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AppForegroundUtil {

    public static boolean isUpgradeActivityRunning(Context context) {
        if (context == null) {
            return false;
        }
        List<ComponentName> list = Arrays.asList(
                new ComponentName(context.getPackageName(), "com.vivo.tws.upgrade.activity.UpgradeActivity"),
                new ComponentName(context.getPackageName(), "com.vivo.tws.upgrade.activity.UpgradeSettingsActivity")
        );

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task gives at most the front task. A null or empty result falls through
        // to false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
            ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
            // ComponentName equality checks both package and class, so a same-named activity from
            // another package does not match.
            if (list.contains(topActivity)) {
                Logger.logMessage(true, "AppInactiveUtils", "isUpgradeActivityRunning top: " + topActivity);
                return true;
            }
        }
        return false;
    }
}
