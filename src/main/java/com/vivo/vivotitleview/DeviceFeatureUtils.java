/*
 * Queries and changes device features through reflection on framework classes that may be absent
 * on some builds, so every method catches the reflective failure, prints it and falls back instead
 * of throwing. The two fixed-threshold version checks delegate to isRomVersionAtLeast, which reads
 * the ROM version and compares it. The night-mode setters call a non-public setNightMode(int) on a
 * Canvas or View, and isTablet compares a reported device type string.
 */
package com.vivo.vivotitleview;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceFeatureUtils {

    
    
    public static boolean isRomVersion12OrLater() {
        return isRomVersionAtLeast(12.0f);
    }

    public static boolean isRomVersion4Point5OrLater() {
        return isRomVersionAtLeast(4.5f);
    }

    /**
     * The version comes from the static getRomVersion() of android.os.FtBuild. If the class or
     * method cannot be found, accessed or invoked, the version is taken as 11.0. In that case a
     * 12.0 threshold returns false and a 4.5 threshold returns true.
     */
    public static boolean isRomVersionAtLeast(float versionRequired) {
        float nowVersion;
        try {
            Object object = Class.forName("android.os.FtBuild");
            Method method = ((Class) object).getMethod("getRomVersion");
            nowVersion = (float) method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            nowVersion = 11.0f;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            nowVersion = 11.0f;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            nowVersion = 11.0f;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            nowVersion = 11.0f;
        }
        return nowVersion >= versionRequired;
    }

    /**
     * getDeclaredMethod with setAccessible is used because setNightMode is looked up as a possibly
     * non-public member declared on BaseCanvas itself. Any failure is printed and the call returns
     * normally.
     */
    public static void setCanvasNightMode(Canvas canvas, int mode) {
        try {
            Class cls = Class.forName("android.graphics.BaseCanvas");
            Method method = cls.getDeclaredMethod("setNightMode",int.class);
            method.setAccessible(true);
            method.invoke(canvas,mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setViewNightMode(View view,int mode) {
        try {
            Class cls = Class.forName("android.view.View");
            Method method = cls.getDeclaredMethod("setNightMode",int.class);
            method.setAccessible(true);
            method.invoke(view, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when getDeviceType() returns exactly "tablet". A null result or any
     * reflective failure leaves the default false.
     */
    public static boolean isTablet() {
        boolean ret = false;
        try {
            Class cls = Class.forName("android.util.FtDeviceInfo");
            Method method = cls.getMethod("getDeviceType");
            method.setAccessible(true);
            String deviceType = (String)method.invoke(null);
            ret = ("tablet".equals(deviceType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
