/*
 * Converts pairs of hex digits of either case into bytes, in order, with no separators allowed. A
 * null string throws NullPointerException at the length check.
 */
package caltavo.animation;

/**
 * Reads the hex strings of the scan config ("0a1B..." two digits a byte) into bytes.
 */
public final class HexCodec {

    private HexCodec() {
    }

    /** Throws IllegalArgumentException for an odd length or a non-hex digit. */
    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // The first digit of a pair is the high nibble. For example, "1B" gives 1<<4|11 = 27,
            // and "ff" gives 255, which is stored as byte -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
