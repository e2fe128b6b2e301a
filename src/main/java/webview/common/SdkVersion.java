package webview.common;

public class SdkVersion {

    /**
     * Never assigned here, so isSupported() stays false and WebLog never writes.
     */
    private static boolean supported = false;

    public static boolean isSupported() {
        return supported;
    }

    public static int getSdkVersionCode() {
        return 41005;
    }

    public static String getSdkVersionName() {
        return "4.1.0.5";
    }
}
