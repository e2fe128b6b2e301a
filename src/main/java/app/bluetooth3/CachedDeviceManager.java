/*
 * Keeps one A2dpProfile per remote device in a list, building each entry with the shared context,
 * adapter and uuid updater. Both methods lock the manager, so a lookup racing with an add still
 * yields a single entry per device. Entries are never removed in this class.
 */
package app.bluetooth3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote devices the app keeps state for, one A2dpProfile each.
 */
public class CachedDeviceManager {
    private final Context context;
    private final LocalAdapter adapter;
    private final ProfileUuidUpdater uuidUpdater;
    private final List<A2dpProfile> devices = new ArrayList<>();

    CachedDeviceManager(Context context, LocalAdapter adapter, ProfileUuidUpdater uuidUpdater) {
        this.context = context;
        this.adapter = adapter;
        this.uuidUpdater = uuidUpdater;
    }

    /**
     * The cached entry of the device, null when it has none.
     */
    public synchronized A2dpProfile findDevice(BluetoothDevice device) {
        for (A2dpProfile profile : devices) {
            // Matches by BluetoothDevice equality, which compares hardware addresses, in a linear
            // scan.
            if (profile.getDevice().equals(device)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Creates and keeps the cached entry of a device that has none yet.
     */
    public synchronized A2dpProfile addDevice(BluetoothDevice device) {
        // findDevice takes the same lock again, which Java monitors allow because they are
        // reentrant.
        A2dpProfile profile = findDevice(device);
        if (profile == null) {
            profile = new A2dpProfile(context, adapter, uuidUpdater, device);
            devices.add(profile);
        }
        return profile;
    }
}
