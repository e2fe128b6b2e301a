/*
 * Force-stops this app's own package by reflectively calling the hidden
 * ActivityManager.forceStopPackage with the context's package name. Any failure is only logged and
 * not rethrown. This includes a missing method, a refused call, or a null context that fails
 * inside the try.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Method;

public class SystemReflect {

    /**
     * 强制停止本应用
     *
     * @param context
     */
    public static void forceStopApp(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Class<?> activityManagerClass = Class.forName("android.app.ActivityManager");
            Method forceStopPackage = activityManagerClass.getMethod("forceStopPackage", String.class);
            forceStopPackage.invoke(activityManager, context.getPackageName());
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SystemReflect", "forceStop: ", e);
        }
    }

}
