/*
 * Wraps a headset profile proxy that initProfile requests asynchronously and the service callbacks
 * set and clear. Connect and the active-device lookup go through reflection on the proxy, while
 * state and audio checks call it directly; with no proxy every method returns false, null or a
 * disconnected state.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import earphone.Logger;

import app.util2.TwsLog;

import java.lang.reflect.Method;

public class HeadsetHelper {
    private BluetoothHeadset profile;
    private Context context;

    HeadsetHelper(Context context) {
        this.context = context;
    }

    boolean connect(BluetoothDevice device) {
        if (device == null || profile == null) {
            return false;
        }

        boolean connect = false;
        try {
            // Reflection failures and exceptions thrown by the call are caught and logged, leaving
            // the result false.
            Method connectMethod = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
            connect = (Boolean) connectMethod.invoke(profile, device);
        } catch (Exception e) {
            Logger.logError(true, "HeadsetHelper", "connect", "", e);
        }

        return connect;
    }

    public BluetoothDevice getActiveDevice() {
        if (profile == null) {
            TwsLog.info("HeadsetHelper", "getActiveDevice: mHeadsetService is null");
            return null;
        } else {
            try {
                // getMethod on the proxy's runtime class finds a public method declared or
                // inherited there; the returned device may itself be null when none is active.
                Method getActiveDevice = profile.getClass().getMethod("getActiveDevice");
                BluetoothDevice activeDevice = (BluetoothDevice) getActiveDevice.invoke(profile);
                TwsLog.info("HeadsetHelper", "getActiveDevice, activeDevice = " + activeDevice);
                return activeDevice;
            } catch (Exception e) {
                TwsLog.errorWithThrowable("HeadsetHelper", "getActiveDevice: ", e);
                return null;
            }
        }
    }

    int getConnectionState(BluetoothDevice device) {
        if (profile != null) {
            return profile.getConnectionState(device);
        }
        Logger.log(true, "HeadsetHelper", "getHeadsetConnectionState: mHeadsetService=null");
        // Disconnected while the proxy is missing.
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    boolean isAudioConnected(BluetoothDevice device) {
        // A null device is rejected here rather than passed to the proxy, returning false after
        // logging both values.
        if (profile != null && device != null) {
            return profile.isAudioConnected(device);
        } else {
            Logger.log(true, "HeadsetHelper", "isHeadsetAudioConnected: false ==> mHeadsetService=" + profile + ", device=" + device);
            return false;
        }
    }

    public boolean isConnected(BluetoothDevice device) {
        // As with A2DP, isConnected and isDisconnected are both false while the proxy is missing
        // or the device is in a transitional state.
        return profile != null && BluetoothProfile.STATE_CONNECTED == profile.getConnectionState(device);
    }

    boolean isDisconnected(BluetoothDevice device) {
        return profile != null && profile.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * The proxy is set asynchronously in onServiceConnected and cleared when the service
     * disconnects, so a later call asks for a fresh one.
     */
    void initProfile() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        if (profile == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profileId, BluetoothProfile proxy) {
                    profile = (BluetoothHeadset) proxy;
                }

                @Override
                public void onServiceDisconnected(int profileId) {
                    profile = null;
                }
            }, BluetoothProfile.HEADSET);
        }
    }

}
