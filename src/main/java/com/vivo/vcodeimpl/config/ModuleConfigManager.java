/*
 * Serves module configuration through the IModuleConfig interface by delegating to the
 * ConfigManager singleton and to ModuleRegistry. getPermittedEventIds turns a module's loaded
 * ModuleConfig into a plain list of its event ids, returning null rather than an empty list when
 * there is no config or no events.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块配置数据的管理类
 */
@Keep
public class ModuleConfigManager implements IModuleConfig {

    private final static String TAG = RuleUtil.genTag("ModuleConfigManager");
    /**
     * Holds the most recently built instance; it is null until the constructor first runs.
     */
    private static ModuleConfigManager sInstance;

    public static ModuleConfigManager getInstance() {
        return sInstance;
    }

    /**
     * Each construction replaces the static instance, so getInstance returns the newest object.
     */
    public ModuleConfigManager() {
        sInstance = this;
    }

    @Override
    public List<String> getPermittedApps() {
        return ConfigManager.getInstance().getConfigIds();
    }

    /**
     * 判断是否配置更新了或者无效模块Id
     *
     * @param moduleId
     * @return
     */
    @Override
    public boolean hasUpdatedConfigOrIllegal(String moduleId) {
        // A module id whose ModuleRegistry type is 0 is treated as illegal and answered with true,
        // the same answer as a refreshed config, so callers handle both cases alike.
        if(ModuleRegistry.getModuleIdType(moduleId) == 0) {
            LogUtil.e(TAG, "hasUpdatedConfigOrIllegal module illegal! " + moduleId);
            return true;
        }
        return ConfigManager.getInstance().hasRefreshed(moduleId);
    }

    /**
     * 根据模块的名称获取模块下的所有EventId
     *
     * @param moduleId
     * @return
     */
    @Override
    public ArrayList<String> getPermittedEventIds(String moduleId) {
        ModuleConfig moduleConfig = ConfigManager.getInstance().loadConfig(moduleId);
        LogUtil.i(TAG, "getPermittedEventIds moduleConfig = " + moduleConfig);
        if (moduleConfig == null) {
            LogUtil.i(TAG, "getPermittedEventIds moduleConfig is null");
            return null;
        }

        // getEventConfigs already returns null for an empty map; the size check also covers a
        // snapshot that came back empty.
        List<ModuleConfig.EventConfig> eventConfigs = moduleConfig.getEventConfigs();
        if (eventConfigs == null || eventConfigs.size() == 0) {
            LogUtil.i(TAG, "getPermittedEventIds eventConfigs is empty");
            return null;
        }

        ArrayList<String> eventIds = new ArrayList<>(eventConfigs.size());
        for (ModuleConfig.EventConfig eventConfig : eventConfigs) {
            if (eventConfig == null) {
                continue;
            }
            eventIds.add(eventConfig.getEventId());
        }
        return eventIds;
    }

}
