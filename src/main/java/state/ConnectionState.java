/*
 * RfcommLink.claim returns the two refusal values; the link's own state is kept apart in
 * ConnectionState2.
 */
package state;

/**
 * Outcome of a connect request: the link is up or down, or the request was refused because the
 * link is already up or a connection is already under way.
 */
public enum ConnectionState {
    CONNECTED,
    DISCONNECTED,
    ALREADY_CONNECTED,
    IN_PROGRESS
}
