/*
 * Builds one A2DP and one headset connector on the given context; connect asks each to request its
 * profile proxy, A2DP first.
 */
package app.bluetooth4;

import android.content.Context;

public class BluetoothProfileConnector {
    private Context context;
    private A2dpConnector a2dpConnector;
    private HeadsetConnector headsetConnector;

    public BluetoothProfileConnector(Context context) {
        this.context = context;
        a2dpConnector = new A2dpConnector(context);
        headsetConnector = new HeadsetConnector(context);
    }

    public void connect() {
        a2dpConnector.connect();
        headsetConnector.connect();
    }
}
