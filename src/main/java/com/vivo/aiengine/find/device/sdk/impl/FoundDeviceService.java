/*
 * Each onBind call returns a newly built ScanResultStub as the service's binder.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import device.scan2.ScanResultStub;

public class FoundDeviceService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new ScanResultStub();
    }
}
