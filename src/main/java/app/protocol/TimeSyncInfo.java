/*
 * Converts a ten-byte record: a 16-bit code at offset 0, a start time at offset 2 and an end time
 * at offset 6, each 32 bits.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class TimeSyncInfo {
    private final int code;
    private final long startTime;
    private final long endTime;

    public TimeSyncInfo(byte[] data) {
        this.code = ByteCodec.readUint16(data, 0);
        this.startTime = ByteCodec.readUint32(data, 2);
        this.endTime = ByteCodec.readUint32(data, 6);
    }

    /**
     * Writes the same layout that the byte constructor reads, so a parse followed by toBytes
     * reproduces the record.
     */
    public byte[] toBytes() {
        byte[] data = new byte[10];
        ByteCodec.writeUint16(code, data, 0);
        ByteCodec.writeUint32(startTime, data, 2);
        ByteCodec.writeUint32(endTime, data, 6);
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Builds a value directly, without parsing bytes.
     */
    public TimeSyncInfo(int code, long startTime, long endTime) {
        this.code = code;
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
