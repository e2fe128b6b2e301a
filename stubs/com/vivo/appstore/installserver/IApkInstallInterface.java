/*
 * Stand-in for the app store's install-service API (com.vivo.appstore.installserver), which cannot
 * be had: the store's install service as the app calls it. Only a service in this process is
 * reached (asInterface gives null for another process's binder, which the callers treat as a
 * store that is not there).
 */
package com.vivo.appstore.installserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IApkInstallInterface extends IInterface {

    boolean checkPermission() throws RemoteException;

    void registerInstallStatusCallBack(IApkInstallStatusCallback callback) throws RemoteException;

    void installApkWithSilent(ApkInfo info, boolean silent, int flags) throws RemoteException;

    String transformError(int errorCode) throws RemoteException;

    boolean isVerifyFailed(int errorCode) throws RemoteException;

    boolean isInstallFailed(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IApkInstallInterface {
        private static final String DESCRIPTOR = "com.vivo.appstore.installserver.IApkInstallInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder from another process this stub returns null, whereas an AIDL-generated Stub
         * wraps it in a Proxy that makes the calls remotely.
         */
        public static IApkInstallInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IApkInstallInterface ? (IApkInstallInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
