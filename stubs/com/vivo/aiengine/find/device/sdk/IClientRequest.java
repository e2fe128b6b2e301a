/*
 * Stand-in for the find-device SDK of the system's AI engine (com.vivo.aiengine), which cannot be
 * had: the requests the scan service hands to a found-device client. Only a binder in this process
 * is reached.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IClientRequest extends IInterface {

    abstract class Stub extends Binder implements IClientRequest {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IClientRequest";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClientRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IClientRequest ? (IClientRequest) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
