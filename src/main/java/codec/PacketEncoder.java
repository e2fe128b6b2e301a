/*
 * encode checks the payload and picks the short or the extended length form. It then writes the
 * header, copies the payload after it and, when asked, appends the checksum computed over
 * everything before it.
 */
package codec;

/**
 * Frames a GAIA payload for the RFCOMM stream: start of frame 0xFF, protocol version, flags, payload
 * length, the payload (vendor id and command id, 2 bytes each, then the data) and, when asked for,
 * a checksum byte that XORs every byte before it.
 *
 * The length counts the data after the 4 header bytes of the payload. It takes one byte, or two
 * (big-endian, with the length-extension flag) from protocol version 3 on when it does not fit in
 * one.
 */
public class PacketEncoder {
    public static final byte SOF = (byte) 0xFF;
    public static final int FLAG_CHECKSUM = 0x01;
    public static final int FLAG_LENGTH_EXTENSION = 0x02;
    public static final int COMMAND_HEADER_LENGTH = 4;
    public static final int MAX_SHORT_LENGTH = 254;
    public static final int MAX_EXTENDED_LENGTH = 0xFFFF;

    public byte[] encode(long protocolVersion, boolean withChecksum, byte[] payload) {
        if (payload == null || payload.length < COMMAND_HEADER_LENGTH) {
            throw new IllegalArgumentException("payload must hold a vendor id and a command id");
        }
        int dataLength = payload.length - COMMAND_HEADER_LENGTH;
        // A data length of 254 still fits the short form. A length of 255 or more needs the
        // extended form, which version 2 or lower rejects, as does any length past 65535.
        boolean extended = dataLength > MAX_SHORT_LENGTH;
        if (extended && (protocolVersion < 3 || dataLength > MAX_EXTENDED_LENGTH)) {
            throw new IllegalArgumentException("payload too long for protocol version " + protocolVersion + ": " + dataLength);
        }
        int flags = (withChecksum ? FLAG_CHECKSUM : 0) | (extended ? FLAG_LENGTH_EXTENSION : 0);
        int headerLength = extended ? 5 : 4;
        // Example: a 6-byte payload at version 3 with a checksum gives a dataLength of 2 and a
        // 4-byte header. The 11-byte frame is FF 03 01 02, then the payload, then the checksum.
        byte[] frame = new byte[headerLength + payload.length + (withChecksum ? 1 : 0)];
        frame[0] = SOF;
        // Only the low 8 bits of the version are written.
        frame[1] = (byte) protocolVersion;
        frame[2] = (byte) flags;
        if (extended) {
            // The length is big-endian, so 300 data bytes become 0x01 followed by 0x2C.
            frame[3] = (byte) (dataLength >> 8);
            frame[4] = (byte) dataLength;
        } else {
            frame[3] = (byte) dataLength;
        }
        System.arraycopy(payload, 0, frame, headerLength, payload.length);
        if (withChecksum) {
            // Because the checksum is the XOR of every byte before it, an XOR over a whole
            // checksummed frame comes out 0.
            frame[frame.length - 1] = checksum(frame, frame.length - 1);
        }
        return frame;
    }

    /**
     * XOR of the first length bytes of the frame.
     */
    public static byte checksum(byte[] frame, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= frame[i];
        }
        return sum;
    }
}
