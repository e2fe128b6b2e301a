/*
 * Parses a five-byte record: a parameter code at byte 0 and a 32-bit value at bytes 1 to 4.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class ParamInfo {
    /**
     * The raw code is kept so that toBytes reproduces it even when type is null for an unknown
     * code.
     */
    private final int typeValue;
    private final long delay;
    private final PacketParamType type;

    public ParamInfo(byte[] data) {
        this.typeValue = ByteCodec.readUint8(data, 0);
        this.delay = ByteCodec.readUint32(data, 1);
        this.type = PacketParamType.fromValue(typeValue);
    }

    public byte[] toBytes() {
        byte[] data = new byte[5];
        ByteCodec.writeUint8(typeValue, data, 0);
        ByteCodec.writeUint32(delay, data, 1);
        return data;
    }

    public PacketParamType getType() {
        return type;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * type must be non-null, because its wire code is read at once.
     */
    public ParamInfo(PacketParamType type, long delay) {
        this.typeValue = type.getValue();
        this.delay = delay;
        this.type = type;
    }

}
