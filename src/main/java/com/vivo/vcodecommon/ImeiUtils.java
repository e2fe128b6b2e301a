/*
 * Resolves the device IMEI through a chain of platform- and chipset-specific lookups and caches
 * the first non-empty result in a static field. The static initializer decides once, from system
 * properties and reflection, whether the device is MTK and whether it has several SIMs. getImei
 * then tries a vendor telephony adapter, a CDMA binder call, MTK or Qualcomm multi-SIM APIs,
 * hidden TelephonyManager methods and finally getDeviceId, stopping at the first non-empty value.
 * The helpers catch their errors and return "" or false, so a failure shows up only as an empty
 * result. A shared counter of failed full attempts makes later calls skip the chain and return the
 * default value.
 */
package com.vivo.vcodecommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Get imei tool class.
 *
 */
public final class ImeiUtils {
    private static final String TAG = RuleUtil.genTag(ImeiUtils.class);
    /**
     * True only when the property contains "CTCC". The fallback is "no", so a missing property
     * gives false.
     */
    private static final boolean IS_CDMA_DEVICE = SystemUtil.getSystemProperties("ro.vivo.op.entry", "no")
            .contains("CTCC");
    /**
     * isMtk and isMulSimCard are written only by the static initializer and are then read by
     * getImei to choose a lookup path.
     */
    private static boolean isMtk = false;
    private static boolean isMulSimCard = false;
    /**
     * Holds the first non-empty IMEI, after which getImei returns it directly. Access is not
     * synchronized, so concurrent first calls may each run the whole chain.
     */
    private static String mImei = "";
    private static final int LOLLIPOP_MR1 = 22;
    private static final int LOLLIPOP = 21;
    private static final int GET_IMEI_FAIL_COUNT = 3;

