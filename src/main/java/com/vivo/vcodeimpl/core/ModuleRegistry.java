package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules that report through this process: the app's own module (from its manifest
 * meta-data) and those registered by components, plus the grouped module ids that the server
 * lists (F, N, K groups, each id mapped to its group's related id).
 * <p>
 * A module's layer (= type here): 1 for an id in any of the server's groups (the registry is
 * handed each id with its group's related id, not the group's letter; callers take layers 1 to 3
 * alike), 5 for a module registered in this process, 0 for an unknown id.
 */
public final class ModuleRegistry {
    private static final String TAG = RuleUtil.genTag(ModuleRegistry.class);
    private static final String PREFS = "vcode_modules";
    public static final int TYPE_LOCAL = 5;

    private static final Map<String, ModuleInfo> sModules = new ConcurrentHashMap<>();
    private static final Map<String, ModuleInfo> sRemovedModules = new ConcurrentHashMap<>();
    private static final Map<String, String> sPendingMappings = new HashMap<>();
    private static final Map<String, String> sIdMappings = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sLayers = new ConcurrentHashMap<>();
    private static volatile ModuleInfo sLastModuleInfo;
    private static volatile String sCurrentModuleId;
    private static volatile Context sContext;

    private ModuleRegistry() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext != null ? sContext : TrackerConfigImpl.getInstance().getContext();
    }

    /**
     * Registers the app's own module and reads the server's module groups kept from earlier runs.
     */
    public static void load() {
        Context context = getContext();
        String moduleId = ModuleUtil.getMyModuleId(context);
        if (RuleUtil.isLegalModuleId(moduleId)) {
            registerModule(new ModuleInfo(moduleId, SystemUtil.getAppVersionCode(context),
                    SystemUtil.getAppVersionName(context), context.getPackageName(), 1));
        } else {
            LogUtil.w(TAG, "no module id in meta-data " + ModuleUtil.META_MODULE_ID);
        }
        Map<String, ?> saved = prefs().getAll();
        for (Map.Entry<String, ?> entry : saved.entrySet()) {
            String value = String.valueOf(entry.getValue());
            int split = value.indexOf(':');
            if (split > 0) {
                sLayers.put(entry.getKey(), Integer.parseInt(value.substring(0, split)));
                sIdMappings.put(entry.getKey(), value.substring(split + 1));
            }
        }
    }

    private static SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerModule(ModuleInfo moduleInfo) {
        if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.getModuleId())) {
            return;
        }
        sModules.put(moduleInfo.getModuleId(), moduleInfo);
        sRemovedModules.remove(moduleInfo.getModuleId());
        sLastModuleInfo = moduleInfo;
        if (sCurrentModuleId == null) {
            sCurrentModuleId = moduleInfo.getModuleId();
        }
    }

    public static boolean isModuleInitialized(String moduleId) {
        return moduleId != null && sModules.containsKey(moduleId);
    }

    public static ModuleInfo getModuleInfo(String moduleId) {
        return moduleId == null ? null : sModules.get(moduleId);
    }

    public static ModuleInfo findModuleInfo(String moduleId) {
        return getModuleInfo(moduleId);
    }

    public static ModuleInfo getLastModuleInfo() {
        return sLastModuleInfo;
    }

    public static ModuleInfo getRemovedModuleInfo(String moduleId) {
        return moduleId == null ? null : sRemovedModules.get(moduleId);
    }

    /** The module the process reports for first: the app's own one. */
    public static String getCurrentModuleId() {
        return sCurrentModuleId;
    }

    public static String getActiveModuleId() {
        return sCurrentModuleId;
    }

    public static String getModuleId() {
        return sCurrentModuleId;
    }

    public static List<String> getModuleIds() {
        return new ArrayList<>(sModules.keySet());
    }

    public static List<String> getAllModuleIds() {
        return getModuleIds();
    }

    public static List<String> getPendingModuleIds() {
        return getModuleIds();
    }

    public static List<String> getUninstalledModuleIds() {
        return new ArrayList<>(sRemovedModules.keySet());
    }

    public static List<String> getUninstallingModuleIds() {
        return getUninstalledModuleIds();
    }

    public static int getModuleLayer(String moduleId) {
        if (moduleId == null) {
            return 0;
        }
        Integer layer = sLayers.get(moduleId);
        if (layer != null) {
            return layer;
        }
        return sModules.containsKey(moduleId) ? TYPE_LOCAL : 0;
    }

    public static int getModuleType(String moduleId) {
        return getModuleLayer(moduleId);
    }

    public static int getModuleIdType(String moduleId) {
        return getModuleLayer(moduleId);
    }

    /** A grouped id's related id (the group's config holder); the id itself otherwise. */
    public static String resolveModuleValue(String moduleId, int type) {
        String related = sIdMappings.get(moduleId);
        return related != null ? related : moduleId;
    }

    /** The ids that share the module's group (just the module for a local one). */
    public static List<String> getModuleIds(String moduleId) {
        List<String> ids = new ArrayList<>();
        String related = sIdMappings.get(moduleId);
        if (related == null) {
            ids.add(moduleId);
            return ids;
        }
        for (Map.Entry<String, String> entry : sIdMappings.entrySet()) {
            if (related.equals(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /** A module whose config is taken from its group is not refreshed on its own. */
    public static boolean isModuleDeferred(String moduleId) {
        String related = sIdMappings.get(moduleId);
        return related != null && !related.equals(moduleId);
    }

    /** Collects id -> related id pairs from the server's module list until commitIds. */
    public static void cacheIdMappings(Map<String, String> mappings) {
        synchronized (sPendingMappings) {
            sPendingMappings.putAll(mappings);
        }
    }

    /** Makes the collected mappings current and keeps them for later runs. */
    public static void commitIds() {
        SharedPreferences.Editor editor = prefs().edit();
        synchronized (sPendingMappings) {
            for (Map.Entry<String, String> entry : sPendingMappings.entrySet()) {
                String group = entry.getValue();
                int layer = sLayers.containsKey(group) ? sLayers.get(group) : 1;
                sIdMappings.put(entry.getKey(), group);
                sLayers.put(entry.getKey(), layer);
                editor.putString(entry.getKey(), layer + ":" + group);
            }
            sPendingMappings.clear();
        }
        editor.apply();
    }
}
