/*
 * A thin layer over the phone's BluetoothAdapter. Each method passes straight through to the
 * adapter, except the multi-A2DP check, which probes for the method by reflection.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;

import java.lang.reflect.Method;

import app.util2.TwsLog;

/**
 * The phone's Bluetooth adapter as the cached devices use it.
 */
public class LocalAdapter {
    private final BluetoothAdapter adapter;

    LocalAdapter(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    public int getBluetoothState() {
        return adapter.getState();
    }

    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return adapter.getProfileProxy(context, listener, profile);
    }

    public ParcelUuid[] getUuids() {
        return adapter.getUuids();
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    /**
     * Whether the phone plays to several A2DP devices at once; the adapter answers on the phones
     * whose system has that feature, every other phone has none.
     */
    public boolean isMultiA2dpSupported() {
        try {
            // Looked up by reflection on every call. Any failure gives false: a missing method, an
            // access error, or a null result that fails to unbox.
            Method method = BluetoothAdapter.class.getMethod("isMultiA2dpSupported");
            return (Boolean) method.invoke(adapter);
        } catch (Exception e) {
            TwsLog.debug("LocalAdapter", "isMultiA2dpSupported not available");
            return false;
        }
    }
}