    /**
     * Counts getImei calls whose whole chain ended empty. After four failures the count is 4,
     * which exceeds 3, so every later call returns the default without trying again.
     */
    private static AtomicInteger getImeiFailCount = new AtomicInteger(0);
    static {
        // The property falls back to "", so when it is missing neither isQcom nor isMtk is set.
        String serviceSolution =
                SystemUtil.getSystemProperties("ro.vivo.product.solution", "");
        boolean isQcom = "QCOM".equals(serviceSolution);
        isMtk = "MTK".equals(serviceSolution);
        // Below API 21, multi-SIM support is probed through vendor classes and stays false on
        // other chipsets. From API 21 on, isMultiSimEnabled decides regardless of chipset.
        if (Build.VERSION.SDK_INT < LOLLIPOP) {
            if (isMtk) {
                try {
                    // 如果是mtk方案，判断是否硬件双卡支持
                    Class mFeatureOption = Class
                            .forName("com.mediatek.common.featureoption.FeatureOption");
                    Field field = mFeatureOption.getDeclaredField("MTK_GEMINI_SUPPORT");
                    field.setAccessible(true);
                    // Reads MTK_GEMINI_SUPPORT from a new FeatureOption instance. Any reflection
                    // failure leaves isMulSimCard false.
                    isMulSimCard = field.getBoolean(mFeatureOption.newInstance());
                    Field field1 = mFeatureOption.getDeclaredField("MTK_VT3G324M_SUPPORT");
                    field1.setAccessible(true);
                } catch (Exception e) {
                    LogUtil.e(TAG, "error.  " + e.getMessage());
                }

            } else if (isQcom) {
                // 如果是高通方案，判断是否多卡
                isMulSimCard = false;
                try {
                    Class<?> msimTelephonyManagerClass =
                            Class.forName("android.telephony.MSimTelephonyManager");
                    Method getDefaultMethod = msimTelephonyManagerClass.getMethod("getDefault");
                    if (getDefaultMethod != null) {
                        Object msimTelephonyManagerObj = getDefaultMethod.invoke(null);
                        Method isMultiSimEnabledMethod =
                                msimTelephonyManagerClass.getMethod("isMultiSimEnabled");
                        if (isMultiSimEnabledMethod != null) {
                            isMulSimCard =
                                    (Boolean) isMultiSimEnabledMethod.invoke(msimTelephonyManagerObj);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "error." + e.getMessage());
                }
            }
        } else { // 5.0及以后通过框架来判断
            isMulSimCard = isMultiSimEnabled();
        }
    }
    private ImeiUtils() {
    }

    /**
     * Asks the vendor FtTelephonyAdapter for the slot-0 IMEI. Returns "" if the class is missing
     * or any call fails, and whatever getImei returns, possibly null, otherwise.
     */
    private static String funtouchSDKImei(Context context) {
        String imei = "";
        try {
            Class<?> ftTelephonyManagerClass =
                    Class.forName("android.telephony.FtTelephonyAdapter");
            Method getFtTelephonyMethod =
                    ftTelephonyManagerClass.getMethod("getFtTelephony", Context.class);
            if (getFtTelephonyMethod != null) {
                Object ftTelephonyManager = getFtTelephonyMethod.invoke(null, context);

                if (ftTelephonyManager != null) {
                    Class ftTelephonyManagerClassInner = ftTelephonyManager.getClass();
                    Method getImeiMethod = ftTelephonyManagerClassInner
                            .getMethod("getImei", new Class[] {Integer.TYPE});
                    imei = (String) getImeiMethod.invoke(ftTelephonyManager, 0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get ft did error" + e.toString());
        }
        return imei;
    }

    /**
     * Queries MTK TelephonyManagerEx for the device id of a slot. getImei only passes slot 0, and
     * any reflection failure gives "".
     */
    private static String getDeviceIdOfMtk(int SlotId) {
        String did = "";
        try {
            Class<?> telephonyManagerExClass =
                    Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Method getDefaultMethod = telephonyManagerExClass.getMethod("getDefault");
            if (getDefaultMethod != null) {
                Object telephonyManagerEx = getDefaultMethod.invoke(null);
                Method getDeviceIdMethod =
                        telephonyManagerExClass.getMethod("getDeviceId", Integer.TYPE);
                if (getDeviceIdMethod != null) {
                    did = (String) getDeviceIdMethod.invoke(telephonyManagerEx,
                            Integer.valueOf(SlotId));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get mtk did error" + e.toString());
        }
        return did;
    }

    /**
     * Uses the same pattern with Qualcomm MSimTelephonyManager. getImei calls it for every
     * multi-SIM device that is not MTK, including when the chipset property is unknown.
     */
    private static String getDeviceIdOfQcom(int SlotId) {
        String did = "";
        try {
            Class<?> msimTelephonyManagerClass =
                    Class.forName("android.telephony.MSimTelephonyManager");
            Method getDefaultMethod = msimTelephonyManagerClass.getMethod("getDefault");
            if (getDefaultMethod != null) {
                Object msimTelephonyManagerObj = getDefaultMethod.invoke(null);
                Method getDidMethod = msimTelephonyManagerClass.getMethod("getDeviceId", Integer.TYPE);
                if (getDidMethod != null) {
                    did = (String) getDidMethod.invoke(msimTelephonyManagerObj, SlotId);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get qcom did error" + e.toString());
        }
        return did;
    }

    /**
     * Get imei; returns null when stopped for the package and the default imei when it cannot be read.
     *
     * @param ctx context used to reach the telephony service
     * @param pkgName package name checked against the stop list
     */
    public static String getImei(Context ctx, String pkgName) {
        // The stop check runs before the cache, so a stopped package gets null even when an IMEI
        // is already cached.
        if (SystemUtil.getStopImei(pkgName)) {
            return null;
        }

        if (getImeiFailCount.get()>GET_IMEI_FAIL_COUNT) {
            return SystemUtil.getDefaultImei();
        }

        // The chain runs only while the cache is empty. Each step below runs only if the earlier
        // steps left mImei null or "".
        if (TextUtils.isEmpty(mImei)) {

            TelephonyManager telman =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= LOLLIPOP_MR1) {
                mImei = funtouchSDKImei(ctx);
            }

            if (TextUtils.isEmpty(mImei)) {
                // The CDMA check takes precedence over multi-SIM. On a single-SIM, non-CDMA device
                // this block does nothing.
                if (IS_CDMA_DEVICE) {
                    mImei = getImei1OfCdma();
                } else if (isMulSimCard) {
                    if (isMtk) {
                        mImei = getDeviceIdOfMtk(0);
                    } else {
                        mImei = getDeviceIdOfQcom(0);
                    }
                }
            }

            if (TextUtils.isEmpty(mImei)) {
                // count stays -1 if getPhoneCount cannot be called, and -1 leads into the
                // no-argument getImei branch below.
                int count = -1;
                try {
                    Method phoneCountMethod = telman.getClass().getMethod("getPhoneCount");
                    boolean accessable = phoneCountMethod.isAccessible();
                    // Accessibility is forced for the call and then restored to its earlier state.
                    // If invoke throws, the restore is skipped.
                    phoneCountMethod.setAccessible(true);
                    count = Integer.parseInt(String.valueOf(phoneCountMethod.invoke(telman)));
                    phoneCountMethod.setAccessible(accessable);
                } catch (InvocationTargetException | IllegalArgumentException | IllegalAccessException
                         | NoSuchMethodException e) {
                    LogUtil.e(TAG, "get ph count error." + e.toString());
                }
                try {
                    // For example, a phone count of 2 calls getImei(int) with slot 0, while a
                    // count of 1, 0 or -1 calls the no-argument getImei.
                    if (count <= 1) {
                        Method phoneImeiMethod = telman.getClass().getMethod("getImei");
                        boolean accessable = phoneImeiMethod.isAccessible();
                        phoneImeiMethod.setAccessible(true);
                        mImei = (String) phoneImeiMethod.invoke(telman);
                        phoneImeiMethod.setAccessible(accessable);
                    } else {
                        Method dualPhoneImeiMethod =
                                telman.getClass().getMethod("getImei", Integer.TYPE);
                        boolean accessable = dualPhoneImeiMethod.isAccessible();
                        dualPhoneImeiMethod.setAccessible(true);
                        mImei = (String) dualPhoneImeiMethod.invoke(telman, 0);
                        dualPhoneImeiMethod.setAccessible(accessable);
                    }
                } catch (NoSuchMethodException | InvocationTargetException | IllegalArgumentException
                         | IllegalAccessException e) {
                    LogUtil.e(TAG, "get did error." + e.toString());
                }
            }

            if (TextUtils.isEmpty(mImei)) {
                try {
                    // This is the last resort. A SecurityException is logged and leaves mImei
                    // empty.
                    @SuppressLint({"MissingPermission", "HardwareIds"}) String did = telman.getDeviceId();
                    mImei = did;
                } catch (SecurityException e) {
                    LogUtil.e(TAG, "getdid error. " + e.toString());
                }
            }

            // The failure is not stored in mImei, so later calls retry the whole chain until the
            // counter passes its limit. The default value is returned but never cached.
            if (TextUtils.isEmpty(mImei)) {
                getImeiFailCount.getAndIncrement();
                return SystemUtil.getDefaultImei();
            }

        }
        return mImei;
    }

    /**
     * Fetches the "phone" binder from ServiceManager, wraps it with ITelephony.Stub.asInterface
     * and calls getImei on the proxy. Returns "" when asInterface yields null or one of the listed
     * reflection errors occurs, and other runtime exceptions propagate to getImei.
     */
    private static String getImei1OfCdma() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getPhoneMethod =
                    serviceManagerClass.getMethod("getService", new Class[] {String.class});
            Object getPhoneObj = getPhoneMethod.invoke(null, new Object[] {"phone"});

            Class<?> telephonyClass =
                    Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Method asInterfaceMethod =
                    telephonyClass.getMethod("asInterface", new Class[] {IBinder.class});
            Object asInterfaceObj = asInterfaceMethod.invoke(null, new Object[] {getPhoneObj});

            if (asInterfaceObj != null) {
                Method imeiMethod = asInterfaceObj.getClass().getMethod("getImei");
                return (String) imeiMethod.invoke(asInterfaceObj);
            }
        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException
                                          | NoSuchMethodException | ClassNotFoundException e) {

            // 获取ctdid失败
            LogUtil.e(TAG, "get ct did error.");
        }
        return "";
    }

    /**
     * Calls the static TelephonyManager.getDefault and then isMultiSimEnabled on the result, both
     * by reflection. The value stays false if a method is missing or any call fails, including
     * when a null result fails to unbox.
     */
    private static boolean isMultiSimEnabled() {
        boolean value = false;
        try {
            Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
            Method get = telephonyManagerClass.getMethod("getDefault");
            if (get != null) {
                Object telephonyManager = get.invoke(null);
                Method isMultiSimEnabledMethod =
                        telephonyManagerClass.getMethod("isMultiSimEnabled");
                if (isMultiSimEnabledMethod != null) {
                    value = (Boolean) isMultiSimEnabledMethod.invoke(telephonyManager);

                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get mse error. " + e.toString());
        }

        return value;
    }
}
