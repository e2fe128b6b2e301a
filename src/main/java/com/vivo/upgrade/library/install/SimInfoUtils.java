/*
 * Reads SIM operator codes from system properties through reflection and records them in settings
 * through SettingsUtils. getSystemProperty turns every failure or empty value into null, and the
 * other helpers rely on that. On hardware reported as "qcom", one comma-separated property holds
 * both slots; other hardware has one property per slot. recordSimInfo counts the SIMs present and
 * writes per-slot operator and elapsed-realtime entries, a count and a state code. It always
 * writes the default data slot id. getSettingLong and getSettingString read values back through
 * SettingsUtils.
 */
package com.vivo.upgrade.library.install;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;

import com.vivo.upgrade.library.common.log.Logger;

import java.lang.reflect.Method;

// 获取sim卡信息的工具类
public final class SimInfoUtils {
    private static String getSimOperator() {
        String platform = getSystemProperty("ro.boot.hardware");
        if (platform != null &&  platform.equals("qcom")) {
            String[] value = getSimOperatorArray();
            if (value != null && value.length > 0) {
                // The first entry is returned only if it is non-empty; split never yields null
                // entries, so input like ",B" gives null here.
                return (value[0] == null || value[0].length() != 0) ? value[0] : null;
            } else {
                return null;
            }
        } else {
            return getSystemProperty("gsm.sim.operator.numeric");
        }
    }

    private static String getSimOperator2() {
        String platform = getSystemProperty("ro.boot.hardware");
        if (platform != null &&  platform.equals("qcom")) {
            String[] value = getSimOperatorArray();
            if (value == null || value.length <= 0) {
                return null;
            }
            String result = null;
            // One entry is used for the second slot too: "A," splits to just ["A"], so both slot
            // getters return "A". More than two entries leave result null.
            if (value.length == 1) {
                result = value[0];
            } else if (value.length == 2) {
                result = value[1];
            }
            return (result == null || result.length() != 0) ? result : null;
        } else {
            return getSystemProperty("gsm.sim.operator.numeric.2");
        }
    }

    private static String[] getSimOperatorArray() {
        String simOperatorString = getSystemProperty("gsm.sim.operator.numeric");
        if (simOperatorString != null && simOperatorString.length() > 0) {
            // String.split drops trailing empty strings but keeps leading ones, so "A," gives one
            // entry and ",B" gives two, the first empty.
            return simOperatorString.split(",");
        }
        return null;
    }

    private static String getDefaultDataPhoneId() {
        String defaultDataPhoneId = "-99";
        try {
            Class subscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            // Both SubscriptionManager methods are looked up reflectively and called as static
            // methods; if either is missing or throws, the result stays "-99".
            int subId = ((Integer)subscriptionManager.getMethod("getDefaultDataSubId", new Class[0]).invoke((Object)null, new Object[0])).intValue();
            // The default data subscription id from the first call is mapped to its slot index,
            // which is returned as text.
            defaultDataPhoneId = String.valueOf(((Integer)subscriptionManager.getMethod("getSlotId", new Class[]{int.class}).invoke((Object)null, new Object[]{Integer.valueOf(subId)})).intValue());
        } catch (Exception e) {
            Logger.error("VivoUpgrade.Device","getDefaultDataPhoneId , " + e.toString());
        }
        return defaultDataPhoneId;
    }

    public static long getSettingLong(Context context, String key) {
        ContentResolver contentResolver = context.getContentResolver();
        return SettingsUtils.getSettingLong(contentResolver, key);
    }

    private static String getSystemProperty(String key) {
        String result = "";
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            result = (String)get.invoke(null, new Object[]{key});
        } catch (Exception e) {
            Logger.error(e);
            result = null;
        }
        // A failed lookup and an empty value both come back as null, so callers test only for
        // null.
        return result != null && result.length() != 0 ? result : null;
    }

    public static String getSettingString(Context context, String key) {
        ContentResolver contentResolver = context.getContentResolver();
        return SettingsUtils.getSettingString(contentResolver, key);
    }

    public static void recordSimInfo(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int simState = 0;
        String platform = getSystemProperty("ro.boot.hardware");
        String[] simOperatorArray;
        String simOperator1;
        String simOperator2;
        // Two non-empty entries count as two SIMs, any other non-empty array counts as one, and a
        // missing property leaves zero.
        if (platform != null &&  platform.equals("qcom")) {
            simOperatorArray = getSimOperatorArray();
            if (simOperatorArray != null && simOperatorArray.length > 0) {
                if (simOperatorArray.length != 2) {
                    simState = 1;
                } else {
                    String value1 = simOperatorArray[0];
                    String value2 = simOperatorArray[1];
                    if (value1 != null && value1.length() != 0 && value2 != null && value2.length() != 0) {
                        simState = 2;
                    } else {
                        simState = 1;
                    }
                }
            }
        } else {
            simOperator1 = getSystemProperty("gsm.sim.operator.numeric");
            simOperator2 = getSystemProperty("gsm.sim.operator.numeric.2");
            // Each slot has its own property here: only one present gives 1, both give 2, neither
            // leaves 0.
            if (simOperator1 != null || simOperator2 != null) {
                simState = simOperator1 != null && simOperator2 != null ? 2 : 1;
            }
        }

        // With one SIM, slot 1 is written if getSimOperator finds a value; otherwise slot 2 is
        // written, possibly with null from getSimOperator2. sim_state records 1 or 2 for the slot
        // used.
        if (simState == 1) {
            String simOperator = getSimOperator();
            if (simOperator != null) {
                // elapsedRealtime counts from boot, so stored stamps cannot be compared across
                // reboots.
                SettingsUtils.putSettingLong(contentResolver, "st1", SystemClock.elapsedRealtime());
                SettingsUtils.putSettingString(contentResolver, "sn1", simOperator);
                SettingsUtils.putSettingInt(contentResolver, "sf", simState);
                SettingsUtils.putSettingInt(contentResolver, "sim_state", 1);
            } else {
                SettingsUtils.putSettingLong(contentResolver, "st2", SystemClock.elapsedRealtime());
                SettingsUtils.putSettingString(contentResolver, "sn2", getSimOperator2());
                SettingsUtils.putSettingInt(contentResolver, "sf", simState);
                SettingsUtils.putSettingInt(contentResolver, "sim_state", 2);
            }
        } else if (simState == 2) {
            // Two SIMs write both slots with separate stamps and sim_state 3; with zero SIMs only
            // the data slot id below is written.
            SettingsUtils.putSettingLong(contentResolver, "st1", SystemClock.elapsedRealtime());
            SettingsUtils.putSettingString(contentResolver, "sn1", getSimOperator());
            SettingsUtils.putSettingLong(contentResolver, "st2", SystemClock.elapsedRealtime());
            SettingsUtils.putSettingString(contentResolver, "sn2", getSimOperator2());
            SettingsUtils.putSettingInt(contentResolver, "sf", simState);
            SettingsUtils.putSettingInt(contentResolver, "sim_state", 3);
        }

        // Written on every call whatever the SIM count, as "-99" when the reflective lookup fails.
        SettingsUtils.putSettingString(contentResolver, "ms", getDefaultDataPhoneId());
    }

}
