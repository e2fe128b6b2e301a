/*
 * Turns Bluetooth broadcasts into calls on registered ProfileListener objects. register subscribes
 * this receiver to five actions on the stored context, and onReceive reads the device from each
 * intent, matches the action and fans the event out to every listener in insertion order through a
 * notify method and a static dispatch helper. Listeners live in a plain list shared by
 * addListener, removeListener and the dispatch loops.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import earphone.Logger;

import java.util.ArrayList;

import app.util3.VivoUtils;

public class ProfileReceiver extends BroadcastReceiver {
    /**
     * Used both in the filter in register and in the comparison in onReceive, so the two always
     * match the same literal action.
     */
    private static final String ACTION_ACTIVE_DEVICE_CHANGED = "android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED";

    /**
     * Duplicates are allowed and each copy is called once per event; a listener that adds or
     * removes listeners during a callback makes ArrayList.forEach throw
     * ConcurrentModificationException.
     */
    private ArrayList<ProfileListener> listeners;
    private Context context;

    public ProfileReceiver(Context context) {
        this.listeners = new ArrayList<>();
        this.context = context;
    }

    private void notifyA2dpState(BluetoothDevice device, int state) {
        listeners.forEach(listener -> dispatchA2dpState(device, state, listener));
    }

    private void notifyActiveDeviceChanged(BluetoothDevice device) {
        listeners.forEach(listener -> dispatchActiveDevice(device, listener));
    }

    private void notifyHeadsetState(BluetoothDevice device, int state) {
        listeners.forEach(listener -> dispatchHeadsetState(device, state, listener));
    }

    private void notifyAclConnected(BluetoothDevice device) {
        listeners.forEach(listener -> dispatchAclConnected(device, listener));
    }

    private void notifyAclDisconnected(BluetoothDevice device) {
        listeners.forEach(listener -> dispatchAclDisconnected(device, listener));
    }

    private static void dispatchA2dpState(BluetoothDevice device, int state, ProfileListener listener) {
        listener.onA2dpStateChanged(device, state);
    }

    private static void dispatchActiveDevice(BluetoothDevice device, ProfileListener listener) {
        listener.onActiveDeviceChanged(device);
    }

    private static void dispatchHeadsetState(BluetoothDevice device, int state, ProfileListener listener) {
        listener.onHeadsetStateChanged(device, state);
    }

    private static void dispatchAclConnected(BluetoothDevice device, ProfileListener listener) {
        listener.onAclConnected(device);
    }

    private static void dispatchAclDisconnected(BluetoothDevice device, ProfileListener listener) {
        listener.onAclDisconnected(device);
    }

    public void addListener(ProfileListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProfileListener listener) {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Every handled action needs the device extra; without it the event is only logged and no
        // listener is called, ACL events included.
        if (device == null) {
            Logger.log(true, "BluetoothProfileReceiver", "=>onReceive: device is null");
        } else {
            int state;
            // Only the five registered actions are matched; any other action reaching here is
            // ignored.
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to 0, which equals
                // BluetoothProfile.STATE_DISCONNECTED, so listeners see such a broadcast as a
                // disconnect.
                state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
                Logger.log(true, "BluetoothProfileReceiver", "=>onReceive: " + action + ", " + state);
                notifyA2dpState(device, state);
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                Logger.log(true, "BluetoothProfileReceiver", "=>onReceive: " + action + ", " + state);
                notifyHeadsetState(device, state);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                notifyAclConnected(device);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                notifyAclDisconnected(device);
            } else if (ACTION_ACTIVE_DEVICE_CHANGED.equals(action)) {
                Logger.log(true, "BluetoothProfileReceiver", "=>onReceive: " + action + ", " + VivoUtils.maskAddress(device.getAddress()));
                notifyActiveDeviceChanged(device);
            }

        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(ACTION_ACTIVE_DEVICE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        try {
            // Registered without a handler, so onReceive runs on the process's main thread; a
            // registration failure is logged and no events arrive.
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            Logger.logError(true, "BluetoothProfileReceiver", "register", "register broadcast exception", e);
        }

    }

    public void unregister() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and logged, so a second unregister does not propagate an error.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.logError(true, "BluetoothProfileReceiver", "unregister", "unregister broadcast exception", e);
        }
    }


}
