/*
 * Wraps the system BluetoothA2dp proxy that ProxyProfile obtains for the A2DP profile, and adds
 * playback state and the optional-codec (high quality) switch. Every proxy-backed method answers
 * false, or does nothing, while that proxy field is null.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.resources2.StringRes;

/**
 * The media audio profile (A2DP), with its high quality (optional codec) setting.
 */
public class HighQualityAudioProfile extends ProxyProfile<BluetoothA2dp> {
    /**
     * Kept only so that getDescription can resolve its label string.
     */
    private final Context context;

    HighQualityAudioProfile(Context context, LocalAdapter adapter) {
        super(context, adapter, BluetoothProfile.A2DP, BluetoothA2dp.class);
        this.context = context;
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
        // Only a policy above FORBIDDEN counts as preferred; UNKNOWN ranks lower and so reads as
        // not preferred.
        return proxy != null && proxy.getConnectionPolicy(device) > BluetoothProfile.CONNECTION_POLICY_FORBIDDEN;
    }

    @Override
    public void setPreferred(BluetoothDevice device, boolean preferred) {
        if (proxy == null) {
            return;
        }
        // Off always writes FORBIDDEN. On writes ALLOWED only from a lower policy, so an existing
        // ALLOWED is not rewritten.
        if (!preferred) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_FORBIDDEN);
        } else if (proxy.getConnectionPolicy(device) < BluetoothProfile.CONNECTION_POLICY_ALLOWED) {
            proxy.setConnectionPolicy(device, BluetoothProfile.CONNECTION_POLICY_ALLOWED);
        }
    }

    @Override
    public int getNameResource(BluetoothDevice device) {
        return StringRes.bluetooth_a2dp_profile_summary_connected;
    }

    /** The label of the high quality (optional codec) setting. */
    public String getDescription(BluetoothDevice device) {
        // The device is not consulted, so every device gets the same label.
        return context.getString(StringRes.bluetooth_a2dp_profile_high_quality);
    }

    public boolean isPlaying(BluetoothDevice device) {
        // True only while media is streaming to the device, not merely while A2DP is connected.
        return proxy != null && proxy.isA2dpPlaying(device);
    }

    public boolean isA2dpPreferred(BluetoothDevice device) {
        return isPreferred(device);
    }

    /** Whether the optional (high quality) codecs are on for the device. */
    public boolean isOptionEnabled(BluetoothDevice device) {
        // Only an explicit ENABLED preference counts as on; any other answer, including the
        // unknown preference, reads as off.
        return proxy != null && proxy.isOptionalCodecsEnabled(device) == BluetoothA2dp.OPTIONAL_CODECS_PREF_ENABLED;
    }

    /** Turns the optional (high quality) codecs on or off for the device. */
    public void setHighQualityAudioEnabled(BluetoothDevice device, boolean enabled) {
        if (proxy != null) {
            // An explicit preference is written either way, so after this call the device's
            // preference is never left unknown.
            proxy.setOptionalCodecsEnabled(device, enabled
                    ? BluetoothA2dp.OPTIONAL_CODECS_PREF_ENABLED : BluetoothA2dp.OPTIONAL_CODECS_PREF_DISABLED);
        }
    }
}
