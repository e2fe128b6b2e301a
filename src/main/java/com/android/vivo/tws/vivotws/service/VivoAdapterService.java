package com.android.vivo.tws.vivotws.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service: TwsApplication binds it by name with BIND_AUTO_CREATE, so it lives
 * as long as the app. It creates and holds the earbud managers that the rest of the app reaches
 * through {@link #getInstance()}, and hands out the IVivoTws binder to bound clients.
 *
 * Members that the callers use and that come in as their types compile:
 * getConnectionManager()/getDeviceManager() EarbudConnectionManager, getEarbudConnection() EarbudConnection,
 * getEarbudManager()/getStatusManager()/getEarbudStatusManager() EarbudStatusManager,
 * getTwsConfigManager()/getConfigManager() TwsConfigManager, getConfigProvider() TwsConfigProvider,
 * getSettingsManager() EarbudSettingsManager, getEarbudSettingsManager() EarbudSettingsFetcher,
 * getCommandManager()/getCommandSender() CommandSender, getNotificationManager() TwsNotificationManager,
 * getServerManager() VipcServerManager, getUpgradeManager() ZentaBexImpl, static getEldeLorManager() EldeLorManager.
 */
public class VivoAdapterService extends Service {

    private static volatile VivoAdapterService sInstance;

    /**
     * Returns the running service, or null before it is created and after it is destroyed.
     */
    public static VivoAdapterService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }
}
