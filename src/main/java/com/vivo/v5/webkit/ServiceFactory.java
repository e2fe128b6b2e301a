/*
 * Static getters for the core's extension services, each gated on whether the core is in use.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IAdBlockManager;
import com.vivo.v5.interfaces.ICommonExtension;
import com.vivo.v5.interfaces.IGlobalSettings;
import com.vivo.v5.interfaces.IParamSetting;
import com.vivo.v5.interfaces.IReportSetting;
import com.vivo.v5.interfaces.IWebVideoService;

/**
 * Hands out the core's extension services. While the V5 core is not in use each getter answers
 * null, so the lazy invokers of com.vivo.v5.extension answer defaults and try again later.
 */
public final class ServiceFactory {
    private ServiceFactory() {
    }

    public static IAdBlockManager getAdBlockManager() {
        // useV5 is asked on each call rather than cached, so every getter's result follows its
        // current answer, and callers must handle null.
        return V5Loader.useV5() ? ChromiumAdapters.getAdBlockManager() : null;
    }

    public static ICommonExtension getCommonExtension() {
        return V5Loader.useV5() ? ChromiumAdapters.getCommonExtension() : null;
    }

    public static IGlobalSettings getGlobalSettings() {
        return V5Loader.useV5() ? ChromiumAdapters.getGlobalSettings() : null;
    }

    public static IParamSetting getParamSetting() {
        return V5Loader.useV5() ? ChromiumAdapters.getParamSetting() : null;
    }

    public static IReportSetting getReportSetting() {
        return V5Loader.useV5() ? ChromiumAdapters.getReportSetting() : null;
    }

    public static IWebVideoService getWebVideoService() {
        return V5Loader.useV5() ? ChromiumAdapters.getWebVideoService() : null;
    }
}
