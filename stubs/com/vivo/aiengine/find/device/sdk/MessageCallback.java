/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: the callback through which the scan service answers a request.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MessageCallback extends IInterface {

    void onComplete(Bundle result) throws RemoteException;

    abstract class MessageCallbackStub extends Binder implements MessageCallback {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.MessageCallback";

        public MessageCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
