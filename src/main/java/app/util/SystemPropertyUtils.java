/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class, whose one-argument static get is looked up and invoked on each call. Failures are logged
 * and, like an empty result, replaced by the caller's default. isOverseas uses it to test one
 * property for "yes", ignoring case.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class SystemPropertyUtils {
    /**
     * Overwritten on every call to getSystemProperty instead of being reused.
     */
    private static Method getPropertyMethod;
    
    /**
     * 获取SystemProperties
     */
    public static String getSystemProperty(String property, String defaultValue) {
        String value = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            getPropertyMethod = clazz.getMethod("get", String.class);
            value = (String)getPropertyMethod.invoke(null, property);
        } catch (ClassNotFoundException e) {
            WebLogger.error("ProxySystemUtils", "ClassNotFoundException, e is " + e);
        } catch (Exception e) {
            WebLogger.error("ProxySystemUtils", "Exception, e is " + e);
        }
        // Empty covers both a failed lookup and a property that is not set.
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }
    
    public static boolean isOverseas() {
        //判断是不是海外
        String value = "yes".equalsIgnoreCase(getSystemProperty("ro.vivo.product.overseas", "unknown")) ?
                               "yes" : "no";
        return "yes".equalsIgnoreCase(value);
    }
}
