/*
 * Packet whose payload, read from offset 0, gives an integer error code that is mapped to an
 * ErrorType once, when the packet is built.
 */
package packet;

import app.ixdazo.ByteCodec;

public class ErrorPacket extends Packet {
    private final int errorCode;
    private final ErrorType error;

    ErrorPacket(int maskTag, CommandHeader header, byte[] payload) {
        super(maskTag, header, payload);
        this.errorCode = ByteCodec.bytesToInt(payload, 0, -1);
        this.error = ErrorType.fromCode(this.errorCode);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public ErrorType getError() {
        return this.error;
    }
}
