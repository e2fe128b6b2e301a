/*
 * Reads Android system properties through the hidden SystemProperties class. The values of keys
 * starting with "ro" are kept in a process-wide map after their first read. An IMEI is taken from
 * a property, with TelephonyManager as the fallback.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.util2.TwsLog;

import java.util.concurrent.ConcurrentHashMap;

public class SystemPropUtils {
    private static final String TAG = "PhoneInfoUtils";

    /**
     * 缓存底层system property
     */
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * 获取system property, 以ro开头的只读属性在首次读取后缓存
     */
    public static String getProperty(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        // Any key whose first two letters are "ro" is cached, not only "ro." keys. The cached
        // string is whatever the first read returned, including that caller's default when the
        // property is unset, so later callers with another default receive the first one.
        if (key.startsWith("ro")) {
            Object obj = cache.get(key);
            if (obj == null) {
                String val = readProperty(key,defaultValue );
                // The second lookup under the lock keeps the first stored value when two threads
                // race, although both may still call readProperty.
                synchronized (cache) {
                    obj = cache.get(key);
                    if (obj == null) {
                        cache.put(key, val);
                    }
                }
            }
            String value = String.valueOf(cache.get(key));
            // An empty cached value is replaced by this call's default.
            return TextUtils.isEmpty(value) ? defaultValue : value;
        }
        return readProperty(key, defaultValue);
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // A set property wins; otherwise the IMEI of slot 0 is requested, and any exception, such
        // as a missing permission, is logged and leaves the empty string.
        String imei = getProperty("persist.sys.updater.imei", "");
        if (TextUtils.isEmpty(imei) && context != null) {
            final TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = teleManager.getImei(0);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "getIMEI", e);
            }
        }
        return imei;
    }

    private static String readProperty(String key, String defaultValue) {
        // A null default uses the one-argument get instead of passing null through.
        return defaultValue == null ? SystemProperties.get(key) : SystemProperties.get(key, defaultValue);
    }
}
