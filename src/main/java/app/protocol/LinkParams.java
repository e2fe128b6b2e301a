/*
 * Parses a six-byte record: a 16-bit code at offset 0 and a 32-bit timeout at offset 2, held in a
 * long.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class LinkParams {
    private final int code;
    private final long timeout;

    public LinkParams(byte[] data) {
        this.code = ByteCodec.readUint16(data, 0);
        this.timeout = ByteCodec.readUint32(data, 2);
    }

    public int getCode() {
        return code;
    }

    public long getTimeout() {
        return timeout;
    }

}
