/*
 * Carries event notifications from the earbud service back to registered clients over Binder, as
 * one-way calls. TwsNotifierProxy turns each callback into a parcel: token, optional device behind
 * a presence flag, then ints. It sends the parcel with transact and a null reply.
 * TwsNotifierStub.onTransact reads the same codes back in the same order and calls the receiver's
 * implementation. asInterface chooses between the local object and a new proxy. If transact
 * reports false, the proxy replays the call on a static default implementation when one is
 * present.
 */
package tws.ipc;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TwsNotifier extends IInterface {

    /**
     * The device may be null. It is marshalled behind a presence int, followed by the four ints in
     * parameter order.
     */
    void onDeviceParamsChanged(BluetoothDevice device, int first, int second, int third, int fourth) throws RemoteException;

    void onStateChanged(int event) throws RemoteException;

    void onParamsChanged(int eqPresetId, int leftAncLevel, int rightAncLevel, int voiceAssistantConfigFlag) throws RemoteException;

    /**
     * The boolean crosses the wire as an int 1/0, and the receiving stub treats any nonzero value
     * as true.
     */
    void onDeviceStateChanged(BluetoothDevice device, boolean enabled) throws RemoteException;

    /**
     * A receiver subclasses this and implements the four callbacks, and its binder is what clients
     * register with the control service.
     */
    abstract class TwsNotifierStub extends Binder implements TwsNotifier {
        /**
         * Registering this object under the descriptor lets asInterface return it directly to
         * callers in the same process, so they skip parceling.
         */
        public TwsNotifierStub() {
            this.attachInterface(this, "com.android.vivo.tws.vivotws.IVivoTwsNotifier");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks the proxy's parcels by the same transaction codes and argument order, and calls
         * the implementation. The calls are one-way, so nothing is written to a reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared across the two cases that carry a device. It is assigned on every path before
            // use.
            BluetoothDevice _device;
            switch (code) {
                // The codes 27, 2, 6 and 13 are not consecutive. Each one must equal the number
                // that the matching proxy method passes to transact.
                case 27:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    if (data.readInt() != 0) {
                        _device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device = null;
                    }
                    // Left-to-right argument evaluation reads the four ints in the order the proxy
                    // wrote them.
                    onDeviceParamsChanged(_device, data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    return true;
                case 2:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    onStateChanged(data.readInt());
                    return true;
                case 6:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    onParamsChanged(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    return true;
                case 13:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    if (data.readInt() != 0) {
                        _device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _device = null;
                    }
                    onDeviceStateChanged(_device, data.readInt() != 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A null binder gives null. A binder from the same process gives back its own TwsNotifier.
         * Anything else is wrapped in a new proxy, so each call on a remote binder allocates a
         * proxy.
         */
        public static TwsNotifier asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                return (TwsNotifier) (iInterface != null && iInterface instanceof TwsNotifier ? (TwsNotifier) iInterface : new TwsNotifierStub.TwsNotifierProxy(iBinder));
            }
        }

        /**
         * Returns whatever is stored in the proxy's static instance field, and may be null.
         */
        public static TwsNotifier getDefaultImpl() {
            return TwsNotifierStub.TwsNotifierProxy.instance;
        }

        private static class TwsNotifierProxy implements TwsNotifier{
            /**
             * The fallback target that each proxy method calls when transact returns false.
             */
            public static TwsNotifier instance;
            /**
             * The remote endpoint. Every callback is sent to it.
             */
            private IBinder remote;

            TwsNotifierProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void onDeviceParamsChanged(BluetoothDevice device, int first, int second, int third, int fourth) throws RemoteException {
                // Parcels come from a pool. Recycling in finally returns the parcel even when
                // transact throws.
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    if (device != null) {
                        obtain.writeInt(1);
                        device.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(first);
                    obtain.writeInt(second);
                    obtain.writeInt(third);
                    obtain.writeInt(fourth);
                    // Flag 1 is FLAG_ONEWAY, which is why the reply parcel is null and the caller
                    // does not wait for the receiver. The fallback runs only when transact returns
                    // false and a default implementation is present.
                    if (!remote.transact(27, obtain, null, 1) && TwsNotifierStub.getDefaultImpl() != null) {
                        TwsNotifierStub.getDefaultImpl().onDeviceParamsChanged(device, first, second, third, fourth);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so asInterface on that binder
                // builds a fresh proxy.
                return this.remote;
            }

            @Override
            public void onStateChanged(int event) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    obtain.writeInt(event);
                    if (!remote.transact(2, obtain, null, 1) && TwsNotifierStub.getDefaultImpl() != null) {
                        TwsNotifierStub.getDefaultImpl().onStateChanged(event);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onParamsChanged(int eqPresetId, int leftAncLevel, int rightAncLevel, int voiceAssistantConfigFlag) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    obtain.writeInt(eqPresetId);
                    obtain.writeInt(leftAncLevel);
                    obtain.writeInt(rightAncLevel);
                    obtain.writeInt(voiceAssistantConfigFlag);

                    if (!remote.transact(6, obtain, null, 1) && TwsNotifierStub.getDefaultImpl() != null) {
                        TwsNotifierStub.getDefaultImpl().onParamsChanged(eqPresetId, leftAncLevel, rightAncLevel, voiceAssistantConfigFlag);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public void onDeviceStateChanged(BluetoothDevice device, boolean success) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    // i converts the boolean to the 1/0 int that the stub's nonzero test expects.
                    int i = 0;
                    obtain.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    if (device != null) {
                        obtain.writeInt(1);
                        device.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (success) {
                        i = 1;
                    }
                    obtain.writeInt(i);
                    if (!remote.transact(13, obtain, null, 1) && TwsNotifierStub.getDefaultImpl() != null) {
                        TwsNotifierStub.getDefaultImpl().onDeviceStateChanged(device, success);
                        // Returning from inside try still runs the finally block, so the parcel is
                        // recycled on this path as well.
                        return;
                    }
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
