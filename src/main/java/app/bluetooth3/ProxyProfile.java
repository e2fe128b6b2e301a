package app.bluetooth3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.util2.TwsLog;

/**
 * The part the profiles share: the system's proxy of the profile, asked for once; until it
 * arrives every device counts as disconnected and commands are refused.
 */
abstract class ProxyProfile<P extends BluetoothProfile> implements EarphoneProfile {
    private final Class<P> proxyClass;
    protected P proxy;

    ProxyProfile(Context context, LocalAdapter adapter, int profileId, Class<P> proxyClass) {
        this.proxyClass = proxyClass;
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile service) {
                if (proxyClass.isInstance(service)) {
                    proxy = proxyClass.cast(service);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                proxy = null;
            }
        }, profileId);
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public boolean isAutoConnectable() {
        return true;
    }

    @Override
    public int getConnectionStatus(BluetoothDevice device) {
        if (proxy == null || device == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        try {
            return proxy.getConnectionState(device);
        } catch (RuntimeException e) {
            TwsLog.errorWithThrowable("ProxyProfile", "getConnectionStatus " + proxyClass.getSimpleName(), e);
            return BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    @Override
    public String toString() {
        return proxyClass.getSimpleName();
    }
}
