package app.bluetooth3;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.android.vivo.tws.caltavo.manager.ActivityStackManager;

/**
 * The app's one view of the local Bluetooth stack: the adapter, the A2DP, headset and HID
 * profiles, and the cached remote devices. Null on a phone without Bluetooth.
 */
public class ProfileManager {
    private static ProfileManager instance;
    private final CachedDeviceManager cachedDeviceManager;

    private ProfileManager(Context context, BluetoothAdapter bluetoothAdapter) {
        LocalAdapter adapter = new LocalAdapter(bluetoothAdapter);
        ProfileUuidUpdater uuidUpdater = new ProfileUuidUpdater(new HighQualityAudioProfile(context, adapter),
                new HeadsetProfile(context, adapter), new HidProfile(context, adapter));
        cachedDeviceManager = new CachedDeviceManager(context, adapter, uuidUpdater);
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            BluetoothManager manager = appContext.getSystemService(BluetoothManager.class);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null) {
                return null;
            }
            instance = new ProfileManager(appContext, adapter);
        }
        return instance;
    }

    public CachedDeviceManager getCachedDeviceManager() {
        return cachedDeviceManager;
    }

    /**
     * The app's activity on screen, as the activity lifecycle callback records it; null when none is.
     */
    public Activity getForegroundActivity() {
        return ActivityStackManager.getInstance().getCurrentActivity();
    }

    public boolean isForegroundActivity() {
        return getForegroundActivity() != null;
    }
}
