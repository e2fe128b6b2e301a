/*
 * Binds to a system-side service by intent action and package, and keeps the binder it returns in
 * a static field. It then sends a raw binder transaction through that binder to report a no-kill
 * setting for a package. bindPemService must run, and the connection must complete, before
 * noteNoKill can succeed. Until then, or after unbindPemService or a disconnect clears the binder,
 * noteNoKill logs the failure and returns false.
 */
package keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import app.util2.TwsLog;

public class KeepAliveManager {
    private static String TAG = "KeepAliveManage";
    /**
     * Static, so the binder is shared by every instance; it is set on connect and cleared on
     * unbind or disconnect.
     */
    private static IBinder service;

    public void bindPemService(Context context){
        try {
            Intent intent = new Intent("com.vivo.pem.PemService");
            intent.setPackage("com.vivo.pem");
            // BIND_AUTO_CREATE asks the system to start the service if needed; the returned flag
            // only says binding was started, not that onServiceConnected has run.
            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            TwsLog.debug(TAG,"result = " + result);
        }catch (Exception e){
            TwsLog.errorWithThrowable(TAG,"bindService:",e);
        }
    }

    public void unbindPemService(Context context){
        try {
            context.unbindService(connection);
            // Cleared here because onServiceDisconnected is not called for an explicit unbind.
            service = null;
        }catch (Exception e){
            TwsLog.errorWithThrowable(TAG,"unbindService:",e);
        }
    }

    /**
     * Connection callbacks run on the main thread and publish or clear the shared binder.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            TwsLog.debug(TAG,"onServiceConnected name = " + name.toString());
            service = iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TwsLog.debug(TAG,"onServiceDisconnected name = " + name.toString());
            service = null;
        }
    };

    public boolean noteNoKill(boolean enable, String packageName) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean result = false;
        try {
            // The write order (token, two ints, then the package name) must match what the remote
            // side reads, so reordering breaks the call.
            _data.writeInterfaceToken("com.vivo.pem.IPemr");
            _data.writeInt(106);
            _data.writeInt(enable?5:0);
            _data.writeString(packageName);
            // If no binder is connected, service is null and this throws; the catch turns that
            // into a false result.
            service.transact(7, _data, _reply, 0);
            // Rethrows any exception the remote side wrote into the reply before the result int is
            // read; a non-zero int counts as success.
            _reply.readException();
            if (_reply.readInt() != 0) {
                result = true;
            }
            TwsLog.debug(TAG,"noteNoKill start :" + enable + "; result:" + result);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG,"noteNoKill start fail",e);
        }finally {
            // Both parcels came from obtain, so they are recycled here on every path, including
            // failures.
            try {
                _reply.recycle();
                _data.recycle();
            }catch (Exception e){
                TwsLog.errorWithThrowable(TAG,"data recycle fail",e);
            }
        }
        return result;
    }

}
