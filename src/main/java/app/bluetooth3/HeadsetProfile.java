/*
 * Wraps the system BluetoothHeadset proxy that ProxyProfile obtains for the HEADSET profile. Every
 * method answers false, or does nothing, while that proxy field is null.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.resources2.StringRes;

/**
 * The phone call audio profile (HFP / headset).
 */
public class HeadsetProfile extends ProxyProfile<BluetoothHeadset> {

    HeadsetProfile(Context context, LocalAdapter adapter) {
        super(context, adapter, BluetoothProfile.HEADSET, BluetoothHeadset.class);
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
        // Any policy above FORBIDDEN counts as preferred, so ALLOWED does, while UNKNOWN, which
        // ranks below FORBIDDEN, does not.
        return proxy != null && proxy.getConnectionPolicy(device) > BluetoothProfile.CONNECTION_POLICY_FORBIDDEN;
    }

    @Override
    public void setPreferred(BluetoothDevice device, boolean preferred) {
        if (proxy == null) {
            return;
        }
        // Turning the profile off always writes FORBIDDEN. Turning it on writes ALLOWED only when
        // the current policy is lower, so UNKNOWN or FORBIDDEN becomes ALLOWED and an existing
        // ALLOWED is left untouched.
        if (!preferred) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
        } else if (proxy.getConnectionPolicy(device) < BluetoothProfile.CONNECTION_POLICY_ALLOWED) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        }
    }

    @Override
    public int getNameResource(BluetoothDevice device) {
        return StringRes.vivo_bluetooth_headset_profile_summary_connected;
    }

    /**
     * True only while call audio is routed to the device, which is narrower than the profile being
     * connected.
     */
    public boolean isAudioOn(BluetoothDevice device) {
        return proxy != null && proxy.isAudioConnected(device);
    }
}
