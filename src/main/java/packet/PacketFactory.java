/*
 * Creates outgoing command packets and parses incoming raw bytes into the packet subclass chosen
 * by the header's type field.
 */
package packet;

import app.ixdazo.ByteCodec;

public final class PacketFactory {

    public static CommandPacket createCommand(int maskTag, int feature, int commandIndex) {
        return new CommandPacket(maskTag, feature, commandIndex);
    }

    public static CommandPacket createCommandWithPayload(int maskTag, int feature, int commandIndex, byte[] payload) {
        return new CommandPacket(maskTag, feature, commandIndex, payload);
    }

    public static Packet parse(byte[] rawData) {
        // Layout: mask tag at offset 0, packed header at offset 2, payload from offset 4 to the
        // end.
        int maskTag = ByteCodec.readUint16(rawData, 0);
        int packed = ByteCodec.readUint16(rawData, 2);
        byte[] payload = ByteCodec.readBytesFrom(rawData, 4);

        CommandHeader header = new CommandHeader(packed);
        // PacketType.fromValue maps an unknown type value to ERROR, so such data is parsed as an
        // ErrorPacket.
        switch (header.getType()) {
            case NOTIFICATION:
                return new NotificationPacket(maskTag, header, payload);
            case RESPONSE:
                return new ResponsePacket(maskTag, header, payload);
            case ERROR:
                return new ErrorPacket(maskTag, header, payload);
            case COMMAND:
                return new CommandPacket(maskTag, header, payload);
            default:
                return new Packet(maskTag, header, payload);
        }
    }

}
