/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: the binder an app's found-device service gives the scan service, which reports devices,
 * events and requests through it.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IFoundDevice extends IInterface {

    int getSdkApiVersionCode();

    void onDevice(Bundle bundle);

    void onEvent(String event, Bundle arg);

    Bundle query(String event, Bundle arg);

    void request(String id, Bundle args, MessageCallback callback);

    abstract class Stub extends Binder implements IFoundDevice {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IFoundDevice";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
