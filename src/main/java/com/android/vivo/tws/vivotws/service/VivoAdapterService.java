/*
 * onCreate builds the command sender on the RFCOMM link and makes it the GAIA data listener first.
 * It then creates the managers that send through it and starts the connection manager last.
 * onDestroy stops and unregisters them, and clears the GAIA listener and the static instance. The
 * many getters are aliases: three return the one CommandSender, three the connection manager,
 * three its profile manager and three the config manager, so callers using any of those names
 * reach the same object.
 */
package com.android.vivo.tws.vivotws.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.boxupdate.BoxOtaHelper;
import app.earbud.EarbudStatusManager;
import app.earbud.settings.EarbudSettingsManager;
import app.rallelix.RalleLixManager;
import app.tws.server.VipcServerManager;
import app.eldelor.EldeLorManager;
import app.headset.HeadsetLocationManager;
import bluetooth.BluetoothStateRegistry;
import bridge.BridgeManager;
import command.CommandSender;
import connection.EarbudConnection;
import connection.EarbudConnectionManager;
import datausage.DataUsageWarningReceiver;
import earphone.download.DownloadTriggerManager;
import gaia.GaiaContext;
import ivor.IvorManagerHelper;
import notification.TwsNotificationManager;
import transport.RfcommLink;
import tws.battery.BatteryNotificationHelper;
import tws.config.TwsConfigManager;
import tws.config.TwsConfigProvider;
import tws.upgrade.TwsUpgradeManager;
import vivo.tws.stub.VivoTwsStub;
import zentabex.ZentaBexImpl;

/**
 * The app's background service: TwsApplication binds it by name with BIND_AUTO_CREATE, so it lives
 * as long as the app. It creates and holds the earbud managers that the rest of the app reaches
 * through {@link #getInstance()}, and hands out the IVivoTws binder to bound clients.
 */
public class VivoAdapterService extends Service {

    /**
     * Volatile because it is written in onCreate and onDestroy and read through getInstance from
     * any thread; callers must expect null.
     */
    private static volatile VivoAdapterService sInstance;

    private CommandSender commandSender;
    private TwsConfigManager twsConfigManager;
    private EarbudConnectionManager connectionManager;
    private EarbudSettingsManager settingsManager;
    private ZentaBexImpl upgradeManager;
    private TwsNotificationManager notificationManager;
    private EldeLorManager eldeLorManager;
    private RalleLixManager ralleLixManager;
    private VipcServerManager serverManager;
    private BatteryNotificationHelper batteryNotificationHelper;
    private VivoTwsStub binder;
    private BoxOtaHelper boxOtaHelper;
    private IvorManagerHelper ivorManagerHelper;
    private HeadsetLocationManager headsetLocationManager;
    /**
     * Created with the service object itself, unlike the other managers, which are built in
     * onCreate.
     */
    private final DataUsageWarningReceiver dataUsageReceiver = new DataUsageWarningReceiver();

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
        // Reads the field once into a local, so an onDestroy that runs in between cannot null it
        // between the check and the use.
        VivoAdapterService service = sInstance;
        return service != null ? service.eldeLorManager : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any manager is built, so code reached during construction already finds
        // this service, though its getters still answer null for managers not yet created.
        sInstance = this;
        // The command channel reads what the GAIA link receives; the managers below send through it.
        commandSender = new CommandSender(RfcommLink.getInstance());
        GaiaContext.getInstance().setDataListener(commandSender);
        // Adapter on/off reaches the session's Bluetooth listeners (reconnection, upgrades).
        BluetoothStateRegistry.register(this);
        // The session's publisher is added as a listener to the receiver that the previous call
        // started.
        BluetoothStateRegistry.register(GaiaContext.getInstance().getBluetoothPublisher());
        // Translation-key commands from the earbuds open the phone's translation screen.
        new BridgeManager(this, commandSender);
        dataUsageReceiver.register(this);
        twsConfigManager = new TwsConfigManager(this);
        // The app's own silent upgrade: checked daily while the phone's intelligent installation is on.
        TwsUpgradeManager.getInstance(this).observeOtaSetting();
        // Built before the upgrade manager and the box helper, which both take it or its profile
        // manager.
        connectionManager = new EarbudConnectionManager(this);
        // Earbud firmware upgrade: check, download and install, with the silent smart upgrade.
        upgradeManager = new ZentaBexImpl(this, connectionManager, connectionManager.getProfileManager(), commandSender);
        settingsManager = new EarbudSettingsManager(this);
        settingsManager.register();
        notificationManager = new TwsNotificationManager(this);
        notificationManager.initHelpers();
        eldeLorManager = new EldeLorManager(this, commandSender);
        ralleLixManager = new RalleLixManager(commandSender);
        serverManager = new VipcServerManager(this);
        serverManager.start();
        // The config is loaded once the servers are up, as it notifies its clients through them.
        twsConfigManager.init();
        batteryNotificationHelper = new BatteryNotificationHelper(this);
        batteryNotificationHelper.register();
        // Earphone resources (the config and the per-model packages): checked on Wi-Fi, charging and
        // earbud connection, downloaded in the background.
        new DownloadTriggerManager(this);
        // Charging-case firmware: checked when the earbuds report their status, sent through them.
        boxOtaHelper = new BoxOtaHelper(this, commandSender, getEarbudManager(), connectionManager);
        binder = new VivoTwsStub();
        // The binder joins the event bus here and leaves it in onDestroy. onBind hands this same
        // instance to every client.
        binder.registerEventBus();
        // Always-on voice follows the earbud's events; the binder relays its state to the wake-up app.
        ivorManagerHelper = new IvorManagerHelper(this, connectionManager, commandSender);
        // Keeps where the earbuds were last linked, for the find-earbuds screen.
        headsetLocationManager = new HeadsetLocationManager(this);
        // Runs last, so every manager and the binder already exist when connection work begins.
        connectionManager.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub, whatever the intent.
        return binder;
    }

    @Override
    public void onDestroy() {
        // Receivers and managers are stopped first, then the GAIA listener and the shared
        // Bluetooth receiver are cleared, and the static instance is cleared last, before the
        // superclass call.
        dataUsageReceiver.unregister(this);
        connectionManager.stop();
        upgradeManager.destroy();
        serverManager.stop();
        batteryNotificationHelper.unregister();
        boxOtaHelper.release();
        binder.unregisterEventBus();
        ivorManagerHelper.release();
        headsetLocationManager.unregister();
        settingsManager.unregister();
        notificationManager.releaseHelpers();
        // Clearing the listener stops the link from feeding a sender that belongs to a destroyed
        // service.
        GaiaContext.getInstance().setDataListener(null);
        // This stops the process-wide receiver, so listeners that any other code added to it stop
        // hearing adapter changes too.
        BluetoothStateRegistry.unregister(this);
        // Cleared before super.onDestroy, so getInstance answers null from here on.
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
        // Returns the connection manager itself, typed as EarbudConnection.
        return connectionManager;
    }

    public EarbudStatusManager getEarbudManager() {
        // Asks the connection manager on each call instead of keeping a reference of its own.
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
        // Returns the config manager, typed as TwsConfigProvider.
        return twsConfigManager;
    }

    public EarbudSettingsManager getSettingsManager() {
        return settingsManager;
    }

    public ZentaBexImpl getUpgradeManager() {
        return upgradeManager;
    }

    public RalleLixManager getRalleLixManager() {
        return ralleLixManager;
    }

    public VipcServerManager getServerManager() {
        return serverManager;
    }

    public TwsNotificationManager getNotificationManager() {
        return notificationManager;
    }
}
