/*
 * Stand-in for the phone maker's AI-engine "find device" SDK (not served by any registry). On the
 * maker's phones a system engine scans for nearby devices and reports them to the app's
 * found-device service (FoundDeviceService, whose binder is ScanResultStub); the API created here
 * is the app's FoundDeviceImpl, which hands the listener to that binder. Without an engine nothing
 * binds the service, so nothing is reported and the app falls back to its own BLE scanning.
 */
package com.vivo.aiengine.find.device.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.List;

import app.finddevice.FoundDeviceImpl;
import com.vivo.connbase.nfc.NfcTouchedInfo;
import connection2.ConnectionInfo;
import connection2.DeviceIdInfo;
import connection2.SwitchResult;
import device.scan.ScanInfo;

public abstract class FoundDeviceApi {

    /** The API of the engine on this phone. */
    public static FoundDeviceApi create(Context context) {
        return new FoundDeviceImpl(context);
    }

    public abstract void setResultListener(ScanResultListener scanResultListener);

    /** Receives what the engine finds; every callback does nothing unless overridden. */
    public abstract static class ScanResultListener {
        public void onFoundBleDevice(BluetoothDevice device, ScanResult result, String description) {
        }

        public void onBleDeviceUpdate(BluetoothDevice device, ScanResult result, String description) {
        }

        public void onFoundBleDeviceForS(String selfAvatarUrl, String remoteAvatarUrl, ScanResult result, String description) {
        }

        public void onBleDeviceUpdateForS(String selfAvatarUrl, String remoteAvatarUrl, ScanResult result, String description) {
        }

        public void onFoundWifiDevice(android.net.wifi.ScanResult result, String description) {
        }

        public void onFoundService(ScanInfo scanInfo) {
        }

        public void onConnectionInitiated(String deviceId, ConnectionInfo connectionInfo) {
        }

        public void onConnectionResult(String deviceId, DeviceIdInfo result) {
        }

        public void onTransferLayerSwitched(String deviceId, SwitchResult switchResult) {
        }

        public void onDisconnected(String deviceId, int dataAmount) {
        }

        public void onNfcTouched(List<NfcTouchedInfo> infos, int connectState) {
        }

        public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> infos, int connectState) {
        }
    }
}
