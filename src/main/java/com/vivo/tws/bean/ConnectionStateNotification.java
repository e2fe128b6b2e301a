/*
 * Holds one state number, set by the constructor and read back boxed; nothing in the class changes
 * it afterwards.
 */
package com.vivo.tws.bean;

/**
 * JSON body of the "connection_state_changed" notification and the "get_connection_state" reply:
 * the BluetoothProfile state number (0 disconnected, 2 connected).
 */
public class ConnectionStateNotification {
    private Integer connectionState;

    public ConnectionStateNotification(int connectionState) {
        this.connectionState = connectionState;
    }

    public Integer getConnectionState() {
        return connectionState;
    }
}
