/*
 * Receives system Bluetooth broadcasts and fans each one out to every added
 * BluetoothProfileListener. register subscribes to five actions on the stored context; onReceive
 * maps each action to one notify method, which walks the listeners in insertion order and calls
 * the matching callback through a static dispatch helper. unregister must follow a register on the
 * same context, and failures in either are logged rather than thrown.
 */
package app.bluetooth4;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import app.util2.TwsLog;

public class BluetoothProfileReceiver extends BroadcastReceiver {
    private static final String TAG = "BluetoothProfileReceiver";
    private Context context;
    /**
     * addListener appends without a duplicate check, so a listener added twice receives every
     * event twice; nothing removes listeners.
     */
    private ArrayList<BluetoothProfileListener> listeners = new ArrayList<BluetoothProfileListener>();

    public BluetoothProfileReceiver(Context c) {
        context = c;
    }

    /**
     * Delivery is synchronous on the thread running onReceive, and a listener that throws stops
     * delivery to the listeners after it.
     */
    private void notifyA2dpStateChanged(BluetoothDevice device, int state) {
        listeners.forEach(listener -> dispatchA2dpStateChanged(device, state, listener));
    }

    private void notifyHeadsetStateChanged(BluetoothDevice device, int state) {
        listeners.forEach(listener -> dispatchHeadsetStateChanged(device, state, listener));
    }

    private void notifyAdapterStateChanged(int state) {
        listeners.forEach(listener -> dispatchAdapterStateChanged(state, listener));
    }

    private void notifyAclConnected(BluetoothDevice device) {
        listeners.forEach(listener -> dispatchAclConnected(device, listener));
    }

    private void notifyAclDisconnected(BluetoothDevice device) {
        listeners.forEach(listener -> dispatchAclDisconnected(device, listener));
    }

    private static void dispatchA2dpStateChanged(BluetoothDevice device, int state, BluetoothProfileListener listener) {
        listener.onA2dpStateChanged(device, state);
    }

    private static void dispatchHeadsetStateChanged(BluetoothDevice device, int state, BluetoothProfileListener listener) {
        listener.onHeadsetStateChanged(device, state);
    }

    private static void dispatchAdapterStateChanged(int state, BluetoothProfileListener listener) {
        listener.onAdapterStateChanged(state);
    }

    private static void dispatchAclConnected(BluetoothDevice device, BluetoothProfileListener listener) {
        listener.onAclConnected(device);
    }

    private static void dispatchAclDisconnected(BluetoothDevice device, BluetoothProfileListener listener) {
        listener.onAclDisconnected(device);
    }

    public void addListener(BluetoothProfileListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The device extra is read for every action, even the adapter one that never uses it; if
        // it is missing, device is null and is passed on as is.
        String action = intent.getAction();
        TwsLog.debug(TAG, "onReceive: " + action);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Only the five registered actions are handled; any other action is logged above and
        // dropped.
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra defaults to STATE_DISCONNECTED, so listeners see a disconnect
            // rather than no event.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            notifyA2dpStateChanged(device, state);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            notifyHeadsetStateChanged(device, state);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            notifyAclConnected(device);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            notifyAclDisconnected(device);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Unlike the profile branches, a missing adapter state yields Integer.MIN_VALUE, which
            // matches no BluetoothAdapter state constant, so listeners can tell it from a real
            // state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            notifyAdapterStateChanged(state);
        }
    }

    /**
     * Registers on the constructor's context, not the one later passed to onReceive; an exception
     * from registerReceiver is logged and swallowed, so callers get no sign that registration
     * failed.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        try {
            context.registerReceiver(this, filter);
        } catch (Exception ex) {
            TwsLog.debugWithThrowable(TAG, "register broadcast exception", ex);
        }
    }

    /**
     * Unregistering a receiver that is not registered makes the framework throw
     * IllegalArgumentException, which is caught and logged here.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception ex) {
            TwsLog.debugWithThrowable(TAG, "unregister broadcast exception", ex);
        }
    }
}
