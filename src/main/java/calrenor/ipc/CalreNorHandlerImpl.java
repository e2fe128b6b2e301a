/*
 * Serves the handler interface in this process. It keeps one registered session, answers version
 * queries with 1 and requests with null. It forwards each dispatched event Bundle to the main
 * thread, where the Bundle's fields are unpacked and passed to the attached service's
 * onDeviceFound. attachService must be called before events arrive, because events handled while
 * the service is null are dropped.
 */
package calrenor.ipc;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.vivo.ble.quickbound.AbsCalreNorService;

/**
 * Server side of CalreNorHandler. Every method first runs checkCallerPermission, so application
 * uids get a SecurityException before any state changes.
 */
public class CalreNorHandlerImpl extends CalreNorHandler.CalreNorHandlerStub {
   private AbsCalreNorService service;
   private CalreNorSession session;
   private BondStateHandler bondStateHandler = new BondStateHandler();

   // Only callers running under a system uid (below the first application uid of their user) are allowed.
   private void checkCallerPermission() {
      // Example: calling uid 1010123 gives 10123, which is not below Process.FIRST_APPLICATION_UID
      // (10000), so the call is rejected; uid 1000 gives 1000 and passes.
      if (Binder.getCallingUid() % 100000 >= Process.FIRST_APPLICATION_UID) {
         throw new SecurityException();
      }
   }

   public void attachService(AbsCalreNorService service) {
      this.service = service;
   }

   @Override
   public void registerSession(CalreNorSession session) throws RemoteException {
      this.checkCallerPermission();
      this.session = session;
   }

   @Override
   public Bundle sendRequest(Bundle request) throws RemoteException {
      this.checkCallerPermission();
      return null;
   }

   @Override
   public void unregisterSession() throws RemoteException {
      this.checkCallerPermission();
      this.session = null;
   }

   @Override
   public int getSdkApiVersionCode() throws RemoteException {
      this.checkCallerPermission();
      return 1;
   }

   @Override
   public void dispatchEvent(Bundle event) throws RemoteException {
      this.checkCallerPermission();
      // Binder calls run on a binder thread, and posting with what 1 moves the work to the main
      // looper. A null event is posted too but is dropped by the instanceof check.
      Message.obtain(this.bondStateHandler, 1, event).sendToTarget();
   }

   private class BondStateHandler extends Handler {
      public BondStateHandler() {
         super(Looper.getMainLooper());
      }

      @Override
      public void handleMessage(Message message) {
         if (message != null) {
            if (message.what == 1) {
               if (message.obj instanceof Bundle) {
                  if (CalreNorHandlerImpl.this.service != null) {
                     Bundle bundle = (Bundle)message.obj;
                     // The class loader is set before the first read so getParcelable can
                     // unmarshal the ScanResult. Missing keys fall back to null, null, -1, "" and
                     // -1 in read order.
                     bundle.setClassLoader(this.getClass().getClassLoader());
                     ScanResult scanResult = (ScanResult)bundle.getParcelable("scan_result");
                     String configJson = bundle.getString("config_json", null);
                     long timestamp = bundle.getLong("timestamp", -1L);
                     String mac = bundle.getString("mac", "");
                     int bondState = bundle.getInt("bond_state", -1);
                     CalreNorHandlerImpl.this.service.onDeviceFound(mac, bondState, scanResult, configJson, timestamp);
                  }
               }
            }
         }
      }
   }
}
