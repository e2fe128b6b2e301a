/*
 * Base of the reconnection logic. Between start and stop it keeps four background listeners
 * registered on the session config. It turns link, handover, upgrade and adapter events into a
 * shared ReconnectionState, then calls one abstract hook per event, and the subclass may retry
 * through reconnect. The state's running flag marks an open reconnection session: start,
 * startReconnection and a lost link set it, while stop and stopReconnection clear it, and
 * onStarted and onStopped receive its previous value. Handover timing runs on the given handler,
 * and release cancels it.
 */
package app.bluetooth.reconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import app.dispatch.ThreadMode;
import app.listeners.SessionConfig;
import app.protocol.HandoverInfo;
import connection.ConnectionHandle;
import listener.BluetoothListener;
import listener.ConnectionListener;
import listener.HandoverListener;
import listener.UpgradeListener;
import policy.ReconnectionPolicy;
import state.ConnectionState;
import state.ConnectionState2;
import upgrade.UpgradeProgress;
import upgrade.UpgradeResult;
import upgrade.UpgradeStart;

/**
 * Follows the GAIA link, handovers, upgrades and the Bluetooth adapter through the session's
 * listeners, keeps them in a ReconnectionState and calls the matching hook of the subclass, which
 * decides when to reconnect. Hooks run on the background thread of the session.
 */
public abstract class BaseReconnectionDelegate {
    /**
     * Holds the link state and the handover, upgrade, Bluetooth and running flags. Each listener
     * updates it before calling its hook, so a hook already reads the new value.
     */
    private final ReconnectionState state = new ReconnectionState();
    private final Handler handler;
    private final SessionConfig config;
    private final ReconnectionPolicy policy;
    /**
     * volatile so that a device written from a listener callback is seen by code reading it on
     * another thread.
     */
    private volatile BluetoothDevice device;

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionState(ConnectionHandle connection, ConnectionState connectionState) {
            // Only CONNECTED and DISCONNECTED reach the hooks; any other ConnectionState value is
            // ignored.
            if (connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.DISCONNECTED) {
                onLinkState(connection, connectionState);
            }
        }

