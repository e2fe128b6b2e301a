/*
 * Requests the headset profile proxy from the default Bluetooth adapter and stores it when the
 * service connects; until that asynchronous callback runs, headset is null.
 */
package app.bluetooth4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class HeadsetConnector {
    private Context context;
    private BluetoothHeadset headset;

    HeadsetConnector(Context context) {
        this.context = context;
    }

    void connect() {
        // Returns without requesting anything when the device has no Bluetooth adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }

        if (headset == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    // The cast holds because the request below names BluetoothProfile.HEADSET.
                    headset = (BluetoothHeadset) proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.HEADSET);
        }
    }
}
