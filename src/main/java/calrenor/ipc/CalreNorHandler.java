/*
 * Defines a five-call Binder interface and the two halves that carry it between processes. The
 * abstract stub decodes incoming transactions and calls the receiving object's methods. The
 * private proxy encodes each call into a Parcel and sends it through the remote IBinder. Both
 * halves must agree on the descriptor string, the transaction code of each call and the order of
 * fields in every Parcel, or the receiving side misreads them. Bundles travel as a presence int (1
 * or 0) followed by the Bundle. Three calls are sent one-way and return nothing; the other two
 * wait for a reply that holds an exception slot and then the result.
 */
package calrenor.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CalreNorHandler extends IInterface {
   void registerSession(CalreNorSession session) throws RemoteException;

   Bundle sendRequest(Bundle request) throws RemoteException;

   void unregisterSession() throws RemoteException;

   int getSdkApiVersionCode() throws RemoteException;

   void dispatchEvent(Bundle event) throws RemoteException;

   abstract class CalreNorHandlerStub extends Binder implements CalreNorHandler {
      public CalreNorHandlerStub() {
         // Registering this object under the descriptor lets queryLocalInterface return the object
         // itself, which is how asInterface detects a caller in the same process.
         attachInterface(this, "com.vivo.ble.quickbound.ICalreNorHandler");
      }

      /**
       * Returns null for a null binder. It returns the local object when the binder lives in this
       * process and implements the interface. Otherwise it returns a new proxy that forwards every
       * call through the binder.
       */
      public static CalreNorHandler asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.vivo.ble.quickbound.ICalreNorHandler");
            return localInterface != null && localInterface instanceof CalreNorHandler ? (CalreNorHandler)localInterface : new CalreNorHandlerProxy(binder);
         }
      }

      /**
       * Codes map to calls as 1 registerSession, 2 unregisterSession, 3 dispatchEvent, 4
       * getSdkApiVersionCode and 5 sendRequest; any other code falls back to Binder.onTransact.
       */
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            if (code != 2) {
               if (code != 3) {
                  if (code != 4) {
                     if (code != 5) {
                        // For code 1598968902 the stub answers with its descriptor string only,
                        // without reading an interface token.
                        if (code != 1598968902) {
                           return super.onTransact(code, data, reply, flags);
                        } else {
                           reply.writeString("com.vivo.ble.quickbound.ICalreNorHandler");
                           return true;
                        }
                     } else {
                        // enforceInterface reads the token the proxy wrote first and throws
                        // SecurityException if it names another interface, so every handled call
                        // reads it before any argument.
                        data.enforceInterface("com.vivo.ble.quickbound.ICalreNorHandler");
                        Bundle bundle;
                        // A leading 0 means the caller sent null; the Bundle is unmarshalled only
                        // when the flag is nonzero.
                        if (data.readInt() != 0) {
                           bundle = Bundle.CREATOR.createFromParcel(data);
                        } else {
                           bundle = null;
                        }

                        bundle = this.sendRequest(bundle);
                        // The exception slot comes before the result because the proxy calls
                        // readException before readInt; swapping them would shift every later
                        // read.
                        reply.writeNoException();
                        if (bundle != null) {
                           reply.writeInt(1);
                           // Flag 1 marks the Bundle as a return value when it is flattened into
                           // the reply.
                           bundle.writeToParcel(reply, 1);
                        } else {
                           reply.writeInt(0);
                        }

                        return true;
                     }
                  } else {
                     data.enforceInterface("com.vivo.ble.quickbound.ICalreNorHandler");
                     int sdkApiVersionCode = this.getSdkApiVersionCode();
                     reply.writeNoException();
                     reply.writeInt(sdkApiVersionCode);
                     return true;
                  }
               } else {
                  data.enforceInterface("com.vivo.ble.quickbound.ICalreNorHandler");
                  Bundle event;
                  if (data.readInt() != 0) {
                     event = Bundle.CREATOR.createFromParcel(data);
                  } else {
                     event = null;
                  }

                  // No reply is written here, since the proxy sends this code one-way with a null
                  // reply Parcel.
                  this.dispatchEvent(event);
                  return true;
               }
            } else {
               data.enforceInterface("com.vivo.ble.quickbound.ICalreNorHandler");
               this.unregisterSession();
               return true;
            }
         } else {
            data.enforceInterface("com.vivo.ble.quickbound.ICalreNorHandler");
            // A null binder from the caller becomes a null session through asInterface, and
            // registerSession then receives null.
            this.registerSession(CalreNorSession.CalreNorSessionStub.asInterface(data.readStrongBinder()));
            return true;
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      private static class CalreNorHandlerProxy implements CalreNorHandler {
         private IBinder remote;

         CalreNorHandlerProxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public void registerSession(CalreNorSession session) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorHandler");
               IBinder sessionBinder;
               if (session != null) {
                  sessionBinder = session.asBinder();
               } else {
                  sessionBinder = null;
               }

               data.writeStrongBinder(sessionBinder);
               // Flag 1 makes the transaction one-way: the call returns without waiting, and an
               // exception thrown by the receiver never reaches this caller.
               this.remote.transact(1, data, null, 1);
            } finally {
               // Recycled in finally so the Parcel goes back to the pool even when transact
               // throws.
               data.recycle();
            }

         }

         @Override
         public Bundle sendRequest(Bundle request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorHandler");
               if (request != null) {
                  data.writeInt(1);
                  request.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Two-way call: transact blocks until the reply arrives, and readException then
               // rethrows any exception the stub recorded before the result is read.
               this.remote.transact(5, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void unregisterSession() throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorHandler");
               this.remote.transact(2, data, null, 1);
            } finally {
               data.recycle();
            }
         }

         @Override
         public int getSdkApiVersionCode() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorHandler");
               this.remote.transact(4, data, reply, 0);
               reply.readException();
               // The reply holds only the exception slot and the raw int the stub wrote, with no
               // presence flag.
               return reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public void dispatchEvent(Bundle event) throws RemoteException {
            Parcel data = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.ble.quickbound.ICalreNorHandler");
               if (event != null) {
                  data.writeInt(1);
                  event.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Sent one-way like registerSession; a null event still goes out as a 0 flag and
               // arrives as null.
               this.remote.transact(3, data, null, 1);
            } finally {
               data.recycle();
            }

         }
      }
   }
}
