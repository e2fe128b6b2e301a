/*
 * Reads the device IMEI by trying a chain of platform and vendor telephony sources, most of them
 * through reflection. The first non-empty answer is cached in a static field for later calls.
 * getImei drives the chain, and each private helper returns "" on failure so the next source is
 * tried. When every source fails, getImei stores and returns the placeholder that isValidImei
 * rejects, and the chain runs again on the next call.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ImeiUtils2 {
    private static boolean isDualSim = false;
    private static boolean isMtkPlatform = false;
    private static String cachedImei = "";
    /**
     * Computed once at class load. It is true when the operator-entry property contains the given
     * marker, and then getImei tries the phone-service source.
     */
    private static final boolean isCtcc = getProperty("ro.vivo.op.entry", "no").contains("CTCC");

    // "123456789012345" is the placeholder used when no real IMEI is available
    public static boolean isValidImei(String imei) {
        return !TextUtils.isEmpty(imei) && !"123456789012345".equals(imei);
    }

    /**
     * Asks the extended telephony manager class for the device id of slot 0; any reflection
     * failure leaves "".
     */
    private static String mediatekDevId() {
        String deviceId = "";
        try {
            Class cls = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Method method = cls.getMethod("getDefault", new Class[0]);
            if (method != null) {
                Object instance = method.invoke(null, new Object[0]);
                method = cls.getMethod("getDeviceId", new Class[]{Integer.TYPE});
                if (method != null) {
                    deviceId = (String) method.invoke(instance, new Object[]{Integer.valueOf(0)});
                }
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Same pattern as mediatekDevId, run against the multi-SIM telephony manager class.
     */
    private static String tm_getDevId() {
        String deviceId = "";
        try {
            Class cls = Class.forName("android.telephony.MSimTelephonyManager");
            Method method = cls.getMethod("getDefault", new Class[0]);
            if (method != null) {
                Object instance = method.invoke(null, new Object[0]);
                method = cls.getMethod("getDeviceId", new Class[]{Integer.TYPE});
                if (method != null) {
                    deviceId = (String) method.invoke(instance, new Object[]{Integer.valueOf(0)});
                }
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    private static String getProperty(String property, String defValue) {
        String value = defValue;
        try {
            // Uses the one-argument get, so the default is applied here rather than by the
            // platform: a null or empty result also becomes defValue.
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{property});
        } catch (Exception e) {
            Logger.error(e);
        }
        return (value == null || value.length() == 0) ? defValue : value;
    }

    // Tries several vendor and platform sources in turn, falling back to the placeholder IMEI
    public static String getImei(Context context) {
        int phoneCount = -1;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // The cache is refilled only while it is empty or holds the placeholder. A placeholder
        // result is therefore retried on every call, while a real IMEI is kept for the life of the
        // process.
        if (TextUtils.isEmpty(cachedImei) || "123456789012345".equals(cachedImei)) {
            // The adapter source is only tried on API 22 and above.
            if (Build.VERSION.SDK_INT >= 22) {
                cachedImei = getFtImei(context);
            }
            if (TextUtils.isEmpty(cachedImei)) {
                if (isCtcc) {
                    cachedImei = getPhoneServiceImei();
                } else if (isDualSim) {
                    if (isMtkPlatform) {
                        cachedImei = mediatekDevId();
                    } else {
                        cachedImei = tm_getDevId();
                    }
                }
            }
            if (TextUtils.isEmpty(cachedImei)) {
                boolean accessible;
                try {
                    // getPhoneCount is read by reflection; if that fails, phoneCount stays -1 and
                    // the no-argument getImei below is used.
                    Method method = telephonyManager.getClass().getMethod("getPhoneCount", new Class[0]);
                    boolean isAccessible = method.isAccessible();
                    method.setAccessible(true);
                    phoneCount = Integer.parseInt("" + method.invoke(telephonyManager, new Object[0]));
                    method.setAccessible(isAccessible);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                } catch (NoSuchMethodException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
                try {
                    // A single slot, or an unknown count, uses getImei(); more than one slot asks
                    // for slot 0. Example: phoneCount 2 calls getImei(0).
                    if (phoneCount <= 1) {
                        Method method2 = telephonyManager.getClass().getMethod("getImei", new Class[0]);
                        accessible = method2.isAccessible();
                        method2.setAccessible(true);
                        // A SecurityException thrown by the invoked method arrives wrapped in
                        // InvocationTargetException and is only logged.
                        cachedImei = (String) method2.invoke(telephonyManager, new Object[0]);
                        method2.setAccessible(accessible);
                    } else {
                        Method method3 = telephonyManager.getClass().getMethod("getImei", new Class[]{Integer.TYPE});
                        accessible = method3.isAccessible();
                        method3.setAccessible(true);
                        cachedImei = (String) method3.invoke(telephonyManager, new Object[]{Integer.valueOf(0)});
                        method3.setAccessible(accessible);
                    }
                } catch (NoSuchMethodException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
            if (TextUtils.isEmpty(cachedImei)) {
                try {
                    // This is the last platform source. It throws SecurityException without the
                    // needed permission; the exception is logged and the value stays empty.
                    cachedImei = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    Logger.error("ImeiUtils", "getDeviceId SecurityException " + e.toString());
                }
            }
            if (TextUtils.isEmpty(cachedImei)) {
                // The default is null, so a missing property keeps the value empty and falls
                // through to the placeholder.
                cachedImei = DeviceProps.getSystemProperty("persist.sys.updater.imei", null);
            }
            if (TextUtils.isEmpty(cachedImei)) {
                cachedImei = "123456789012345";
            }
        }
        return cachedImei;
    }

    /**
     * Calls the adapter's getFtTelephony(Context) by reflection and asks the result for
     * getImei(0); any failure, or a null adapter, yields "".
     */
    private static String getFtImei(Context context) {
        String imei = "";
        try {
            Class cls = Class.forName("android.telephony.FtTelephonyAdapter");
            Method method = cls.getMethod("getFtTelephony", new Class[]{Context.class});
            if (method != null) {
                Object telephony = method.invoke(null, new Object[]{context});
                if (telephony != null) {
                    method = telephony.getClass().getMethod("getImei", new Class[]{Integer.TYPE});
                    imei = (String) method.invoke(telephony, new Object[]{Integer.valueOf(0)});
                }
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Fetches the raw "phone" binder from ServiceManager, wraps it as ITelephony and calls
     * getImei(). Each listed reflection failure is logged and returns "".
     */
    private static String getPhoneServiceImei() {
        try {
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"phone"});
            Object telephony = Class.forName("com.android.internal.telephony.ITelephony$Stub").getMethod("asInterface", new Class[]{IBinder.class}).invoke(null, new Object[]{binder});
            if (telephony != null) {
                return (String) telephony.getClass().getMethod("getImei", new Class[0]).invoke(telephony, new Object[0]);
            }
            return "";
        } catch (IllegalArgumentException e) {
            Logger.error(e);
            return "";
        } catch (ClassNotFoundException e) {
            Logger.error(e);
            return "";
        } catch (NoSuchMethodException e) {
            Logger.error(e);
            return "";
        } catch (IllegalAccessException e) {
            Logger.error(e);
            return "";
        } catch (InvocationTargetException e) {
            Logger.error(e);
            return "";
        }
    }
}
