/*
 * Holds a frame's sequence number and its bytes, both fixed at construction.
 */
package packet;

/**
 * An outgoing frame held by the sender until the earbud acknowledges its sequence number.
 */
public class GaiaPacket {
    private final int sequence;
    private final byte[] data;

    public GaiaPacket(int sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        // Logs only the length, never the bytes, and a null data array shows as length 0.
        return "GaiaPacket{sequence=" + sequence + ", length=" + (data == null ? 0 : data.length) + '}';
    }
}
