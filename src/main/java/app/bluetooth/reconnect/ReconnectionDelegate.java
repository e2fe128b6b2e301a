/*
 * Drives earbud reconnection by reacting to the base class's lifecycle callbacks (Bluetooth
 * on/off, connect/disconnect, handover, upgrade, start/stop) and posting delayed tasks on the
 * shared handler. There are three such tasks: a retry delay of 2 or 3 seconds that calls
 * reconnect(), a 20-second default timeout and a 40-second upgrade timeout. When either timeout
 * fires, reconnection is stopped and RECONNECTION_TIME_OUT is sent through the notifier registered
 * on the session config. Each runnable field is non-null exactly while its task is posted, and the
 * start methods do nothing if it is already set, so repeated triggers never stack duplicate tasks.
 */
package app.bluetooth.reconnect;

import android.bluetooth.BluetoothAdapter;

import bluetooth.BluetoothProfileManager;

import connection.EarbudConnectionManager;

import earphone.Logger;

import androidx.core.util.Pair;

import app.listeners.SessionConfig;

import policy.ReconnectionPolicy;

import notify.Notifier;

import state.ConnectionError;
import state.ConnectionState;

import android.os.Handler;

public class ReconnectionDelegate extends BaseReconnectionDelegate {
    private static final String TAG = "VivoReconnectionDelegate";

    /**
     * Pending 40-second upgrade timeout, or null; while it is set, startDefaultTimeOutRunnable
     * posts nothing.
     */
    private Runnable upgradeTimeOutRunnable = null;

    /**
     * Pending retry task that leads to reconnect(), or null when no retry is scheduled.
     */
    private Runnable delayRunnable = null;

    /**
     * Pending 20-second timeout for an ordinary (non-upgrade) reconnection, or null.
     */
    private Runnable defaultTimeOutRunnable = null;

    /**
     * Registered as a state listener on the config in the constructor; onFailed reports the
     * timeout error through it.
     */
    private final Notifier notifier = new Notifier();

    private EarbudConnectionManager host;

    private BluetoothProfileManager profile;

    public ReconnectionDelegate(EarbudConnectionManager host, Handler handler, SessionConfig config, ReconnectionPolicy policy, BluetoothAdapter adapter) {
        super(handler, config, policy, adapter);
        config.addStateListener(notifier);
        this.host = host;
        this.profile = host.getDeviceFilter();
    }

    /**
     * Decides what to schedule. If upgrading and no upgrade timeout is set, it posts the 40 s
     * timeout and a 2 s retry. If upgrading with the timeout already set, it posts a 3 s retry.
     * Otherwise it needs a connected profile, posts the 20 s timeout once, and posts a 2 s retry.
     */
    private void attemptToReconnect() {
        Logger.logMethod(true, TAG, "attemptToReconnect==>");
        if (ConnectionState.CONNECTED == getConnectionState()) {
            onConnected();
            Logger.logMessage(true, TAG, "attemptToReconnect", "CONNECTED, ignore");
        } else if (isBluetoothOn() && isRunning() && !isHandover()) {
            if (isUpgrading() && (upgradeTimeOutRunnable == null)) {
                startUpgradeTimeOutRunnable();
                startDelayRunnable(2000L);
            } else if (isUpgrading()) {
                startDelayRunnable(3000L);
            } else {
                // With no profile connected nothing is scheduled, neither a timeout nor a retry,
                // so this path never fails by timeout.
                if (!isProfileConnected()) {
                    Logger.logMessage(true, TAG, "attemptToReconnect", "PROFILE ALL DISCONNECTED, ignore");
                    return ;
                }

                if (defaultTimeOutRunnable == null) {
                    startDefaultTimeOutRunnable();
                }

                startDelayRunnable(2000L);
            }
        } else {
            // Logs the three gating flags so you can see which one blocked the attempt.
            Logger.logMessage(true, TAG, "attemptToReconnect", isBluetoothOn() + ", " + isRunning() + ", " + isHandover());
        }
    }

    /**
     * Clears all three pending tasks; each stop method is a no-op for a task that is not set.
     */
    private void cancelAllRunnables() {
        Logger.logMethod(true, TAG, "cancelAllRunnables");
        stopUpgradeTimeOutRunnable();
        stopDefaultTimeOutRunnable();
        stopDelayRunnable();
    }

    @Override
    protected void onUpgradeStart() {
        Logger.logMethod(true, TAG, "onUpgradeStart");
    }

    @Override
    protected void onBluetoothDisabled() {
        Logger.logMethod(true, TAG, "onBluetoothDisabled");

        // Cancelled before release() so that no delayed retry or timeout runs afterwards.
        cancelAllRunnables();
        release();
    }

    @Override
    protected void onBluetoothEnabled() {
        Logger.logMethod(true, TAG, "onBluetoothEnabled");
    }

    @Override
    protected void onConnected() {
        Logger.logMethod(true, TAG, "onConnected");
        if (isBluetoothOn() && !isUpgrading()) {
            stopReconnection();
        } else if (isUpgrading()) {
            stopUpgradeTimeOutRunnable();
        }
    }

