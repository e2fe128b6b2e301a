/*
 * Defines a two-call Binder interface whose objects reach the handler's serving side through
 * registerSession, using the same stub-and-proxy layout. The stub decodes transaction codes and
 * calls the local object; the proxy marshals calls into Parcels for a remote binder. One call sets
 * an active flag one-way. The other sends a Bundle and waits for a Bundle back. Both sides must
 * agree on the descriptor, the codes and the field order.
 */
package calrenor.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CalreNorSession extends IInterface {
   Bundle sendRequest(Bundle request) throws RemoteException;

   void setActive(boolean active) throws RemoteException;

   abstract class CalreNorSessionStub extends Binder implements CalreNorSession {
      public CalreNorSessionStub() {
         attachInterface(this, "com.vivo.ble.quickbound.ICalreNorSession");
      }

      public static CalreNorSession asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.vivo.ble.quickbound.ICalreNorSession");
            return localInterface != null && localInterface instanceof CalreNorSession ? (CalreNorSession)localInterface : new CalreNorSessionProxy(binder);
         }
      }

      /**
       * Code 1 is setActive and is sent one-way, so nothing is written to the reply. Code 2 is
       * sendRequest and replies with an exception slot, a presence int and the Bundle. Any other
       * code falls back to Binder.onTransact.
       */
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            if (code != 2) {
               if (code != 1598968902) {
                  return super.onTransact(code, data, reply, flags);
               } else {
                  reply.writeString("com.vivo.ble.quickbound.ICalreNorSession");
                  return true;
               }
            } else {
               // Reads and checks the interface token before the presence flag, matching the order
               // the proxy writes them.
               data.enforceInterface("com.vivo.ble.quickbound.ICalreNorSession");
               Bundle bundle;
               if (data.readInt() != 0) {
                  bundle = Bundle.CREATOR.createFromParcel(data);
               } else {
                  bundle = null;
               }

               bundle = this.sendRequest(bundle);
               reply.writeNoException();
               if (bundle != null) {
                  reply.writeInt(1);
                  bundle.writeToParcel(reply, 1);
               } else {
                  reply.writeInt(0);
               }

               return true;
            }
         } else {
            data.enforceInterface("com.vivo.ble.quickbound.ICalreNorSession");
            boolean active;
            // Any nonzero int reads as true; the proxy writes exactly 1 or 0.
            if (data.readInt() != 0) {
               active = true;
            } else {
               active = false;
            }

            this.setActive(active);
            return true;
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      private static class CalreNorSessionProxy implements CalreNorSession {
         private IBinder remote;

         CalreNorSessionProxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public Bundle sendRequest(Bundle request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorSession");
               if (request != null) {
                  data.writeInt(1);
                  request.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Blocks until the other process replies; readException rethrows a recorded
               // exception before the presence int is read.
               this.remote.transact(2, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void setActive(boolean active) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorSession");
               data.writeInt(active ? 1 : 0);
               // One-way transaction (flag 1) with no reply Parcel, so the call returns at once
               // and errors on the receiving side are not reported back.
               this.remote.transact(1, data, null, 1);
            } finally {
               data.recycle();
            }
         }
      }
   }
}
