/*
 * Reads a 16-bit code from the first two bytes of a payload; any later bytes are ignored.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class CodeInfo {
    private final int code;

    public CodeInfo(byte[] data) {
        this.code = ByteCodec.readUint16(data, 0);
    }

    public int getCode() {
        return code;
    }

}
