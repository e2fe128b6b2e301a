/*
 * getState returns that number for comparison with raw profile states, and RfcommLink holds one of
 * these constants as its current link state.
 */
package state;

/**
 * Link state of the earbud connection; the value is the BluetoothProfile state number that the
 * connection-state notifications carry (0 disconnected, 1 connecting, 2 connected).
 */
public enum ConnectionState2 {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);

    private final int state;

    ConnectionState2(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
