/*
 * Exposes only the remote device's address; nothing else about the link is reachable through it.
 */
package connection;

/**
 * One link to an earbud, named by the Bluetooth address of the device at its other end.
 */
public interface ConnectionHandle {
    String getAddress();
}
