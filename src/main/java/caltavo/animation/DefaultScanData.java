/*
 * Each getter builds a new one-byte array, so a caller that changes the returned bytes does not
 * affect later calls. The data and the mask hold the same single value.
 */
package caltavo.animation;

/**
 * The manufacturer-data filter the fast-pair scan uses when the cloud config gives none: the
 * earbuds' advertisement type byte 8 (TWS), matched by a mask of the same byte.
 */
public final class DefaultScanData {

    private static final byte TWS_TYPE = 8;

    private DefaultScanData() {
    }

    public static byte[] getManufacturerData() {
        return new byte[]{TWS_TYPE};
    }

    public static byte[] getManufacturerMask() {
        return new byte[]{TWS_TYPE};
    }

    /** Stands in for a config entry whose advertising data is empty. */
    public static byte[] getDefaultAdData() {
        return getManufacturerData();
    }

    /** Stands in for a config entry whose scan-response mask is empty. */
    public static byte[] getDefaultScanResponse() {
        // Returns the mask bytes, which equal the data bytes.
        return getManufacturerMask();
    }
}
