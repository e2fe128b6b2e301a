/*
 * Command-type packet; the feature and command constructors build a COMMAND header, while the
 * header constructor keeps a header PacketFactory.parse decoded.
 */
package packet;

public class CommandPacket extends Packet {

    CommandPacket(int maskTag, int feature, int command) {
        super(maskTag, feature, PacketType.COMMAND, command);
    }

    CommandPacket(int maskTag, int feature, int command, byte[] payload) {
        super(maskTag, feature, PacketType.COMMAND, command, payload);
    }

    CommandPacket(int maskTag, CommandHeader header, byte[] payload) {
        super(maskTag, header, payload);
    }
}
