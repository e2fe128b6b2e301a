/*
 * Notification-type packet whose getPayload returns the same array as getData.
 */
package packet;

public class NotificationPacket extends Packet {

    NotificationPacket(int maskTag, CommandHeader header, byte[] payload) {
        super(maskTag, header, payload);
    }

    public byte[] getPayload() {
        return getData();
    }

}
