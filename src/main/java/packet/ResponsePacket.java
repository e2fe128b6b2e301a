/*
 * Response-type packet whose getPayload returns the same array as getData.
 */
package packet;

public class ResponsePacket extends Packet {

    ResponsePacket(int maskTag, CommandHeader header, byte[] payload) {
        super(maskTag, header, payload);
    }

    public byte[] getPayload() {
        return getData();
    }
}
