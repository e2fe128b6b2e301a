/*
 * One message exchanged with the earbud, seen as its command number and its payload bytes.
 */
package protocol;

/**
 * A command, response, notification or error exchanged with the earbud: its command number and
 * payload. packet.Packet is the implementation that PacketFactory builds and parses.
 */
public interface CommandResponse {

    int getCommand();

    byte[] getPayload();

    byte[] getData();
}
