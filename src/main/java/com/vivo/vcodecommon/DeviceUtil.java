/*
 * Reads chip vendor and log switch once at class load, and looks up SIM subscriptions by slot on
 * each call. All SIM getters go through getSim and return an empty string when a slot has no
 * active subscription or the phone state permission is missing.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

/**
 * Facts about the device: chip vendor, log switch and SIM cards.
 */
public final class DeviceUtil {
    /**
     * Case-insensitive prefix test on Build.HARDWARE; a null hardware string makes both vendor
     * flags false.
     */
    public static final boolean IS_MTK = Build.HARDWARE != null && Build.HARDWARE.toLowerCase().startsWith("mt");
    public static final boolean IS_QCOM = Build.HARDWARE != null && Build.HARDWARE.toLowerCase().startsWith("qcom");
    /**
     * Only the exact value yes turns logging on; the property is read once, so a later change
     * takes effect only in a new process.
     */
    public static final boolean IS_LOG_ENABLED = "yes".equals(SystemUtil.getProp("persist.sys.log.ctrl"));

    private DeviceUtil() {
    }

    private static SubscriptionInfo getSim(Context context, int slot) {
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            // No service or no active subscriptions gives a null list, which falls through to a
            // null result.
            List<SubscriptionInfo> list = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (list != null) {
                for (SubscriptionInfo info : list) {
                    if (info.getSimSlotIndex() == slot) {
                        return info;
                    }
                }
            }
        } catch (SecurityException e) {
            // no phone state permission: no SIM facts
        }
        return null;
    }

    public static String getSimId1(Context context) {
        SubscriptionInfo info = getSim(context, 0);
        // The carrier id as decimal text; slot 0 here, slot 1 in getSimId2.
        return info == null ? "" : String.valueOf(info.getCarrierId());
    }

    public static String getSimId2(Context context) {
        SubscriptionInfo info = getSim(context, 1);
        return info == null ? "" : String.valueOf(info.getCarrierId());
    }

    public static String getSimTime1(Context context) {
        // The subscription id of slot 0 as decimal text, empty when none; getSimTime2 does the
        // same for slot 1.
        return getSim(context, 0) == null ? "" : String.valueOf(getSim(context, 0).getSubscriptionId());
    }

    public static String getSimTime2(Context context) {
        return getSim(context, 1) == null ? "" : String.valueOf(getSim(context, 1).getSubscriptionId());
    }
}
