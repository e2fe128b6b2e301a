package android.util;

/**
 * Stand-in for the vendor ROM's device-form class, which the framework on the class path does not
 * have: the device it describes is a plain phone.
 */
public final class FtDeviceInfo {
    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return "phone";
    }
}
