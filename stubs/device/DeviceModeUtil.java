package device;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the phone maker's device-mode SDK, which is not available here. The start hands it
 * the app's context, an opaque token (kept as given, never read) and two flags; the app asks it
 * which market and mode the phone is in. A ROM service is not rebuilt: the answers come from the
 * flags the start passes and from the Android version, nothing else.
 */
public final class DeviceModeUtil {

    private static Context appContext;
    private static boolean oversea;
    private static boolean otaEnabled;

    private DeviceModeUtil() {
    }

    /** Called once by the app's start: the token is not checked here; the flags are kept. */
    public static synchronized void init(Context context, String token, boolean isOversea, boolean enabled) {
        appContext = context.getApplicationContext();
        oversea = isOversea;
        otaEnabled = enabled;
    }

    public static synchronized void release(Context context) {
        appContext = null;
        oversea = false;
        otaEnabled = false;
    }

    public static synchronized boolean isOversea() {
        return oversea;
    }

    public static synchronized boolean isOtaEnabled() {
        return otaEnabled;
    }

    /** No restricted (kiosk/child) mode is known without the ROM service. */
    public static boolean isRestrictedMode() {
        return false;
    }

    /**
     * From Android 10 an app can no longer read the IMEI, so the device-id helper must be used
     * instead of the telephony id.
     */
    public static boolean shouldUseDeviceId() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean useDeviceIdHelper() {
        return shouldUseDeviceId();
    }
}
