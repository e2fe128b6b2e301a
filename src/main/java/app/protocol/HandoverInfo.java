/*
 * Parses a handover payload: byte 0 selects the type, and ByteCodec.readLong reads the delay
 * starting at offset 1.
 */
package app.protocol;

import app.ixdazo.ByteCodec;

public class HandoverInfo {
    private final HandoverType type;
    private final long delayInSeconds;

    public HandoverInfo(byte[] data) {
        // The type is null when byte 0 is neither 0 nor 1.
        this.type = HandoverType.fromValue(ByteCodec.readUint8(data, 0));
        this.delayInSeconds = ByteCodec.readLong(data, 1, 5);
    }

    public long getDelayInSeconds() {
        return delayInSeconds;
    }

    public HandoverType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "HandoverInformation{" +
            "type=" + type +
            ", delayInSeconds=" + delayInSeconds +
            '}';
    }

    /**
     * Builds a value directly, without parsing bytes.
     */
    public HandoverInfo(HandoverType type, long delayInSeconds) {
        this.type = type;
        this.delayInSeconds = delayInSeconds;
    }

}
