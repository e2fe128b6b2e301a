/*
 * Event that names an EventType and can carry one optional payload, picked by the constructor: a
 * wakeup result, an int code or a byte array.
 */
package app.event;

import util.range.WakeupResult;

public class Message2 extends BaseEvent {
    public enum EventType {
        ON_DETECTED,
        ON_DATA_RECEIVED,
        STATE_CHANGED,
        TWS_SERVICE_READY
    }


    private EventType state;
    private WakeupResult payload;
    private byte[] bytes;
    private int code;

    /**
     * Each constructor fills only its own payload field; the others keep their defaults (null or
     * 0), so a reader must know which constructor built the event before choosing a getter.
     */
    public Message2(EventType state) {
        this.state = state;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public WakeupResult getPayload() {
        return payload;
    }

    public int getCode() {
        return code;
    }

    public EventType getState() {
        return state;
    }

    public Message2(EventType state, WakeupResult payload) {
        this.state = state;
        this.payload = payload;
    }

    public Message2(EventType state, int code) {
        this.state = state;
        this.code = code;
    }

    public Message2(EventType state, byte[] bytes) {
        this.state = state;
        this.bytes = bytes;
    }
}
