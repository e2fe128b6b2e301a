/*
 * Keeps at most one LE GATT connection. Every open and close runs on a dedicated HandlerThread, so
 * the gatt field is only touched from that thread. connectAsync closes any earlier link before
 * opening a new one, and resetAsync closes the current one. The callback starts service discovery
 * once the link is up and closes the link when it drops. The instance is built lazily on first
 * use, and its thread is never quit in this class.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;

import app.core.BaseApp;
import app.util2.TwsLog;

/**
 * The one GATT link the fast-pair flow opens to earbuds bound to the phone's account, on its own
 * thread: connectAsync opens it (replacing an earlier one), resetAsync closes it.
 */
public final class GattManager {
    private static final String TAG = "GattManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GattManager instance;

    private final Handler handler;
    private BluetoothGatt gatt;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            TwsLog.info(TAG, "onConnectionStateChange status = " + status + ", state = " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing is posted to the handler, not done here, so it runs on the same thread
                // as every other access to gatt.
                handler.post(() -> close(g));
            }
        }
    };

    private GattManager() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static GattManager getInstance() {
        if (instance == null) {
            synchronized (GattManager.class) {
                if (instance == null) {
                    instance = new GattManager();
                }
            }
        }
        return instance;
    }

    public void connectAsync(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        handler.post(() -> {
            close(gatt);
            try {
                // autoConnect is false, so this makes a direct connection attempt. A null result
                // or a SecurityException leaves gatt null, which close tolerates.
                gatt = device.connectGatt(BaseApp.getAppContext(), false, callback, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                TwsLog.errorWithThrowable(TAG, "connectAsync", e);
            }
        });
    }

    public void resetAsync() {
        handler.post(() -> close(gatt));
    }

    private void close(BluetoothGatt g) {
        if (g == null) {
            return;
        }
        try {
            g.disconnect();
            g.close();
        } catch (SecurityException e) {
            TwsLog.errorWithThrowable(TAG, "close", e);
        }
        // A late disconnect of a link that connectAsync has already replaced closes only that old
        // link and leaves the newer gatt in place.
        if (g == gatt) {
            gatt = null;
        }
    }
}
