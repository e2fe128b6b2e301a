/*
 * Reads and writes Android system properties by reflection on android.os.SystemProperties, caching
 * values whose keys start with "ro". It derives an upper-case country code from the first
 * non-empty of two product properties, the network country and the system locale. It also reads a
 * boolean feature property.
 */
package earphone;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util2.TwsLog;
import androidx.core.os.ConfigurationCompat;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfo {
    /**
     * Holds only keys starting with "ro"; entries are never removed or refreshed.
     */
    private static final ConcurrentHashMap<String, Object> propertyCache = new ConcurrentHashMap<>();

    public static String getProperty(String key, String defaultValue) {

        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        // "ro" keys are read once. Two threads may both read the property, but the re-check under
        // the lock keeps only the first value stored.
        if (key.startsWith("ro")) {
            if (propertyCache.get(key) == null) {
                String value = readSystemProperty(key, defaultValue);
                synchronized (propertyCache) {
                    if (propertyCache.get(key) == null) {
                        propertyCache.put(key, value);
                    }
                }
            }
            String cached = String.valueOf(propertyCache.get(key));
            // A cached empty value, such as that of an unset property, returns the caller's
            // default on each call, so different callers can get different defaults for the same
            // key.
            if (TextUtils.isEmpty(cached)) {
                return defaultValue;
            } else {
                return cached;
            }
        } else {
            return readSystemProperty(key, defaultValue);
        }
    }

    /**
     * Takes the first locale of the system Resources configuration and falls back to
     * Locale.getDefault() if that throws. getCountry() may be empty.
     */
    private static String getCountryFromLocale() {
        String code;
        Locale locale;
        try {
            Configuration config = Resources.getSystem().getConfiguration();
            locale = ConfigurationCompat.getLocales(config).get(0);

        } catch (Exception e) {
            locale = Locale.getDefault();
        }

        code = locale != null ? locale.getCountry() : null;

        TwsLog.info("SystemPropertiesUtils", "getCountryCodeByLocaleConfig: code = " + code);

        return code;
    }

    /**
     * Tries "ro.product.country.region" first and "ro.product.customize.bbk" only if that is
     * empty. Both go through the "ro" cache.
     */
    private static String getCountryFromProperties() {
        String countryCode = getProperty("ro.product.country.region", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getProperty("ro.product.customize.bbk", "");
        }
        TwsLog.info("SystemPropertiesUtils", "getCountryCodeByProperties: code = " + countryCode);

        return countryCode;
    }

    /**
     * getNetworkCountryIso gives the registered network's ISO country code in lower case, or empty
     * when there is none.
     */
    private static String getCountryFromSim(Context context) {
        if (context == null) {
            return null;
        }

        String countryCode;
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        countryCode = tm.getNetworkCountryIso();

        TwsLog.info("SystemPropertiesUtils", "getCountryCodeBySim: code = " + countryCode);
        return countryCode;
    }

    /**
     * A null default uses the one-argument get. Any other default uses the two-argument get that
     * returns it for an unset key. Any reflection failure returns defaultValue.
     */
    private static String readSystemProperty(String name, String defaultValue) {
        try {
            Class<?> sysProps = Class.forName("android.os.SystemProperties");
            if (defaultValue == null) {
                Method method = sysProps.getMethod("get", String.class);
                return (String) method.invoke(sysProps, name);
            } else {
                Method method = sysProps.getMethod("get", String.class, String.class);
                return (String) method.invoke(sysProps, name, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getLanguage() {
        return getProperty("ro.product.locale.language", "unknow");
    }

    /**
     * Falls through the sources in order and upper-cases the first non-empty result. For example,
     * empty properties and a network code of "in" give "IN". If all three are empty, the result is
     * "CN".
     */
    public static String getCountryCode(Context context) {
        String countryCode = getCountryFromProperties();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryFromSim(context);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryFromLocale();
        }
        if (TextUtils.isEmpty(countryCode)) {
            return "CN";
        } else if (!TextUtils.isEmpty(countryCode)) {
            return countryCode.toUpperCase();
        } else {
            return "N";
        }
    }

    /**
     * Reads the property twice, once for the log and once for the result. Only the exact string
     * "true" counts; any failure gives false.
     */
    public static boolean isFeiyuSupported() {
        try {
            Class<?> sysProps = Class.forName("android.os.SystemProperties");
            Method method = sysProps.getMethod("get", String.class, String.class);
            String isSupport = (String) method.invoke(sysProps, "persist.vivo.feiyu.enable", "false");
            TwsLog.info("SystemPropertiesUtils", "isSupportFeiyu == " + isSupport);
            return TextUtils.equals("true", (String) method.invoke(sysProps, "persist.vivo.feiyu.enable", "false"));
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SystemPropertiesUtils", "isSupportFeiyu", e);
        }
        return false;
    }

    /**
     * Failures are printed and swallowed, so the caller cannot tell whether the value was set.
     */
    public static void setSystemProperty(String property, String value) {
        try {
            Class<?> sysProps = Class.forName("android.os.SystemProperties");
            Method method = sysProps.getMethod("set", String.class, String.class);
            method.invoke(sysProps, property, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
