/*
 * Splits a payload into a 16-bit code from bytes 0 and 1 and the remaining bytes, read from offset
 * 2 onward.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class DataInfo {
    private final int code;
    private final byte[] data;

    public DataInfo(byte[] data) {
        this.code = ByteCodec.readUint16(data, 0);
        this.data = ByteCodec.readBytesFrom(data, 2);
    }

    public byte[] getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

}
