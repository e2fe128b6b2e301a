/*
 * Wraps an A2DP profile proxy that BluetoothAdapter.getProfileProxy delivers asynchronously, so
 * connectProxy must run and its callback fire before the other methods do real work. Until then,
 * and after the service disconnects, connect, disconnect and the HQ check return false and
 * getConnectionState reports disconnected. Connect and disconnect call the proxy's methods by
 * reflection, and the optional-codec check tries two method names in turn; any reflection failure
 * is logged and turned into false.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import earphone.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class A2dpHelper{
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so every method re-checks it
     * for null on each call.
     */
    private BluetoothA2dp profile;
    private Context context;

    A2dpHelper(Context context) {
        this.context = context;
    }

    boolean connect(BluetoothDevice device) {
        if (device == null || profile == null) {
            return false;
        }

        boolean connectA2dpResult = false;
        try {
            // Looked up with getMethod, so a public method declared or inherited on BluetoothA2dp
            // is found; a missing method or a throwing call is caught below and leaves the result
            // false.
            Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            connectA2dpResult = (boolean) connect.invoke(profile, device);
        } catch (Exception e) {
            Logger.logError(true, "A2dpHelper", "connect", "", e);
        }

        return connectA2dpResult;
    }

    boolean disconnect(BluetoothDevice device) {
        if (device == null || profile == null) {
            return false;
        }
        BluetoothA2dp a2dp;
        // Disconnect is attempted only for a device the proxy currently lists as connected; any
        // other device returns false without a call.
        if ((a2dp = profile).getConnectedDevices().contains(device)) {
            boolean disconnectA2dpResult = false;

            try {
                Method disconnectMethod = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                disconnectA2dpResult = (Boolean) disconnectMethod.invoke(a2dp, device);
            } catch (Exception e) {
                Logger.logError(true, "A2dpHelper", "disconnect", "", e);
            }
            return disconnectA2dpResult;
        } else {
            return false;
        }
    }

    int getConnectionState(BluetoothDevice device) {
        if (profile != null) {
            return profile.getConnectionState(device);
        }
        Logger.log(true, "A2dpHelper", "getA2dpConnectionState mA2dpService=null");
        // Disconnected while the proxy is missing.
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    boolean isHqAudioEnabled(BluetoothDevice device) {
        if (profile == null) {
            Logger.log(true, "A2dpHelper", "getHqAudioEnableState: mA2dpService not init");
            return false;
        } else {
            Class<? extends BluetoothA2dp> clazz = profile.getClass();
            // Starts at -1 so that if both lookups fail the comparison with 1 yields false.
            int mode = -1;
            try {
                // getDeclaredMethod searches only the proxy's own runtime class, with the device's
                // runtime class as parameter type; a non-int result fails the cast with
                // ClassCastException and falls into the second attempt.
                Method method = clazz.getDeclaredMethod("getOptionalCodecsEnabled", new Class[]{device.getClass()});
                mode = (int) method.invoke(profile, new Object[]{device});
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
                Logger.logError(true, "A2dpHelper", "getHqAudioEnableState", "error:", e);

                try {
                    Method method = clazz.getDeclaredMethod("isOptionalCodecsEnabled", new Class[]{device.getClass()});
                    mode = (int) method.invoke(profile, new Object[]{device});
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e2) {
                    Logger.logError(true, "A2dpHelper", "getHqAudioEnableState", "error2:", e2);
                }
            }
            // Only exactly 1 counts as enabled; 0, -1 or any other number gives false.
            return mode == 1;
        }
    }

    void connectProxy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        // A proxy is requested only while none is held; calling again after onServiceDisconnected
        // requests a new one.
        if (profile == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profileId, BluetoothProfile proxy) {
                    profile = (BluetoothA2dp) proxy;
                }

                @Override
                public void onServiceDisconnected(int profileId) {
                    profile = null;
                }
            }, BluetoothProfile.A2DP);
        }
    }

    public boolean isConnected(BluetoothDevice device) {
        // Both isConnected and isDisconnected are false while the proxy is missing or the device
        // is connecting or disconnecting, so they are not opposites.
        return profile != null && BluetoothProfile.STATE_CONNECTED == profile.getConnectionState(device);
    }

    boolean isDisconnected(BluetoothDevice device) {
        return profile != null && BluetoothProfile.STATE_DISCONNECTED == profile.getConnectionState(device);
    }
}
