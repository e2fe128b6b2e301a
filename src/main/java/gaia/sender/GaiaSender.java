/*
 * Contract for a packet sender that reports connection state, sends payloads with optional
 * acknowledgement, and manages acknowledgement sequence numbers.
 */
package gaia.sender;

import java.util.Collection;

import transport.SendListener;

public interface GaiaSender {
    boolean isConnected();

    void acknowledge(Collection<Long> sequences);

    long sendPacket(byte[] payload, boolean needAck, SendListener listener);

    void addAcks(Collection<Long> ackSequences);

    void removeAcks(Collection<Long> sequences);
}
