/*
 * Reads a system property by loading the platform's hidden SystemProperties class through
 * reflection and calling its static get method with the key.
 */
package system.monitor;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProperties {
    public static String getSystemProperty(Context context, String keyWord)
            throws IllegalArgumentException {
        String sDefault = "";
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            sDefault = (String) get.invoke(systemProperties, new String(keyWord));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        return sDefault;
    }
}
