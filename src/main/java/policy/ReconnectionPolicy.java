/*
 * Starts a new connection attempt for a device by handing a ConnectRequest for its address to the
 * Starter.
 */
package policy;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.init.Starter;
import requests.ConnectRequest;

/**
 * Carries out a reconnection: a new GAIA connect request for the device, started through the
 * session's Starter.
 */
public class ReconnectionPolicy {
    private final Context context;
    private final Starter starter;

    public ReconnectionPolicy(Context context, Starter starter) {
        this.context = context;
        this.starter = starter;
    }

    public boolean reconnect(BluetoothDevice device) {
        // With a null device nothing is started and false is returned.
        if (device == null) {
            return false;
        }
        starter.start(context, new ConnectRequest(device.getAddress(), null));
        // true only means the request was handed over, not that the link is back.
        return true;
    }
}
