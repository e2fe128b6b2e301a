package app.bluetooth3;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
        HighQualityAudioProfile a2dp = new HighQualityAudioProfile(context, adapter);
        HeadsetProfile headset = new HeadsetProfile(context, adapter);
        HidProfile hid = new HidProfile(context, adapter);
        ProfileUuidUpdater uuidUpdater = new ProfileUuidUpdater(a2dp, headset, hid);
        cachedDeviceManager = new CachedDeviceManager(context, adapter, uuidUpdater);
        handOnStateChanges(context, BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, a2dp);
        handOnStateChanges(context, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, headset);
        handOnStateChanges(context, BluetoothHidHost.ACTION_CONNECTION_STATE_CHANGED, hid);
    }

    /**
     * The system reports a profile's connection changes by broadcast; each goes to the cached
     * device, which then tells its listeners. An A2DP change also asks the proxy again whether
     * the device is the active one.
     */
    private void handOnStateChanges(Context context, String action, EarphoneProfile profile) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                A2dpProfile cached = cachedDeviceManager.findDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                if (cached == null) {
                    return;
                }
                cached.onProfileStateChanged(profile,
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                if (profile instanceof HighQualityAudioProfile) {
                    cached.initA2dpActiveDevice();
                }
                cached.notifyStateChanged();
            }
        }, new IntentFilter(action));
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
