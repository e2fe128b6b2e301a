/*
 * Static helpers for UI and device data: converting dp to pixels, finding the Activity that hosts
 * a View, and reading system properties and the status bar height through hidden framework
 * classes. It also builds a display name for the device and classifies a color by its luma.
 * getVivoDeviceName relies on getSystemProperty and caches its result in a static field.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UiUtils
{
    public static int dpToPx(Context context, float dp)
    {

        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest. For example, density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int)(density * dp + 0.5f);
    }

    /**
     * Checks each view's context while walking up the parent chain, and returns null once a parent
     * is not a View.
     */
    public static Activity getActivity(View target) {
        if(target == null) {
            return null;
        }

        Context ctx = target.getContext();
        if (ctx != null && ctx instanceof Activity) {
            return (Activity) ctx;
        }

        ViewParent parent = target.getParent();
        if (parent instanceof  View) {
            return getActivity((View)parent);
        } else {
            return null;
        }
    }

    private static String cachedVivoName = null;

    /**
     * Prefers the internet name property, then the market name, and adds a "vivo " prefix when the
     * name lacks that word in any case, so "X60" becomes "vivo X60". When both properties are
     * missing it uses Build.MODEL without a prefix. The result is cached only while non-empty.
     */
    public static String getVivoDeviceName() {
        if(!TextUtils.isEmpty(cachedVivoName)) {
            return cachedVivoName;
        }

        cachedVivoName = getSystemProperty("ro.vivo.internet.name", "unknown");

        if(TextUtils.isEmpty(cachedVivoName) || "unknown".equals(cachedVivoName)) {
            cachedVivoName = getSystemProperty("ro.vivo.market.name", "unknown");
            if("unknown".equals(cachedVivoName) || TextUtils.isEmpty(cachedVivoName)) {
                cachedVivoName = Build.MODEL;
            } else {
                String lowName = cachedVivoName.toLowerCase();
                if(!lowName.contains("vivo")) {
                    cachedVivoName = "vivo " + cachedVivoName;
                }
            }
        } else {
            String lowName = cachedVivoName.toLowerCase();
            if(!lowName.contains("vivo")) {
                cachedVivoName = "vivo " + cachedVivoName;
            }
        }

        return cachedVivoName;
    }

    // Reads the hidden framework dimension resource; returns 0 if it cannot be resolved.
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Field field = null;

        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            field = c.getField("status_bar_height");
            field.setAccessible(true);
            // The field is static, so its object argument is not used; the id it holds is then
            // resolved to pixels for this context.
            x = field.getInt(c);
            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    private static Method propertyGetter = null;
    // Reads a system property through the hidden android.os.SystemProperties class.
    public static String getSystemProperty(String propertyKey, String defaultValue) {
        String value = null;
        try {
            Class<?> architecture = Class.forName("android.os.SystemProperties");
            propertyGetter = architecture.getMethod("get", String.class);
            value = (String) propertyGetter.invoke(null, propertyKey);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(value)) {
            defaultValue = value;
        }
        return defaultValue;
    }

    public static boolean isLightColor(int color) {
        // Darkness is one minus the weighted luma over 255, and the weights sum to 1. Mid gray
        // (128,128,128) gives 1 - 128/255 ≈ 0.498 and returns false, while black gives 1 and
        // returns true.
        double darkness = 1-(0.299*Color.red(color)+0.587*Color.green(color)+0.114*Color.blue(color))/255;
        if(darkness<0.5) {
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }
}
