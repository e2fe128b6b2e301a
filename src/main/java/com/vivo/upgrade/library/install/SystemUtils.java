/*
 * Gathers device facts for upgrade requests by reading android.os.SystemProperties and
 * ROM-specific classes through reflection. Most getters fall back to a default or a Build field
 * when a lookup fails. Several getters cache their first non-empty or positive result in static
 * fields, so later calls skip reflection. getSystemProperty uses the public one-argument get,
 * while getDeclaredAccessibleMethod reaches the hidden two-argument get that takes its own
 * default.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.Logger;

import java.lang.reflect.Method;

/**
 * vivo系统的一些简单工具方法
 */
public final class SystemUtils {

    // 获取到的操作系统名称，缓存到内存里
    private static String osName;

    // 获取到的操作系统版本号，缓存到内存里
    private static float osVersion = -1;

    // 缓存 build number
    private static String buildNumber;

    // 锁对象
    private static final byte[] lock = new byte[0];

    private static String deviceType;

    /**
     * 获取机型
     *
     * @return 机型信息
     */
    public static String getModel() {
        // getSystemProperty returns its default for an empty value, so an unset first key falls
        // through to the second key, with Build.MODEL behind that; spaces are then removed, so "X
        // 9" becomes "X9".
        String model = getSystemProperty("ro.product.model.bbk", "");
        if ("".equals(model)) {
            model = getSystemProperty("ro.vivo.product.model", Build.MODEL);
        }
        if ("".equals(model)) {
            return "unknown";
        } else {
            return model.replace(" ", ""); // 机型名可能含空格
        }
    }

    /**
     * 获取品牌名称
     *
     * @return 品牌名称
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * 获取合成版本号
     */
    public static String getBuildVersion() {
        return getSystemProperty("ro.build.version.bbk", "unknown");
    }

