/*
 * Both checks return ViewUtils.isSupportedDevice(), so they always agree. applyTitleStyle only
 * forwards the view to ViewUtils.applyTextViewStyle, whatever generation the device is on.
 */
package utils;

import android.widget.TextView;

import app.util2.ViewUtils;

/**
 * Which generation of the system's look the screens follow. Both the ROM 13 and the OS 2 looks
 * apply on the devices that ViewUtils supports (OS 2 came after ROM 13 and keeps its styles).
 */
public final class RomUtils {
    private RomUtils() {
    }

    public static boolean isRom13() {
        return ViewUtils.isSupportedDevice();
    }

    public static boolean isOs2() {
        return ViewUtils.isSupportedDevice();
    }

    public static void applyTitleStyle(TextView titleView) {
        ViewUtils.applyTextViewStyle(titleView);
    }
}
