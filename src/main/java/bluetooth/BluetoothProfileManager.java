/*
 * Front for the A2DP and headset helpers: init starts both asynchronous proxy requests, and each
 * action or query goes to one helper, or to both for connect. Results of connect and disconnect
 * are discarded, so callers learn the outcome only through the state queries or broadcasts.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothProfileManager {
    private A2dpHelper a2dpHelper;
    private HeadsetHelper headsetHelper;
    private Context context;

    public BluetoothProfileManager(Context context) {
        this.context = context;
        a2dpHelper = new A2dpHelper(context);
        headsetHelper = new HeadsetHelper(context);
    }

    //初始化
    public void init() {
        // Both proxies arrive later through callbacks, so calls made right after init may still
        // see no proxy and get false or a disconnected state.
        a2dpHelper.connectProxy();
        headsetHelper.initProfile();
    }

    //释放资源
    public void release() {
    }

    public void connect(BluetoothDevice device) {
        // A2DP is tried first, headset second; a failure of one does not stop the other.
        a2dpHelper.connect(device);
        headsetHelper.connect(device);
    }

    public void disconnect(BluetoothDevice device) {
        // Only the A2DP connection is dropped; the headset connection is left as it is.
        a2dpHelper.disconnect(device);
    }

    public int getConnectionState(BluetoothDevice device) {
        // Reports the A2DP state only; getHeadsetConnectionState covers the headset profile.
        return a2dpHelper.getConnectionState(device);
    }

    public BluetoothDevice getActiveDevice() {
        return headsetHelper.getActiveDevice();
    }

    public int getHeadsetConnectionState(BluetoothDevice device) {
        return headsetHelper.getConnectionState(device);
    }

    public boolean isHqAudioEnabled(BluetoothDevice device) {
        return a2dpHelper.isHqAudioEnabled(device);
    }

    public boolean isA2dpConnected(BluetoothDevice device) {
        return a2dpHelper.isConnected(device);
    }

    public boolean isA2dpDisconnected(BluetoothDevice device) {
        return a2dpHelper.isDisconnected(device);
    }

    public boolean isAudioConnected(BluetoothDevice device) {
        return isHeadsetAudioConnected(device);
    }

    public boolean isHeadsetAudioConnected(BluetoothDevice device) {
        return headsetHelper.isAudioConnected(device);
    }

    public boolean isHeadsetConnected(BluetoothDevice device) {
        return headsetHelper.isConnected(device);
    }

    public boolean isHeadsetDisconnected(BluetoothDevice device) {
        return headsetHelper.isDisconnected(device);
    }

}
