/*
 * Base service whose subclasses implement onDeviceFound. All instances of every subclass share one
 * lazily created CalreNorHandlerImpl. Each bind attaches the binding service to that binder before
 * returning it.
 */
package com.vivo.ble.quickbound;

import android.app.Service;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.IBinder;

import calrenor.ipc.CalreNorHandlerImpl;

public abstract class AbsCalreNorService extends Service {
    private static CalreNorHandlerImpl sharedBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // The class-level lock stops two binds that both see a null field from creating two
        // binders.
        synchronized (AbsCalreNorService.class) {
            if (sharedBinder == null) {
                sharedBinder = new CalreNorHandlerImpl();
            }
        }
        // Runs on every bind, including binds that reuse an existing binder.
        sharedBinder.attachService(this);
        return sharedBinder;
    }

    public abstract void onDeviceFound(
            String mac, int rssi, ScanResult scanResult, String deviceName, long timeStamp);
}
