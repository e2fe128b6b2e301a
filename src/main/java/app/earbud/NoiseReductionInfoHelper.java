/*
 * Stores one boolean per earbud MAC address in a private SharedPreferences file, using the address
 * itself as the key. setNoiseReductionSupported writes the value and getNoiseReductionEnabled
 * reads it back. hasNoiseReductionInfo only asks whether a value was ever written for that
 * address, so callers can tell a stored false from no entry at all. For a null context or an empty
 * address, all three either do nothing or return false.
 */
package app.earbud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.TwsLog;
import app.util3.VivoUtils;

/**
 * 降噪信息
 */
public class NoiseReductionInfoHelper {

    private static final String TAG = "NoiseReductionInfoHelper";

    /**
     * 文件名
     */
    private static final String FILENAME = "noise_reduction_info_sp";

    /**
     * 获取是否有过降噪信息。
     *
     * @param context 上下文
     * @param deviceAddress 设备MAC
     * @return 有降噪信息：true，没有降噪信息：false
     */
    public static boolean hasNoiseReductionInfo(Context context, String deviceAddress) {
        TwsLog.info(TAG, "context: " + context + "\n deviceAddress: " + VivoUtils.maskAddress(deviceAddress));

        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }

        // contains() checks only for the key, so an address saved with false still returns true
        // here.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).contains(deviceAddress);
    }

    /**
     * 设置是否支持降噪
     *
     * @param context 上下文
     * @param deviceAddress 设备MAC
     * @param isSupportNoiseReduction 是否支持降噪
     */
    public static void setNoiseReductionSupported(Context context, String deviceAddress,
                                                  boolean isSupportNoiseReduction) {
        TwsLog.info(TAG, "context: " + context + "\n isSupportNoiseReduction: " + isSupportNoiseReduction);

        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(deviceAddress)) {
            TwsLog.info(TAG, "deviceAddress is empty");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // immediate getNoiseReductionEnabled call already sees the new value.
        sharedPreferences.edit().putBoolean(deviceAddress, isSupportNoiseReduction).apply();

    }

    /**
     * 获取保存的是否支持降噪信息
     *
     * @param context 上下文
     * @param deviceAddress 设备MAC
     * @return 是否支持降噪，没有保存时为false
     */
    public static boolean getNoiseReductionEnabled(Context context, String deviceAddress) {
        TwsLog.info(TAG, "context: " + context + "\n deviceAddress: " + VivoUtils.maskAddress(deviceAddress));

        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // An address with no entry reads as false, the same as one saved as false;
        // hasNoiseReductionInfo is the way to tell them apart.
        return sharedPreferences.getBoolean(deviceAddress, false);
    }
}
