/*
 * Holds the vendor id common to all earbud frames and leaves the command value, the reply-matching
 * key and the payload to subclasses.
 */
package protocol;

/**
 * A frame of the earbud protocol: the vendor id it was sent under, its packed command value, a key
 * that matches a command with its reply, and its payload.
 */
public abstract class BasePacket {
    private final int vendorId;

    protected BasePacket(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getVendorId() {
        return vendorId;
    }

    /**
     * Protected, so only subclasses and this package read the packed value.
     */
    protected abstract int getCommandValue();

    public abstract int getPacketKey();

    public abstract byte[] getData();
}
