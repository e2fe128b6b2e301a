/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: the API through which an app asks the engine's scan service to scan and registers its scan
 * filters. The app's TriggerImpl implements it over the IScanTrigger binder.
 */
package com.vivo.aiengine.find.device.sdk;

import java.util.List;

import app.model.BleScanConfig;
import app.model.DeviceStatus;
import app.model.ScanCallback2;

public abstract class ScanTrigger {

    public abstract void triggerBleScan(long timeout);

    public abstract void triggerWifiScan(long timeout);

    public abstract void triggerBleAndWifiScan(long timeout);

    public abstract void quitScan();

    public abstract void addBleScanConfig(List<BleScanConfig> configs, ScanCallback2 callback);

    public abstract void addWifiScanConfig(List<DeviceStatus> scans, ScanCallback2 callback);

    public abstract void removeBleScanConfig(ScanCallback2 callback);

    public abstract void removeWifiScanConfig(ScanCallback2 callback);
}
