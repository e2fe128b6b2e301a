/*
 * Gathers screen and display helpers: pixel conversion, real screen size, and checks for foldable,
 * split-screen and gesture-navigation states. There is also a region check against a cached system
 * property. Several checks reach hidden or vendor platform classes by reflection and return false
 * when that call fails. isFoldAndPadScreen combines the others. It needs isFoldableDevice to be
 * true and, for an Activity, isBreakMode to be false, before it compares the real screen aspect
 * ratio read through getScreenHeight and getScreenWidth.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FtDeviceInfo;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * View & dp 等工具方法
 */
@SuppressWarnings("unused")
public class ViewUtils {
    /**
     * Region code that isTargetRegion compares with the ro.product.country.region property.
     */
    private static String targetRegion = "ZA";
    /**
     * Set only once a non-empty value is read; an empty result is read again on every call, since
     * the check is on emptiness.
     */
    private static String cachedRegion;

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: for
        // example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5F);
    }

    public static int getDimensionPixels(Context context, int id) {
        // Without a context or Resources the id itself is returned, not a pixel size.
        int result = id;
        if (context == null) {
            return result;
        }
        Resources resources = context.getResources();
        if (resources != null) {
            result = resources.getDimensionPixelSize(id);
        }
        return result;
    }

    public static void applyTextViewStyle(TextView contentTv) {
    }

    private static Object getPerfInstance(Class paramClass, Activity paramActivity) {
        Object mPerf = null;
        try {
            // Looks up a static getOrCreateInstance(Activity, boolean) on the given class and
            // calls it with true; a failure is logged and leaves null.
            Method localMethod = paramClass.getMethod("getOrCreateInstance", new Class[]{Activity.class,
                    Boolean.TYPE});
            mPerf = localMethod.invoke(null, new Object[]{paramActivity, Boolean.TRUE});
            TwsLog.debug("ViewUtils", "getOrCreateInstance(), mPerf:" + mPerf);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("ViewUtils", "addVivoFlags error", e);
        }
        return mPerf;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display, including areas such as the navigation bar, not
        // just the app window; a null context throws here.
        wm1.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 是否属于分割屏显示模式
     */
    public static boolean isBreakMode(Activity paramActivity) {
        boolean mIsBreakModel = false;
        try {
            Class mClass = Class.forName("android.app.VivoActivitySplitterImpl");
            Method isBreakModeMethod = mClass.getMethod("isBreakMode", new Class[0]);
            // When getPerfInstance returns null, invoking the instance method throws, and the
            // catch leaves the result false.
            Object mPerf = getPerfInstance(mClass, paramActivity);
            mIsBreakModel = ((Boolean) isBreakModeMethod.invoke(mPerf, new Object[0])).booleanValue();
        } catch (Exception e) {
            TwsLog.errorWithThrowable("ViewUtils", "isBreakModel err", e);
        }
        return mIsBreakModel;
    }

    public static boolean isSupportedDevice() {
        return true;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * 是否属于折叠屏显示模式
     */
    public static boolean isFoldAndPadScreen(Context context) {
        if (!isFoldableDevice()) {
            return false;
        }
        // Only Activity contexts are checked for break mode; other contexts go straight to the
        // ratio test.
        if (context instanceof Activity && isBreakMode((Activity) context)) {
            return false;
        }
        float height;
        float width;
        float rate;
        int mScreenHeight = getScreenHeight(context);
        int mScreenWidth = getScreenWidth(context);
        // Both branches divide the long side by the short one, so the rate is at least 1 in either
        // orientation. For example 2200 by 1840 gives about 1.196, below 1.8, so true, while 2400
        // by 1080 gives about 2.22, so false.
        if (mScreenHeight > mScreenWidth) {
            height = mScreenHeight;
            width = mScreenWidth;
            rate = height / width;
        } else {
            height = mScreenHeight;
            width = mScreenWidth;
            rate = width / height;
        }
        TwsLog.debug("ViewUtils", "isDeviceFoldAndScreenAsPad : w= " + width + "h= " + height);
        return rate < 1.8F;
    }

    /**
     * 判断是否为折叠屏设备
     */
    public static boolean isFoldableDevice() {
        String deviceType = "phone";
        // On API 29 and below the default phone is kept, so the result is false; a reflection
        // failure also keeps phone.
        if (Build.VERSION.SDK_INT > 29) {
            try {
                Method method = FtDeviceInfo.class.getDeclaredMethod("getDeviceType");
                if (method != null) {
                    method.setAccessible(true);
                    deviceType = (String) method.invoke(null);
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable("ViewUtils", "isFoldableDevice, error", e);
            }
        }
        return deviceType.equals("foldable");
    }

    public static boolean isInSplitScreenMode(Context context) {
        if (context == null) {
            TwsLog.info("ViewUtils", "isInSplitScreenMode,context is null");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the in_multi_window system setting decides, and only 1 means split
            // screen. A missing setting makes getInt throw, which is logged and returns false.
            int mutiMode = Integer.MAX_VALUE;
            try {
                mutiMode = Settings.System.getInt(context.getContentResolver(), "in_multi_window");
                TwsLog.info("ViewUtils", "isInSplitScreenMode,mutiMode: " + mutiMode);
            } catch (Exception e) {
                TwsLog.error("ViewUtils", "isInSplitScreenMode,Exception:\n" + e);
                return false;
            }
            if (mutiMode == 1) {
                return true;
            }
            return false;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            try {
                // On API 29 and below the window manager reports the docked stack side: -1 returns
                // false and any other value returns true.
                int slide = WindowManagerGlobal.getWindowManagerService().getDockedStackSide();
                TwsLog.info("ViewUtils", "isInSplitScreenMode,dockStackSlide: " + slide);
                if (slide == -1) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                TwsLog.error("ViewUtils", "isInSplitScreenMode,Exception:\n" + e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isSupportArrow() {
        return false;
    }

    /**
     * 是否为国内版本
     */
    public static boolean isDomesticBuild() {
        return TextUtils.equals("demestic", "demestic");
    }

    /**
     * 是否为目标地区 : ZA
     */
    public static boolean isTargetRegion() {
        if(TextUtils.isEmpty(cachedRegion)){
            cachedRegion = SystemPropertiesUtils.getProperty("ro.product.country.region", "");
        }
        if (targetRegion.equals(cachedRegion)) {
            return true;
        }
        return false;
    }

    public static boolean isGestureNavigationOn(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, so gesture navigation counts as on only for a stored
        // nonzero value.
        int result = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        TwsLog.debug("ViewUtils", "isVirtualGesture, result = " + result);
        return result != 0;
    }
}
