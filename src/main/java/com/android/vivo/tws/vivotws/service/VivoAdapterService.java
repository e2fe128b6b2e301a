package com.android.vivo.tws.vivotws.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bluetooth.BluetoothStateRegistry;
import bridge.BridgeManager;
import command.CommandSender;
import datausage.DataUsageWarningReceiver;
import gaia.GaiaContext;
import transport.RfcommLink;

/**
 * The app's background service: TwsApplication binds it by name with BIND_AUTO_CREATE, so it lives
 * as long as the app. It creates and holds the earbud managers that the rest of the app reaches
 * through {@link #getInstance()}, and hands out the IVivoTws binder to bound clients.
 */
public class VivoAdapterService extends Service {

    private static volatile VivoAdapterService sInstance;

    private CommandSender commandSender;
    private final DataUsageWarningReceiver dataUsageReceiver = new DataUsageWarningReceiver();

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
        // The command channel reads what the GAIA link receives; the managers send through it.
        commandSender = new CommandSender(RfcommLink.getInstance());
        GaiaContext.getInstance().setDataListener(commandSender);
        // Adapter on/off reaches the session's Bluetooth listeners (reconnection, upgrades).
        BluetoothStateRegistry.register(this);
        BluetoothStateRegistry.register(GaiaContext.getInstance().getBluetoothPublisher());
        // Translation-key commands from the earbuds open the phone's translation screen.
        new BridgeManager(this, commandSender);
        dataUsageReceiver.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        dataUsageReceiver.unregister(this);
        GaiaContext.getInstance().setDataListener(null);
        BluetoothStateRegistry.unregister(this);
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
}
