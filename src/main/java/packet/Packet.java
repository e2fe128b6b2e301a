/*
 * Base packet combining a mask tag, a CommandHeader and a payload array, stored as given without
 * copying. The command value passed on to BasePacket is the header's packed form, and getData and
 * getPayload both return the same payload array.
 */
package packet;

import app.ixdazo.ByteCodec;

import protocol.BasePacket;
import protocol.CommandResponse;

import java.util.Objects;

public class Packet extends BasePacket implements CommandResponse {
    private final CommandHeader header;
    private final byte[] payload;
    private final int hash;

    Packet(int maskTag, int feature, PacketType type, int commandIndex) {
        // Packets built without a payload get an empty array rather than null.
        this(maskTag, new CommandHeader(feature, type, commandIndex), new byte[0]);
    }

    Packet(int maskTag, int feature, PacketType type, int commandIndex, byte[] payload) {
        this(maskTag, new CommandHeader(feature, type, commandIndex), payload);
    }

    Packet(int maskTag, CommandHeader header, byte[] payload) {
        super(maskTag);
        this.header = header;
        this.payload = payload;
        // The key leaves out the packet type, so packets of different types with the same mask
        // tag, feature and command share one key.
        this.hash = Objects.hash(maskTag, header.getFeature(), header.getCommand());
    }

    @Override
    protected int getCommandValue() {
        return this.header.getPacked();
    }

    @Override
    public int getPacketKey() {
        return this.hash;
    }

    @Override
    public byte[] getData() {
        return this.payload;
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    public int getCommand() {
        return this.header.getCommand();
    }

    public int getFeature() {
        return this.header.getFeature();
    }

    public PacketType getType() {
        return this.header.getType();
    }

    @Override
    public String toString() {
        return "Packet{" +
                "version=V3" +
                ", vendor=" + ByteCodec.toHexString(this.getVendorId()) +
                ", command=" + header +
                '}';
    }
}
