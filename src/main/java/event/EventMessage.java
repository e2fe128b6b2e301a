/*
 * Immutable pair of a numeric code and a message text. toString prints both, for example
 * EventMessage{code=1, message=done}.
 */
package event;

/**
 * Result or failure reason handed to the listeners with an event; only logged by them.
 */
public class EventMessage {
    private final int code;
    private final String message;

    public EventMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "EventMessage{code=" + code + ", message=" + message + '}';
    }
}
