/*
 * Holds the reconnection flags and connection state in atomics, so each read or write from any
 * thread is a single visible operation. It starts as not running, no handover, not upgrading,
 * Bluetooth off and DISCONNECTED. Different fields are not updated together atomically.
 */
package app.bluetooth.reconnect;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import state.ConnectionState;

class ReconnectionState {

    private final AtomicBoolean running = new AtomicBoolean(false);

    private final AtomicBoolean handover = new AtomicBoolean(false);

    private final AtomicBoolean upgrading = new AtomicBoolean(false);

    private final AtomicBoolean bluetooth = new AtomicBoolean(false);

    private final AtomicReference<ConnectionState> state = new AtomicReference<>(ConnectionState.DISCONNECTED);

    public ConnectionState getState() {
        return state.get();
    }

    public boolean isBluetooth() {
        return bluetooth.get();
    }

    public boolean isHandover() {
        return handover.get();
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isUpgrading() {
        return upgrading.get();
    }

    public void setState(ConnectionState newState) {
        state.set(newState);
    }

    public void setBluetooth(boolean enabled) {
        bluetooth.set(enabled);
    }

    public void setHandover(boolean handover) {
        this.handover.set(handover);
    }

    /**
     * Returns the previous value, so a caller can tell in one atomic step whether running actually
     * changed.
     */
    public boolean getAndSetRunning(boolean running) {
        return this.running.getAndSet(running);
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading.set(upgrading);
    }

    @Override
    public String toString() {
        return "ReconnectionState{" +
                "running=" + running.get() +
                ", handover=" + handover.get() +
                ", upgrading=" + upgrading.get() +
                ", bluetooth=" + bluetooth.get() +
                ", state=" + state.get() +
                '}';
    }
}
