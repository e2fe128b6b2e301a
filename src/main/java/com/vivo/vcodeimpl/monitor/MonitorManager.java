/*
 * Singleton network listener: start registers it once with ListenerRegistry, and afterwards it
 * logs the type carried in each network-change bundle.
 */
package com.vivo.vcodeimpl.monitor;

import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkListener;

import android.os.Bundle;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Watches the device state that reporting depends on: starts the network receiver (through a
 * listener of its own) and logs each change of network type.
 */
public final class MonitorManager implements NetworkListener {
    private static final String TAG = RuleUtil.genTag(MonitorManager.class);
    private static final MonitorManager INSTANCE = new MonitorManager();
    private boolean mStarted;

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    /**
     * mStarted prevents a second registration, so repeated start calls leave only one listener.
     */
    public synchronized void start() {
        if (!mStarted) {
            mStarted = true;
            ListenerRegistry.addListener(this);
        }
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        // Bundle.getInt returns 0 when "network_type" is missing.
        LogUtil.i(TAG, "network type " + bundle.getInt("network_type"));
    }
}
