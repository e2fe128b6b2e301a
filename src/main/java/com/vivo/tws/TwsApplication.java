/*
 * Sets up this package's libraries whenever one of its Android processes starts. onCreate runs
 * BaseApp and tracker setup in every process, then compares the process name with the package
 * name. The main process initializes DeviceModeUtil, SecurityCipher, PrivacyManager and
 * AppContext, while any other process only registers BluetoothStateRegistry. Every process then
 * binds the adapter service and initializes ProtectManager and the ConnectionStateManager
 * profiles, and a process exits once that binding is lost.
 */
package com.vivo.tws;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.List;

import core.AppContext;

import app.core.BaseApp;

import app.util2.TwsLog;

import device.DeviceModeUtil;
import earphone.SecurityCipher;

import bluetooth.BluetoothStateRegistry;

import privacy.PrivacyManager;

import protect.ProtectManager;

import app.bluetooth2.ConnectionStateManager;

import com.vivo.vcode.TrackerConfig;

/**
 * @description: TWS main application
 */
public class TwsApplication extends Application {

    /**
     * Kept in a field because unbindService in onTerminate needs the same instance that
     * bindService was given.
     */
    private ServiceConnection adapterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the bound service's process dies or is killed, and this process then exits
            // along with it.
            System.exit(0);
        }
    };

    private boolean isEnabled() {
        return true;
    }

    /**
     * Binds by explicit component inside this package and creates the service if it is not
     * running; a thrown exception is only logged, so startup continues without the binding.
     */
    private void bindAdapterService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.android.vivo.tws.vivotws.service.VivoAdapterService"));
        try {
            this.bindService(intent, adapterServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsApplication", "bind service failed", e);
        }
    }

    /**
     * Finds this process's name by matching its pid in the running-process list, and returns null
     * when the list is null or holds no match. A process declared as :remote is named
     * package:remote, so it fails the main-process test in onCreate.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager
                .getRunningAppProcesses();
        if (runningAppProcessInfos == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化BaseApp
        BaseApp.init(this);
        // analytics SDK (vcode): events of the app are stored and uploaded through it
        TrackerConfig.init(this, false);

        // Timing starts after BaseApp and tracker setup, so the logged duration leaves them out.
        long start = System.currentTimeMillis();
        TwsLog.debug("TwsApplication", "TwsApplication begin ==> " + start);
        String processName = getProcessName(this);
        // A null name from a failed lookup compares unequal, so that process takes the other
        // branch.
        if (TextUtils.equals(processName, getPackageName())) {
            // The same key goes to both DeviceModeUtil and SecurityCipher, so a change here
            // reaches both.
            String accessKey = "AAAAVxFMVOCWbgr/POIPILGZPtUrtpJfcbG9qpMhmH5nJDBaeR1frhMgf9ilZgErhd0msPirHhNqwt37p5GEZqQ1q7JQtWfLWUiqQWJVwRCKdU1jOPDB";
            DeviceModeUtil.init(this, accessKey, false, isEnabled());
            // the security-key SDK's access key also opens the cipher of the update requests
            SecurityCipher.init(this, accessKey);
            PrivacyManager.getInstance(this);
            //初始化AppContext
            AppContext.getInstance(this);
        } else {
            BluetoothStateRegistry.register(this);
        }

        bindAdapterService();

        if (TextUtils.equals("demestic", "demestic")) {
            ProtectManager.getInstance().init(this);
        }

        //连接状态监控库初始化
        ConnectionStateManager.getInstance().initProfiles();
        long end = System.currentTimeMillis();
        TwsLog.debug("TwsApplication", "TwsApplication end ==> " + (end - start));
    }

    /**
     * Android calls onTerminate only in emulated environments, not on production devices. It
     * releases the resources of both onCreate branches, whichever branch actually ran.
     */
    @Override
    public void onTerminate() {
        DeviceModeUtil.release(this);
        BluetoothStateRegistry.unregister(this);
        AppContext.getInstance(this).release();
        PrivacyManager.getInstance(this).release();
        unbindService(adapterServiceConnection);
        BaseApp.clear();
        if (TextUtils.equals("demestic", "demestic")) {
            ProtectManager.getInstance().unregisterStateReceiver();
        }
        super.onTerminate();
    }
}
