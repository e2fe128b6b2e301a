/*
 * Wraps the system BluetoothHidHost proxy that ProxyProfile obtains for the HID_HOST profile.
 * Every method answers false, or does nothing, while that proxy field is null.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.resources2.StringRes;

/**
 * The input device profile (HID host).
 */
public class HidProfile extends ProxyProfile<BluetoothHidHost> {

    HidProfile(Context context, LocalAdapter adapter) {
        super(context, adapter, BluetoothProfile.HID_HOST, BluetoothHidHost.class);
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        return proxy != null && proxy.connect(device);
    }

    @Override
    public boolean disconnect(BluetoothDevice device) {
        return proxy != null && proxy.disconnect(device);
    }

    @Override
    public boolean isPreferred(BluetoothDevice device) {
        // Only a policy above FORBIDDEN counts as preferred, so an UNKNOWN policy, which ranks
        // lower, reads as not preferred.
        return proxy != null && proxy.getConnectionPolicy(device) > BluetoothProfile.CONNECTION_POLICY_FORBIDDEN;
    }

    @Override
    public void setPreferred(BluetoothDevice device, boolean preferred) {
        if (proxy == null) {
            return;
        }
        // Turning the profile off always forces FORBIDDEN. Turning it on raises the policy to
        // ALLOWED only from a lower value, so calling it again leaves an existing ALLOWED as it
        // is.
        if (!preferred) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
        } else if (proxy.getConnectionPolicy(device) < BluetoothProfile.CONNECTION_POLICY_ALLOWED) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        }
    }

    @Override
    public int getNameResource(BluetoothDevice device) {
        return StringRes.bluetooth_hid_profile_summary_connected;
    }
}
