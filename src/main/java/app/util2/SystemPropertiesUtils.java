/*
 * Reads Android system properties by reflectively calling the hidden SystemProperties.get, and
 * builds a few device checks on top of it. Keys starting with ro are read once and kept in a
 * shared concurrent map for the life of the process, while every other key is read fresh on each
 * call. getImei, isSuperPowerSaveOn and isBluetoothTestMode go through getProperty;
 * isPowerSaveMode reads the system settings table instead.
 */
package app.util2;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统属性工具类
 */
public class SystemPropertiesUtils {

    /*
     * 以只读ro开头的属性缓存
     */
    private static final ConcurrentHashMap<String, Object> propertyCache = new ConcurrentHashMap<String, Object>();

    /**
     * 获取系统属性值
     * 
     * @param key
     * @param defValue
     * @return 属性值
     */
    public static String getProperty(String key, String defValue) {
        // An empty or null key returns the default at once, without touching the cache.
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        String value = "";
        if (key.startsWith("ro")) {
            // Check, read, then check again under the lock: two threads may both read the
            // property, but only the first value read is stored.
            if (propertyCache.get(key) == null) { 
                value = readSystemProperty(key, defValue);
                synchronized (propertyCache) {
                    if (propertyCache.get(key) == null) {
                        propertyCache.put(key, value);
                    }
                }
            }
            // The cache keeps whatever the first read returned, which for an unset property can be
            // the first caller's defValue; only an empty stored value falls back to this caller's
            // defValue.
            value = String.valueOf(propertyCache.get(key));
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
        } else {
            value = readSystemProperty(key, defValue);
        }
        return value;
    }

    /**
     * 获取 IMEI
     *
     * @param context
     * @return IMEI
     */
    public static String getImei(Context context) {
        // The persist property is tried first; the telephony service is asked only when that value
        // is empty and a context is given.
        String imei = getProperty("persist.sys.updater.imei", "");
        if (!TextUtils.isEmpty(imei) || context == null) {
            return imei;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception here, such as a SecurityException when the needed phone permission is
            // missing, is logged, and the empty property value is returned.
            imei = telephonyManager.getImei(0);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SystemPropertiesUtils", "getIMEI", e);
        }
        return imei;
    }

    /**
     * 获取系统属性值
     * 
     * @param key
     * @param defValue
     * @return 属性值
     */
    private static String readSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // A null defValue selects the one-argument get overload, and a non-null one the
            // two-argument overload. If reflection fails, value keeps the caller's defValue.
            if (defValue == null) {
                Method get = c.getMethod("get", String.class);
                value = (String) get.invoke(c, key);
            } else {
                Method get = c.getMethod("get", String.class, String.class);
                value = (String) get.invoke(c, key, defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 是否是省电模式
     * @param context
     * @return
     */
    public static boolean isPowerSaveMode(Context context) {
        // A missing setting reads as 1, so only a stored value of exactly 2 counts as power save
        // mode.
        int powerSaveType = android.provider.Settings.System.getInt(context.getContentResolver(), "power_save_type", 1);
        return powerSaveType == 2;
    }

    /**
     * 是否是超级省电模式
     * @param context
     * @return
     */
    public static boolean isSuperPowerSaveOn(Context context) {
        // The same property is read twice with different defaults, so both on and true count, in
        // any letter case; an unset property gives off and false, and so false.
        boolean isSuperPowerSaveOn = SystemPropertiesUtils.getProperty("sys.super_power_save", "off").equalsIgnoreCase("on") ||
                SystemPropertiesUtils.getProperty("sys.super_power_save", "false").equalsIgnoreCase("true");
        return isSuperPowerSaveOn;
    }

    public static boolean isBluetoothTestMode() {
        String key = "persist.vendor.bluetooth.vivotest";
        String flag = getProperty(key, "false");
        // The comparison ignores case, so true, TRUE and True all turn the test mode on.
        boolean isBluetoothTestMode = flag.equalsIgnoreCase("TRUE");
        TwsLog.info("SystemPropertiesUtils", "isDemoTest :" + isBluetoothTestMode);
        return isBluetoothTestMode;
    }

}
