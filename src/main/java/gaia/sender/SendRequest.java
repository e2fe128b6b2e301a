/*
 * Immutable bundle for one queued send: the packet, whether an acknowledgement is required, a
 * timeout, a compression flag, and the callback to notify.
 */
package gaia.sender;

import packet.GaiaPacket;

public class SendRequest {
    private final SendCallback callback;
    private final GaiaPacket packet;
    private final long timeout;
    private final boolean ackRequired;
    private final boolean compressed;

    public SendRequest(GaiaPacket gaiaPacket, boolean isAck, long timeoutSeconds, boolean isCompressed, SendCallback callback) {
        this.packet = gaiaPacket;
        this.ackRequired = isAck;
        // The constructor names this value in seconds, and it is stored without unit conversion.
        this.timeout = timeoutSeconds;
        this.compressed = isCompressed;
        this.callback = callback;
    }


    public SendCallback getCallback() {
        return callback;
    }

    public GaiaPacket getPacket() {
        return packet;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
