/*
 * Reads one unsigned byte at offset 0 as the value; any later bytes are ignored.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class ValueInfo {
    private final int value;

    public ValueInfo(byte[] data) {
        this.value = ByteCodec.readUint8(data, 0);
    }

    public int getValue() {
        return value;
    }

}
