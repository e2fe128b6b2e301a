/*
 * Fetches a module's configs from the server through ConfigRequest and hands the outcome to
 * ConfigManager. Each returned config replaces the stored one for its own module id, while a
 * failure increments that module's retry count and is reported as a quality error. The request
 * runs only once execute is called at the end.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.request.ConfigRequest;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.http.ResponseCallback;

import java.util.List;

/**
 * Asks the server for a module's config; each config in the answer is applied and stored, and a
 * failure moves the module one step along the retry back-off.
 */
final class ConfigSyncer {
    private static final String TAG = RuleUtil.genTag("ConfigSyncer");

    private ConfigSyncer() {
    }

    static void requestFromServer(ModuleInfo moduleInfo) {
        final String moduleId = moduleInfo.getModuleId();
        new ConfigRequest(moduleId, new ResponseCallback<List<ModuleConfig>>() {
            @Override
            public void onSuccess(List<ModuleConfig> configs) {
                LogUtil.i(TAG, "config of " + moduleId + ": " + (configs == null ? 0 : configs.size()));
                // A null or empty answer clears the requested module's config by resetting it to
                // null.
                if (configs == null || configs.isEmpty()) {
                    ConfigManager.getInstance().resetConfig(moduleId, null);
                    return;
                }
                // Each config is keyed by its own module id, which can differ from the one
                // requested, so one answer can refresh several modules.
                for (ModuleConfig config : configs) {
                    ConfigManager.getInstance().resetConfig(config.getModuleId(), config);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.w(TAG, "config request of " + moduleId + " failed: " + errCode + " " + errMsg);
                ConfigManager.getInstance().incrementRetryCount(moduleId);
                QualityEventReporter.getInstance().reportError(moduleId, errCode);
            }
        }).execute();
    }
}
