/*
 * Holds two thread-safe FIFO queues: pending acknowledgement numbers and queued send requests,
 * each filled and drained independently but emptied together by clear.
 */
package gaia.sender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AckQueue {
    private final ConcurrentLinkedQueue<Long> acks = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<SendRequest> requests = new ConcurrentLinkedQueue<>();

    public void addAck(long ackInfo) {
        acks.offer(ackInfo);
    }

    public void clear() {
        acks.clear();
        requests.clear();
    }

    /**
     * Returns a snapshot copy, so later offers or removals do not change the list the caller
     * holds.
     */
    public List<Long> getAcks() {
        return new ArrayList<>(acks);
    }

    public boolean hasRequests() {
        return !requests.isEmpty();
    }

    public void addRequest(SendRequest sendRequest) {
        requests.offer(sendRequest);
    }

    public SendRequest pollRequest() {
        return requests.poll();
    }

    /**
     * Removes a single matching entry, compared by boxed Long equality.
     */
    public void removeAck(long ack) {
        acks.remove(ack);
    }
}
