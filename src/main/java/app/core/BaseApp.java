/*
 * Holds the Application passed to init and the version name read from the package manager at that
 * moment, in static fields shared by every caller; init must run before getAppContext, and clear
 * resets both fields to null.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util2.TwsLog;

/**
 * 保存Application及app版本号
 */
public class BaseApp {
    private static Application application;
    private static String versionName;

    public static void clear() {
        application = null;
        versionName = null;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if init has not run yet or clear was called since.
        return application.getApplicationContext();
    }

    /**
     * 获取app的版本
     *
     * @return versionName
     */
    public static String getVersionName() {
        return versionName;
    }

    public static void init(Application application) {
        BaseApp.application = application;
        initVersionName(application.getApplicationContext());
    }

    /**
     * 读取app的版本
     *
     * @param context 上下文
     */
    private static void initVersionName(Context context) {
        if (context == null) {
            TwsLog.error("BaseApp", "initVersionName context is null !");
            return;
        }
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是包名，0表示不附加标志
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packInfo != null) {
                // If the lookup fails, versionName keeps its earlier value, which is null on the
                // first run, and FFPMUtil then falls back to its fixed version string.
                versionName = packInfo.versionName;
            }
        } catch (Exception exception) {
            TwsLog.errorWithThrowable("BaseApp", "initVersionName: ", exception);
        }
    }
}
