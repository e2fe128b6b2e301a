/*
 * The interface comes with a proxy that turns each call into a one-way binder transaction, with
 * codes 1 to 4 following the method order from onDetected to onAovConfig. Every parcel starts with
 * the DESCRIPTOR token, then the arguments in parameter order. No reply parcel is passed, so a
 * call returns without waiting for the listener to run. Whatever receives these calls has to read
 * the same codes and layout.
 */
package tws.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface of the voice wakeup client, handed in through TwsControl.registerCallback. The
 * service pushes wakeup detections (where the wake word starts and ends in the audio), raw audio
 * data, state codes and the always-on voice setting to it. All proxy calls are one-way.
 */
public interface WakeupListener extends IInterface {

    void onDetected(boolean detected, int start, int end) throws RemoteException;

    void onDataReceived(byte[] data) throws RemoteException;

    void onStateChanged(int code) throws RemoteException;

    void onAovConfig(int config) throws RemoteException;

    abstract class WakeupListenerStub {
        /**
         * Written first into every parcel, and used by queryLocalInterface to find a same-process
         * implementation.
         */
        static final String DESCRIPTOR = "com.android.vivo.tws.vivotws.IVivoTwsWakeupListener";

        /**
         * Wraps a binder as a WakeupListener: a same-process implementation is returned directly, a
         * remote one is wrapped in a proxy, and null stays null.
         */
        public static WakeupListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the local object only when it was attached to this
            // binder under the same descriptor in this process. Otherwise it returns null, which
            // fails the instanceof, so a proxy is made.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return iInterface instanceof WakeupListener ? (WakeupListener) iInterface : new WakeupListenerProxy(iBinder);
        }

        private static class WakeupListenerProxy implements WakeupListener {
            private final IBinder remote;

            WakeupListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDetected(boolean detected, int start, int end) throws RemoteException {
                // Pooled parcel, returned in finally even when transact throws.
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // The boolean goes as int 1 or 0, then start and end follow, so the receiver
                    // reads three ints in this order.
                    obtain.writeInt(detected ? 1 : 0);
                    obtain.writeInt(start);
                    obtain.writeInt(end);
                    // No reply parcel and FLAG_ONEWAY: the caller never waits for the listener,
                    // and nothing comes back.
                    remote.transact(1, obtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onDataReceived(byte[] data) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray also writes the length, -1 for null, so a null array arrives
                    // as null rather than empty.
                    obtain.writeByteArray(data);
                    remote.transact(2, obtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onStateChanged(int code) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(code);
                    remote.transact(3, obtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onAovConfig(int config) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(config);
                    remote.transact(4, obtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