        @Override
        public void onConnectionInfo(ConnectionHandle connection, ConnectionState2 info) {
            // ConnectionState2 reports are mapped onto the same two ConnectionState values, so
            // both listener paths share one handler.
            if (info == ConnectionState2.CONNECTED) {
                onLinkState(connection, ConnectionState.CONNECTED);
            } else if (info == ConnectionState2.DISCONNECTED) {
                onLinkState(connection, ConnectionState.DISCONNECTED);
            }
        }
    };

    private final HandoverListener handoverListener = new HandoverListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onHandover(HandoverInfo info) {
            // The handover window lasts the announced delay; reconnection waits until it ends.
            state.setHandover(true);
            onHandoverStart();
            // Example: a delay of 3 seconds posts handoverEnd 3000 ms later, and multiplying by a
            // long keeps a large delay from overflowing int. A handover announced while one is
            // pending adds a second timer, and the flag clears when the earlier timer fires.
            handler.postDelayed(handoverEnd, info.getDelayInSeconds() * 1000L);
        }
    };

    private final Runnable handoverEnd = () -> {
        state.setHandover(false);
        onHandoverEnd();
    };

    private final UpgradeListener upgradeListener = new UpgradeListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onUpgradeStart(UpgradeStart start) {
            // The flag is set first so that isUpgrading already reads true inside onUpgradeStart.
            state.setUpgrading(true);
            BaseReconnectionDelegate.this.onUpgradeStart();
        }

        @Override
        public void onUpgradeProgress(UpgradeProgress progress) {
        }

        @Override
        public void onUpgradeResult(UpgradeResult result, int flag) {
            // Any result ends the upgrade state, whatever its outcome; the flag argument is not
            // examined.
            state.setUpgrading(false);
            onUpgradeEnd();
        }
    };

    private final BluetoothListener bluetoothListener = new BluetoothListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onEnabled() {
            state.setBluetooth(true);
            onBluetoothEnabled();
        }

        @Override
        public void onDisabled() {
            // Only the flag and the hook change here; the remembered device and any handover timer
            // stay until release runs.
            state.setBluetooth(false);
            onBluetoothDisabled();
        }

        @Override
        public void onReset() {
        }
    };

    protected BaseReconnectionDelegate(Handler handler, SessionConfig config, ReconnectionPolicy policy, BluetoothAdapter adapter) {
        this.handler = handler;
        this.config = config;
        this.policy = policy;
        // Seeds the Bluetooth flag from the adapter. A null adapter counts as off until onEnabled
        // arrives.
        state.setBluetooth(adapter != null && adapter.isEnabled());
    }

    private void onLinkState(ConnectionHandle connection, ConnectionState connectionState) {
        // The device is replaced only when the address is valid. Otherwise the last device is
        // kept, so reconnect can still target it after a link is reported without a usable
        // address.
        if (connection != null && BluetoothAdapter.checkBluetoothAddress(connection.getAddress())) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connection.getAddress());
        }
        state.setState(connectionState);
        if (connectionState == ConnectionState.CONNECTED) {
            onConnected();
        } else {
            // A lost link opens a reconnection session.
            state.getAndSetRunning(true);
            // The previous running value is dropped, so onDisconnected is called whether or not a
            // session was already open.
            onDisconnected();
        }
    }

    /**
     * Starts following the session; the hook learns whether it was running already.
     */
    public void start() {
        config.addEventListener(connectionListener);
        config.addEventListener(handoverListener);
        config.addEventListener(upgradeListener);
        config.addEventListener(bluetoothListener);
        // onStarted gets true if a session was already open, for example after a lost link set the
        // flag before start.
        onStarted(state.getAndSetRunning(true));
    }

    public void stop() {
        config.removeEventListener(connectionListener);
        config.removeEventListener(handoverListener);
        config.removeEventListener(upgradeListener);
        config.removeEventListener(bluetoothListener);
        // Listeners are removed first, then the device and any pending handover timer are dropped,
        // and only then is the subclass told through onStopped.
        release();
        onStopped(state.getAndSetRunning(false));
    }

    /**
     * Forgets the linked device and a pending handover window, as when Bluetooth goes off.
     */
    protected void release() {
        device = null;
        // Cancelling handoverEnd means onHandoverEnd is not called for a window cut short this
        // way; only the flag is cleared.
        handler.removeCallbacks(handoverEnd);
        state.setHandover(false);
    }

    /**
     * Asks for reconnection attempts again; the subclass is told through onStarted.
     */
    protected void startReconnection() {
        onStarted(state.getAndSetRunning(true));
    }

    /**
     * Ends the reconnection attempts; the subclass is told through onStopped.
     */
    protected void stopReconnection() {
        onStopped(state.getAndSetRunning(false));
    }

    /**
     * Connects the last linked device again; false when there is none.
     */
    protected boolean reconnect() {
        BluetoothDevice target = device;
        // The volatile field is read once, so a release on another thread between the null check
        // and the policy call cannot pass null. If no device was ever linked, or release dropped
        // it, the result is false without asking the policy.
        return target != null && policy.reconnect(target);
    }

    protected Handler getHandler() {
        return handler;
    }

    protected BluetoothDevice getDevice() {
        return device;
    }

    protected ConnectionState getConnectionState() {
        return state.getState();
    }

    protected boolean isBluetoothOn() {
        return state.isBluetooth();
    }

    protected boolean isRunning() {
        return state.isRunning();
    }

    protected boolean isHandover() {
        return state.isHandover();
    }

    protected boolean isUpgrading() {
        return state.isUpgrading();
    }

    /**
     * wasRunning is the running flag as it was before being set to true, so it is false on a first
     * start.
     */
    protected abstract void onStarted(boolean wasRunning);

    /**
     * wasRunning is false when stop or stopReconnection is called with no session open.
     */
    protected abstract void onStopped(boolean wasRunning);

    protected abstract void onConnected();

    protected abstract void onDisconnected();

    protected abstract void onHandoverStart();

    protected abstract void onHandoverEnd();

    protected abstract void onUpgradeStart();

    protected abstract void onUpgradeEnd();

    protected abstract void onBluetoothEnabled();

    protected abstract void onBluetoothDisabled();
}
