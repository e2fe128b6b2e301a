package com.android.vivo.tws.vivotws.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.earbud.EarbudStatusManager;
import app.earbud.settings.EarbudSettingsManager;
import app.eldelor.EldeLorManager;
import command.CommandSender;
import connection.EarbudConnection;
import connection.EarbudConnectionManager;
import gaia.GaiaContext;
import notification.TwsNotificationManager;
import transport.RfcommLink;
import tws.config.TwsConfigManager;
import tws.config.TwsConfigProvider;
import vivo.tws.stub.VivoTwsStub;

/**
 * The app's background service: TwsApplication binds it by name with BIND_AUTO_CREATE, so it lives
 * as long as the app. It creates and holds the earbud managers that the rest of the app reaches
 * through {@link #getInstance()}, and hands out the IVivoTws binder to bound clients.
 */
public class VivoAdapterService extends Service {

    private static volatile VivoAdapterService sInstance;

    private CommandSender commandSender;
    private TwsConfigManager twsConfigManager;
    private EarbudConnectionManager connectionManager;
    private EarbudSettingsManager settingsManager;
    private TwsNotificationManager notificationManager;
    private EldeLorManager eldeLorManager;
    private VivoTwsStub binder;

    /**
     * Returns the running service, or null before it is created and after it is destroyed.
     */
    public static VivoAdapterService getInstance() {
        return sInstance;
    }

    /**
     * The earbud log exporter of the running service, or null when it is not running.
     */
    public static EldeLorManager getEldeLorManager() {
        VivoAdapterService service = sInstance;
        return service != null ? service.eldeLorManager : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The command channel reads what the GAIA link receives; the managers below send through it.
        commandSender = new CommandSender(RfcommLink.getInstance());
        GaiaContext.getInstance().setDataListener(commandSender);
        twsConfigManager = new TwsConfigManager(this);
        twsConfigManager.init();
        connectionManager = new EarbudConnectionManager(this);
        settingsManager = new EarbudSettingsManager(this);
        settingsManager.register();
        notificationManager = new TwsNotificationManager(this);
        notificationManager.initHelpers();
        eldeLorManager = new EldeLorManager(this, commandSender);
        binder = new VivoTwsStub();
        binder.registerEventBus();
        connectionManager.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        connectionManager.stop();
        binder.unregisterEventBus();
        settingsManager.unregister();
        notificationManager.releaseHelpers();
        GaiaContext.getInstance().setDataListener(null);
        sInstance = null;
        super.onDestroy();
    }

    public CommandSender getCommandSender() {
        return commandSender;
    }

    public CommandSender getCommandManager() {
        return commandSender;
    }

    public CommandSender getRoleManager() {
        return commandSender;
    }

    public EarbudConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public EarbudConnectionManager getDeviceManager() {
        return connectionManager;
    }

    public EarbudConnection getEarbudConnection() {
        return connectionManager;
    }

    public EarbudStatusManager getEarbudManager() {
        return connectionManager.getProfileManager();
    }

    public EarbudStatusManager getStatusManager() {
        return connectionManager.getProfileManager();
    }

    public EarbudStatusManager getEarbudStatusManager() {
        return connectionManager.getProfileManager();
    }

    public TwsConfigManager getTwsConfigManager() {
        return twsConfigManager;
    }

    public TwsConfigManager getConfigManager() {
        return twsConfigManager;
    }

    public TwsConfigProvider getConfigProvider() {
        return twsConfigManager;
    }

    public EarbudSettingsManager getSettingsManager() {
        return settingsManager;
    }

    public TwsNotificationManager getNotificationManager() {
        return notificationManager;
    }
}
