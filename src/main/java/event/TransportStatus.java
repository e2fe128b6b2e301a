package event;

/**
 * The kind of event a session listener is handed with its callback; the listeners only pass it
 * through.
 */
public interface TransportStatus {
}