    @Override
    protected void onDisconnected() {
        Logger.logMethod(true, TAG, "onDisconnected");
        // attemptToReconnect would only log while Bluetooth is off, so the base class's
        // startReconnection is used instead.
        if (!isBluetoothOn()) {
            startReconnection();
        } else {
            attemptToReconnect();
        }
    }

    @Override
    protected void onHandoverEnd() {
        Logger.logMethod(true, TAG, "onHandoverEnd");
        startReconnection();
    }

    @Override
    protected void onHandoverStart() {
        Logger.logMethod(true, TAG, "onHandoverStart");
        stopReconnection();
    }

    @Override
    protected void onStarted(boolean wasRunning) {
        Logger.logParams(true, TAG, "onStarted", new Pair<>("wasRunning", wasRunning));
        attemptToReconnect();
    }

    @Override
    protected void onStopped(boolean wasRunning) {
        Logger.logParams(true, TAG, "onStopped", new Pair<>("wasRunning", wasRunning));
        cancelAllRunnables();
    }

    @Override
    protected void onUpgradeEnd() {
        Logger.logMethod(true, TAG, "onUpgradeEnd");
    }

    private boolean isProfileConnected() {
        return host.isDeviceConnected();
    }

    /**
     * Clears the field before failing so a later start method can post a fresh timeout.
     */
    private void onDefaultTimeOut() {
        Logger.logMethod(true, TAG, "onDefaultTimeOut");
        defaultTimeOutRunnable = null;
        onFailed();
    }

    /**
     * Clears the field first so a following attemptToReconnect can post another retry. reconnect()
     * runs only if an upgrade is active or a profile is still connected.
     */
    private void onDelayRun() {
        Logger.logMethod(true, TAG, "onDelayRun");
        delayRunnable = null;

        if (ConnectionState.CONNECTED == getConnectionState()) {
            onConnected();
        } else if (isBluetoothOn() && isRunning() && !isHandover()) {
            if (isUpgrading() || isProfileConnected()) {
                reconnect();
            } else {
                Logger.logMessage(true, TAG, "onDelayRun", "isUpgrading=" + isUpgrading());
            }
        }

    }

    private void onFailed() {
        Logger.logMethod(true, TAG, "onFailed");
        stopReconnection();
        // Sends the error together with the current device's address to the listeners attached to
        // the config.
        notifier.notifyState(getDevice().getAddress(), ConnectionError.RECONNECTION_TIME_OUT);
    }

    private void onUpgradeTimeOut() {
        Logger.logMethod(true, TAG, "onUpgradeTimeOut");
        upgradeTimeOutRunnable = null;
        onFailed();
    }

    private void startDefaultTimeOutRunnable() {
        Logger.logMethod(true, TAG, "startDefaultTimeOutRunnable");

        // While the upgrade timeout is pending, its longer 40 s window takes priority and no 20 s
        // timeout is added.
        if ((defaultTimeOutRunnable == null) && (upgradeTimeOutRunnable == null)) {
            defaultTimeOutRunnable = () -> {
                onDefaultTimeOut();
            };
            getHandler().postDelayed(defaultTimeOutRunnable, 20000L);
        }

    }

    /**
     * If a retry is already pending, the new delay is ignored. For example, a 3000 ms request made
     * while a 2000 ms retry is queued leaves the 2000 ms one in place.
     */
    private void startDelayRunnable(long time) {
        Logger.logMethod(true, TAG, "startDelayRunnable");
        if (delayRunnable == null) {
            delayRunnable = () -> {
                onDelayRun();
            };

            getHandler().postDelayed(delayRunnable, time);
        }

    }

    private void startUpgradeTimeOutRunnable() {
        Logger.logMethod(true, TAG, "startUpgradeTimeOutRunnable");
        // Drops any default timeout first, so at most one timeout is pending.
        stopDefaultTimeOutRunnable();

        if (upgradeTimeOutRunnable == null) {
            upgradeTimeOutRunnable = () -> {
                onUpgradeTimeOut();
            };
            getHandler().postDelayed(upgradeTimeOutRunnable, 40000L);
        }

    }

    private void stopDefaultTimeOutRunnable() {
        Logger.logMethod(true, TAG, "stopDefaultTimeOutRunnable");

        if (defaultTimeOutRunnable != null) {
            getHandler().removeCallbacks(defaultTimeOutRunnable);
            defaultTimeOutRunnable = null;
        }

    }

    private void stopDelayRunnable() {
        Logger.logMethod(true, TAG, "stopDelayRunnable");

        if (delayRunnable != null) {
            getHandler().removeCallbacks(delayRunnable);
            delayRunnable = null;
        }

    }

    private void stopUpgradeTimeOutRunnable() {
        Logger.logMethod(true, TAG, "stopUpgradeTimeOutRunnable");

        if (upgradeTimeOutRunnable != null) {
            getHandler().removeCallbacks(upgradeTimeOutRunnable);
            upgradeTimeOutRunnable = null;
        }

    }

}
