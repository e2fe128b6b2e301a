/*
 * Stand-in for the app store's install-service API (com.vivo.appstore.installserver), which cannot
 * be had: the callback through which the store reports install progress to the app.
 */
package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApkInstallStatusCallback extends IInterface {

    void onInstallError(String prefix, int errorCode, int which) throws RemoteException;

    void onInstallStatusChanged(String prefix, int status, int which) throws RemoteException;

    void onRegisterJoin() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so remote calls aren't
     * dispatched.
     */
    abstract class Stub extends Binder implements IApkInstallStatusCallback {
        private static final String DESCRIPTOR = "com.vivo.appstore.installserver.IApkInstallStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
