/*
 * Static byte-array helpers for decoding strings, copying with length clamping, packing and
 * reading big-endian integers of up to four bytes, and formatting values as hex for logs.
 */
package app.util3;

import app.util2.TwsLog;

public final class BytesUtils {

    public static String decodeString(byte[] data, int offset, int length) {
        String result = "";
        try {
            // Decodes with the platform default charset; on a bad offset or length the error is
            // logged and the empty string is returned.
            result = new String(data, offset, length);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("Earphone-BytesUtils", "convert string fail", e);
        }
        return result;
    }

    public static void copyBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        // Length is first cut to what fits in src and then to what fits in dest; any exception
        // arraycopy still throws, such as one for a negative offset, is ignored.
        if (src.length < srcOffset + length) length = src.length - srcOffset;
        if (dest.length < destOffset + length) length = dest.length - destOffset;

        try {
            System.arraycopy(src, srcOffset, dest, destOffset, length);
        } catch (Exception e) {
        }
    }

    public static void putInt(int value, byte[] dest, int offset, int length) {
        if (dest.length < offset + length) length = dest.length - offset;

        int outLen = length - 1;
        int mask = 0xFF;
        int move = outLen * 8;

        // Writes the highest byte first: value 0x1234 with length 2 puts 0x12 at offset and 0x34
        // at offset+1.
        for (int i = 0; i < length; i++) {
            dest[i + offset] = (byte) ((value & (mask << move)) >> move);
            move -= 8;
        }
    }

    public static int readInt(byte[] src, int offset, int length) {
        return readIntWithOrder(src, offset, length, false);
    }

    public static int readIntWithOrder(byte[] src, int offset, int length, boolean reverse) {
        if (length < 0 | length > 0x00000004)
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        int value = 0;
        int move = (length - 1) * 8;
        // reverse reads little-endian: bytes {0x01, 0x02} give 0x0201 (513), while the forward
        // branch gives 0x0102 (258); length 0 returns 0.
        if (reverse) {
            for (int i = offset + length - 1; i >= offset; i--) {
                value |= (src[i] & 0xFF) << move;
                move -= 8;
            }
        } else {
            for (int i = offset; i < offset + length; i++) {
                value |= (src[i] & 0xFF) << move;
                move -= 8;
            }
        }
        return value;
    }

    public static String toHex16(int n) {
        // Keeps only the low 16 bits, so -1 formats as 0xFFFF.
        n = n & 0xFFFF;
        return String.format("0x%04X", n);
    }

    public static String toHexString(byte[] buf) {
        if (null == buf) return "null";
        StringBuilder str = new StringBuilder();
        str.append("0x");
        for (int i = 0; i < buf.length; i++) {
            // Each byte becomes two lower-case hex digits followed by a space, so {1, -1} gives
            // "0x01 ff ".
            str.append(String.format("%02x ", buf[i]));
        }
        return str.toString();
    }


    public static int bytesToShort(byte b1, byte b2) {
        // Combines two bytes as one unsigned big-endian 16-bit value in the range 0 to 65535, so
        // (0x01, 0xFF) gives 511.
        return (b1 & 0xFF) << 8 | b2 & 0xFF;
    }
}
