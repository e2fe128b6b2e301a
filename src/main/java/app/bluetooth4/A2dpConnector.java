/*
 * Requests the A2DP profile proxy from the default Bluetooth adapter and keeps it once the service
 * binds; the proxy arrives asynchronously, so a2dp stays null until the callback runs.
 */
package app.bluetooth4;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class A2dpConnector {
    private Context context;
    private BluetoothA2dp a2dp;

    A2dpConnector(Context context) {
        this.context = context;
    }

    void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }

        // Only requests a proxy while none has arrived, so a second connect before the callback
        // fires issues another request.
        if (a2dp == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    a2dp = (BluetoothA2dp) proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.A2DP);
        }
    }
}
