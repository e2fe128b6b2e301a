package android.util;

/**
 * Stand-in for the ROM's device-information class (absent from the public framework): this
 * machine reports itself as an ordinary phone.
 */
public final class FtDeviceInfo {

    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return "phone";
    }
}
