/*
 * Converts a 3-byte record: a 16-bit code at offset 0 and an 8-bit channel at offset 2. toBytes
 * writes the same layout back.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class ChannelInfo {
    private final int code;
    private final int channel;

    public ChannelInfo(byte[] data) {
        this.code = ByteCodec.readUint16(data, 0);
        this.channel = ByteCodec.readUint8(data, 2);
    }

    public byte[] toBytes() {
        byte[] data = new byte[3];
        ByteCodec.writeUint16(code, data, 0);
        ByteCodec.writeUint8(channel, data, 2);
        return data;
    }

    public int getCode() {
        return code;
    }

    public ChannelInfo(int code) {
        this.code = code;
        // Built from a code alone, the channel defaults to 1.
        this.channel = 1;
    }

}
