/*
 * Receives BLE device callbacks from FoundDeviceApi and forwards each device, with its ScanRecord
 * and RSSI, to CaltaVoEventListener.onTwsDeviceFound. Forwarding happens only while the scanning
 * flag is set and the default Bluetooth adapter is enabled. The found and update callbacks both
 * pass through the same handleScanResult filter, and Wi-Fi results are only logged. Results are
 * forwarded only between startScan and stopScan. After release the listener is null, so neither
 * results nor start and stop notices reach it any more.
 */
package com.android.vivo.tws.caltavo.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import app.util2.TwsLog;
import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import app.presenter.CaltaVoEventListener;

/**
 * Adapter that passes FoundDeviceApi scan callbacks to a CaltaVoEventListener. startScan and
 * stopScan only toggle the scanning flag and tell the listener. They do not start or stop the
 * FoundDeviceApi scan.
 */
public class AieBleScanManager extends FoundDeviceApi.ScanResultListener {
    private static final String TAG = "AIEBleScanManager";
    private FoundDeviceApi foundDeviceApi;

    private Context context;
    /**
     * volatile so that a flag change made by startScan or stopScan on one thread is seen by a
     * callback reading it on another.
     */
    private volatile boolean scanning;

    private CaltaVoEventListener listener;

    /**
     * With a null context nothing is created or registered and listener stays null, so no device
     * callbacks arrive and start or stop notices are skipped.
     */
    public AieBleScanManager(Context context, CaltaVoEventListener iBleScanListener) {
        if (context == null) {
            TwsLog.debug(TAG, "FoundBleManager create context == null");
        } else {
            this.context = context.getApplicationContext();
            TwsLog.info(TAG, "FoundBleManager create mFoundDeviceApi start , context == " + context);
            foundDeviceApi = FoundDeviceApi.create(this.context);
            foundDeviceApi.setResultListener(this);
            listener = iBleScanListener;
            TwsLog.info(TAG, "FoundBleManager create mFoundDeviceApi end , context == " + context);
        }
    }

    public void release() {
        context = null;
        listener = null;
    }

    @SuppressWarnings("WeakerAccess")
    public void startScan() {
        if (scanning) {
            // already scanning
            TwsLog.info(TAG, "already scanning");
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returning before the flag is set keeps results ignored until startScan is called again
        // with Bluetooth on.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // bluetooth not ready
            return;
        }
        if (listener != null) {
            TwsLog.info(TAG, "startBleScanning");
            listener.onScanStarted();
        }

        // The listener hears onScanStarted before the flag flips, so a result arriving in between
        // is still dropped.
        scanning = true;

    }

    @SuppressWarnings("WeakerAccess")
    public void stopScan() {
        if (!scanning) {
            // already stopped
            TwsLog.info(TAG, "not scanning");
            return;
        }
        if (listener != null) {
            TwsLog.info(TAG, "stopBleScanning");
            listener.onScanStopped();
        }
        scanning = false;
    }

    @Override
    public void onBleDeviceUpdate(BluetoothDevice bluetoothDevice, ScanResult scanResult, final String description) {
        super.onBleDeviceUpdate(bluetoothDevice, scanResult, description);
        TwsLog.info(TAG, "ble device update : " + bluetoothDevice + " , result = " + scanResult + " , config = " + description);
        handleScanResult(bluetoothDevice, scanResult);
    }

    private void handleScanResult(BluetoothDevice device, ScanResult scanResult) {
        TwsLog.info(TAG, "aiefoundTws device == " + device);
        // Results that arrive while the flag is off are discarded, not queued.
        if (!scanning) {
            // not need handle scan result now
            TwsLog.info(TAG, "not scanning");
            return;
        }
        if (scanResult == null) {
            TwsLog.debug(TAG, "foundTws result == null");
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // bluetooth not ready
            return;
        }
        // Any Exception from reading the record or from the listener callback is logged here, so
        // it does not propagate back into the FoundDeviceApi callback.
        try {
            ScanRecord scanRecord = scanResult.getScanRecord();
            if (device == null || scanRecord == null) {
                TwsLog.warn(TAG,"device: " + device + ", scanRecord " + scanRecord);
                return;
            }
            if(listener != null){
                listener.onTwsDeviceFound(device, scanRecord, scanResult.getRssi());
            }
        } catch (Exception e) {
            TwsLog.error(TAG,"onScanResult, e: " + e);
        }

    }

    @Override
    public void onFoundBleDevice(BluetoothDevice bluetoothDevice, ScanResult scanResult, final String description) {
        super.onFoundBleDevice(bluetoothDevice, scanResult, description);
        TwsLog.info(TAG, "ble device found : " + bluetoothDevice + " , result = " + scanResult
                + " , config = " + description);
        handleScanResult(bluetoothDevice, scanResult);
    }

    @Override
    public void onFoundWifiDevice(android.net.wifi.ScanResult wifiScanResult, final String description) {
        super.onFoundWifiDevice(wifiScanResult, description);
        TwsLog.info(TAG, "wifi device found : " + "result = " + wifiScanResult + " , config = " + description);

    }

}
