/*
 * Stand-in for the phone maker's AI-engine "find device" SDK (not served by any registry). On the
 * maker's phones a system engine scans for nearby devices for the app; no such engine exists
 * here (SdkInfo reports version 0), so the API created here never reports a device and the app
 * falls back to its own BLE scanning.
 */
package com.vivo.aiengine.find.device.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

public abstract class FoundDeviceApi {

    /** The API of the engine on this phone; without an engine, one that reports nothing. */
    public static FoundDeviceApi create(Context context) {
        return new FoundDeviceApi() {
            @Override
            public void setResultListener(ScanResultListener scanResultListener) {
                // no engine: nothing will be reported to it
            }
        };
    }

    public abstract void setResultListener(ScanResultListener scanResultListener);

    /** Receives what the engine finds; every callback does nothing unless overridden. */
    public abstract static class ScanResultListener {
        public void onFoundBleDevice(BluetoothDevice device, ScanResult result, String description) {
        }

        public void onBleDeviceUpdate(BluetoothDevice device, ScanResult result, String description) {
        }

        public void onFoundWifiDevice(android.net.wifi.ScanResult result, String description) {
        }
    }
}
