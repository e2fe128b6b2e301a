package protect;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sp.sdk.SuperSdk;
import com.sp.sdk.protect.SpProtectRecord;

import java.util.ArrayList;
import java.util.List;

import app.util2.TwsLog;

/**
 * Singleton that keeps the app's single protect record registered with SuperSdk only while
 * Bluetooth is on. The list holds at most one record, built once on the first init call.
 */
public class ProtectManager {
    private final List<SpProtectRecord> protectRecords = new ArrayList<>(1);
    private final StateReceiver stateReceiver = new StateReceiver();
    private Application application;
    private static final ProtectManager instance = new ProtectManager();

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored. The filter registered below only
            // admits adapter state changes.
            if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Defaults to BluetoothAdapter.ERROR when the extra is missing, which matches no
                // case and so changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                TwsLog.info("SuperSdkMgr", "SuperSdkReceiver state: " + state);
                // The transitional states, turning on and turning off, are deliberately passed
                // over, so records change only once the adapter settles.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        addRecords();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        removeRecords();
                        break;
                    // other cases not handled
                }
            }
        }
    }

    private ProtectManager() {
    }

    private void addRecords() {
        // Skipped while the list is empty, for example when createProtectRecord returned null. In
        // that case SuperSdk is never called.
        if (!protectRecords.isEmpty()) {
            boolean isSuccess = SuperSdk.getInstance().getProtectManager().addProtectList(protectRecords);
            TwsLog.info("SuperSdkMgr", "addProtectList isSuccess: " + isSuccess);
        }
    }

    /**
     * Returns null if the package lookup fails. The caller must check for null before adding the
     * result to the list.
     */
    private SpProtectRecord createProtectRecord() {
        PackageManager packageManager = application.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            TwsLog.errorWithThrowable("SuperSdkMgr", "createProtectRecord: ", e);
        }
        SpProtectRecord record = null;
        if (applicationInfo != null) {
            // The numeric arguments and the service class name are passed to SuperSdk exactly as
            // they stand.
            record = new SpProtectRecord(applicationInfo.packageName, applicationInfo.processName, applicationInfo.uid, -1, 3, -1, -1, 1, 0, "com.android.vivo.tws.vivotws.service.VivoAdapterService", null, null);
            TwsLog.info("SuperSdkMgr", "createProtectRecord record: " + record.toString());
        }
        return record;
    }

    public static ProtectManager getInstance() {
        return instance;
    }

    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Uses the Application context so the receiver is not tied to an Activity. Calling init
        // twice registers the same receiver twice.
        application.registerReceiver(stateReceiver, intentFilter);
    }

    private void removeRecords() {
        if (!protectRecords.isEmpty()) {
            boolean isSuccess = SuperSdk.getInstance().getProtectManager().removeProtectList(protectRecords);
            TwsLog.info("SuperSdkMgr", "removeProtectList isSuccess: " + isSuccess);
        }
    }

    /**
     * Must run before anything else touches this manager. Until then application is null, and the
     * receiver's calls and unregisterStateReceiver depend on it.
     */
    public void init(Application application) {
        try {
            this.application = application;
            boolean initState = SuperSdk.getInstance().init(application);
            TwsLog.info("SuperSdkMgr", "init state: " + initState);
            // The guard keeps a repeated init from adding a second copy of the record.
            if (protectRecords.isEmpty()) {
                SpProtectRecord record = createProtectRecord();
                if (record != null) {
                    protectRecords.add(record);
                }
            }
            // We can dynamically add/remove protect record correspond to the bt adapter state
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Syncs with the current adapter state first, because the receiver only reports later
            // changes. A device without Bluetooth registers nothing with SuperSdk.
            if (adapter != null) {
                if (adapter.isEnabled()) {
                    addRecords();
                } else {
                    removeRecords();
                }
            }

            registerStateReceiver();
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SuperSdkMgr", "unRegister: ", e);
        }
    }

    public void unregisterStateReceiver() {
        try {
            // Throws, and only logs, if the receiver was never registered or init never ran.
            application.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("SuperSdkMgr", "unRegister: ", e);
        }
    }
}
