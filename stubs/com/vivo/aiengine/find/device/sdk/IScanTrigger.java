/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: the scan service an app asks to scan for devices. Only a service in this process is
 * reached (asInterface gives null for another process's binder, which the callers treat as no
 * service).
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanTrigger extends IInterface {

    void request(String packageName, String action, Bundle data, MessageCallback callback) throws RemoteException;

    void triggerScan(String packageName, int type, long timeout, Bundle extra) throws RemoteException;

    void quitScan(String packageName, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements IScanTrigger {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IScanTrigger";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanTrigger asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScanTrigger ? (IScanTrigger) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