    private static String loadOsName() {
        // Only a non-empty cached name skips reflection; an empty or null result is looked up
        // again on every call.
        if (!TextUtils.isEmpty(osName)) {
            return osName;
        }
        // From Android 10 the name comes from FtBuild; if that class is missing or returns empty,
        // the older system property is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Class<?> ftBuild = Class.forName("android.os.FtBuild");
                Method getOsName = ftBuild.getMethod("getOsName");
                osName = (String) getOsName.invoke(null);
            } catch (Exception e) {
                Logger.info("SystemUtils", "getOsVersion error :" + e);
            }
        }
        if (TextUtils.isEmpty(osName)) {
            osName = loadOsNameBelowQ();
        }
        return osName;
    }

    /**
     * @return 操作系统名称
     */
    public static String getOsName() {
        String osName = loadOsName();
        // Falls back to a fixed name when both lookups fail or return empty.
        if (TextUtils.isEmpty(osName)) {
            Logger.info("SystemUtils", "obtainOsName: defaultValue");
            osName = "Funtouch";
        }
        return osName;
    }

    public static String getOsVersionString() {
        return String.valueOf(getOsVersion());
    }

    private static float getOsVersion() {
        // Only a positive version is cached, so -1 from a failed lookup, or a parsed 0, makes the
        // next call query again.
        if (osVersion > 0) {
            return osVersion;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Class<?> ftBuild = Class.forName("android.os.FtBuild");
                Method getOsVersion = ftBuild.getMethod("getOsVersion");
                osVersion = Float.parseFloat((String) getOsVersion.invoke(null));
            } catch (Exception e) {
                Logger.info("SystemUtils", "getOsVersion error :" + e);
            }
        }
        // A failed FtBuild call or an unparsable string leaves -1, so the property route runs; a
        // parsed 0 does not trigger it.
        if (osVersion < 0) {
            osVersion = loadOsVersionBelowQ();
        }
        return osVersion;
    }

    private static String loadOsNameBelowQ() {
        // Returns null when reflection fails; getOsName then supplies the default name.
        String os = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = getDeclaredAccessibleMethod(systemProperties, "get", String.class, String.class);
            os = (String) get.invoke(null, "ro.vivo.os.name", "");
        } catch (Exception e) {
            Logger.info("SystemUtils", "getOsVersionBelowArdQ error :" + e);
        }
        return os;
    }

    private static float loadOsVersionBelowQ() {
        float versionCode = -1;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = getDeclaredAccessibleMethod(systemProperties, "get", String.class, String.class);
            // The default has exactly four characters, so for an unset property substring(4)
            // yields an empty string, parseFloat throws, and -1 is returned.
            String rom = (String) get.invoke(null, "ro.vivo.rom.version", "@><@");
            String versionCodeStr = rom.substring(4); // 跳过前4个字符
            versionCode = Float.parseFloat(versionCodeStr);
        } catch (Exception e) {
            Logger.info("SystemUtils", "getOsVersionBelowArdQ error :" + e);
        }
        return versionCode;
    }

    /**
     * 获取产品名称
     *
     * @return 产品名称
     */
    public static String getProductName() {
        // An empty or "unknown" first key moves on to the second; a found name gets the "acme "
        // prefix unless it already contains "acme" in any case, so "X50" becomes "acme X50", while
        // the Build.MODEL fallback is returned without the prefix.
        String productName = getSystemProperty("ro.vivo.internet.name", "unknown");
        if (TextUtils.isEmpty(productName) || "unknown".equals(productName)) {
            productName = getSystemProperty("ro.vivo.market.name", "unknown");
            if ("unknown".equals(productName) || TextUtils.isEmpty(productName)) {
                productName = Build.MODEL;
            } else {
                if (!productName.toLowerCase().contains("acme")) {
                    productName = "acme " + productName;
                }
            }
        } else {
            if (!productName.toLowerCase().contains("acme")) {
                productName = "acme " + productName;
            }
        }
        return productName;
    }

    /**
     * 获取系统的属性
     *
     * @param systemPropertyName 系统属性名
     * @param defaultValue       默认值
     * @return 系统的属性
     */
    private static String getSystemProperty(String systemPropertyName, String defaultValue) {
        // A reflection failure is logged and leaves defaultValue, and an empty result is also
        // replaced by defaultValue below.
        String prop = defaultValue;
        try {
            Class<?> forName = Class.forName("android.os.SystemProperties");
            Method method = forName.getMethod("get", String.class);
            prop = (String) method.invoke(null, systemPropertyName);
        } catch (Exception e) {
            Logger.error(e);
        }

        if (prop != null && prop.length() != 0) {
            return prop;
        }
        return defaultValue;
    }

    /**
     * Any failure, checked or not, is rethrown unchanged through rethrow, so callers' catch blocks
     * see the original exception type.
     */
    private static Method getDeclaredAccessibleMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 获取Build Number
     *
     * @return Build Number
     */
    public static String getBuildNumber() {
        // Cached only once non-empty; if reflection fails, no value is assigned, so null is
        // returned and the next call retries.
        if (!TextUtils.isEmpty(buildNumber)) {
            return buildNumber;
        }

        try {
            String netAccess = "";
            String opEntry;
            String prop;
            String customize;
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // hidden method, need to use getDeclaredMethod
            Method method = getDeclaredAccessibleMethod(clazz, "get", String.class, String.class);

            String netEntry = (String) method.invoke(null, "ro.vivo.net.entry", "no");
            if ("yes".equals(netEntry)) {
                netAccess = (String) method.invoke(null, "ro.build.netaccess.version", Build.DISPLAY);
                buildNumber = netAccess;
            } else {
                opEntry = (String) method.invoke(null, "ro.vivo.op.entry", "no");
                // && binds tighter than ||, so this branch runs when the tag contains the first
                // marker or equals the second exactly; a null tag fails both tests without
                // throwing.
                if (!TextUtils.isEmpty(opEntry) && opEntry.contains("CMCC_RW") || "CMCC".equals(opEntry)) {
                    buildNumber = (String) method.invoke(null, "ro.vivo.op.entry.version", Build.DISPLAY);
                } else {
                    prop = (String) method.invoke(null, "ro.build.version.bbk", Build.DISPLAY);
                    customize = (String) method.invoke(null, "ro.product.customize.bbk", "N");

                    // Only a version containing an underscore is rewritten, and only at its first
                    // underscore: with customize "CN-DX", "AB12_C_1.0" becomes "AB12-DX_C_1.0";
                    // any other customize value leaves it unchanged.
                    if (prop.indexOf("_") >= 0) {
                        if ("CN-YD".equals(customize)) {
                            String deviceName = (String) method.invoke(null, "ro.vivo.product.model", "unknown");
                            // For this one model, a fixed model code inside the string is swapped
                            // instead of adding a suffix.
                            if ("PD1421".equals(deviceName)) {
                                prop = prop.replaceFirst("PD1421D", "PD1421L");
                            } else {
                                prop = prop.replaceFirst("_", "-YD_");
                            }
                        } else if ("CN-DX".equals(customize)) {
                            prop = prop.replaceFirst("_", "-DX_");
                        } else if ("CN-YD-A".equals(customize)) {
                            prop = prop.replaceFirst("_", "-YD-A_");
                        } else if ("CN-YD-B".equals(customize)) {
                            prop = prop.replaceFirst("_", "-YD-B_");
                        }
                    }
                    buildNumber = prop;
                }
            }
        } catch (Exception e) {
            Logger.error("SystemUtils", "getBuildNumber error ");
        }
        return buildNumber;
    }

    // 将任意异常以非受检方式重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast to T is erased, so the original throwable is thrown as is; because T is
        // inferred as an unchecked type at the call, checked exceptions need no throws clause and
        // the declared return is never reached.
        throw (T) t;
    }

    public static String getDeviceType(Context context) {
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }

        try {
            // A non-empty answer from the ROM's FtDeviceInfo wins; otherwise the screen size class
            // decides below.
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
            Method method = clazz.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            deviceType = (String) method.invoke(null);
        } catch (Exception e) {
            Logger.warn("SystemUtils", "getDeviceType is not rom ");
        }

        if (TextUtils.isEmpty(deviceType)) {
            boolean isTablet;
            if (context == null) {
                isTablet = false;
            } else {
                // Screens of the large size class or above count as tablets, and a null context
                // always yields "phone".
                isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            }

            if (isTablet) {
                deviceType = "apu(nv-tablet)";
            } else {
                deviceType = "phone";
            }
        }

        return deviceType;
    }
}
