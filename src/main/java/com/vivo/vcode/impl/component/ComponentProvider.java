/*
 * Builds the implementation objects on the first init and hands them to the public API through
 * static getters. init is synchronized and runs its body only while the tracker config is null, so
 * later calls, even with another context, change nothing. The getters take no lock and return null
 * until init has finished; the exception handler and the traffic recorder come from their own
 * singletons instead of these fields.
 */
package com.vivo.vcode.impl.component;

import android.content.Context;

import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.TrafficRecorder;

/**
 * Creates the SDK's components once (tracker config, tracker, module config, exception
 * handler); the public classes reach the implementation only through here. Null until init has
 * run.
 */
public final class ComponentProvider {
    private static volatile ITrackerConfig sTrackerConfig;
    private static volatile ITracker sTracker;
    private static volatile IModuleConfig sModuleConfig;

    private ComponentProvider() {
    }

    public static synchronized void init(Context context) {
        if (sTrackerConfig == null) {
            sTrackerConfig = new TrackerConfigImpl(context);
            sTracker = new TrackerImpl();
            sModuleConfig = new ModuleConfigManager();
            // The new object is not stored here; getExceptionHandler asks
            // JavaExceptionHandler.getInstance instead.
            new JavaExceptionHandler();
        }
    }

    public static ITrackerConfig getTrackerConfig() {
        return sTrackerConfig;
    }

    public static ITracker getTracker() {
        return sTracker;
    }

    public static IModuleConfig getModuleConfig() {
        return sModuleConfig;
    }

    public static IExceptionHandler getExceptionHandler() {
        return JavaExceptionHandler.getInstance();
    }

    public static INetworkTraffic getNetworkTraffic() {
        // Null before init even though the recorder is a singleton of its own.
        return sTrackerConfig == null ? null : TrafficRecorder.getInstance();
    }
}
