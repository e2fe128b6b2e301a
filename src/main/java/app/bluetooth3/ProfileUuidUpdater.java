package app.bluetooth3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

import java.util.Collection;
import java.util.List;

/**
 * Keeps a device's profile list in line with the services the device offers:
 * A2DP sink, headset / hands-free, and HID.
 */
public class ProfileUuidUpdater {
    private final HighQualityAudioProfile a2dpProfile;
    private final HeadsetProfile headsetProfile;
    private final HidProfile hidProfile;

    ProfileUuidUpdater(HighQualityAudioProfile a2dpProfile, HeadsetProfile headsetProfile, HidProfile hidProfile) {
        this.a2dpProfile = a2dpProfile;
        this.headsetProfile = headsetProfile;
        this.hidProfile = hidProfile;
    }

    public void updateProfiles(ParcelUuid[] uuids, ParcelUuid[] localUuids, Collection<EarphoneProfile> profiles,
                               Collection<EarphoneProfile> removedProfiles, BluetoothDevice device) {
        removedProfiles.clear();
        removedProfiles.addAll(profiles);
        profiles.clear();
        if (has(uuids, BluetoothUuid.A2DP_SINK) || has(uuids, BluetoothUuid.ADV_AUDIO_DIST)) {
            profiles.add(a2dpProfile);
        }
        if (has(uuids, BluetoothUuid.HFP) || has(uuids, BluetoothUuid.HSP)) {
            profiles.add(headsetProfile);
        }
        if (has(uuids, BluetoothUuid.HID) || has(uuids, BluetoothUuid.HOGP)) {
            profiles.add(hidProfile);
        }
        removedProfiles.removeAll(profiles);
    }

    private static boolean has(ParcelUuid[] uuids, ParcelUuid uuid) {
        if (uuids == null) {
            return false;
        }
        for (ParcelUuid item : uuids) {
            if (uuid.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
