/*
 * Decides from the tracker config, the fuse state and the stored event configs whether recording
 * and upload may go ahead, and turns a server config JSON object into a ModuleConfig. The checks
 * keep no state of their own and read the shared singletons (TrackerConfigImpl, FuseManager,
 * ConfigManager) on every call, so each answer follows what those hold at that moment. parseConfig
 * fills a fresh ModuleConfig, laying each present key over the Module's own values and building
 * the event list from the array, with the two helpers turning JSON arrays into lists.
 */
package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.alert.FuseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The switches that decide whether events are recorded and sent (tracker on, module not fused
 * or closed, network and size limits), and the parsing of a module config sent by the server.
 * <p>
 * A config is a JSON object: "mid" module id, "mvs" module version, "ctime" event config version,
 * "ptime" module config time, "forbid" "1" to close the module, "module" an object whose keys
 * are the Module fields (reportDelayTime, triggerUpSize, maxSize, frq, mobileMax, wifiMax,
 * fileRetry, syncConfigInterval, minBatteryReport, uploadImei, powerSavingOff, args), and
 * "events" an array of event configs (eventId, postType, postSwitch, synSwitch, netType,
 * desensitize, security, randomDelay, type, params: the allowed param names).
 */
public final class ConfigSwitch {
    /** Largest upload body of stored events, 100 KB. */
    private static final int MAX_UPLOAD_SIZE = 100 * 1024;
    /** Largest params of one event, 20 KB. */
    private static final int MAX_PARAMS_SIZE = 20 * 1024;

    private ConfigSwitch() {
    }

    /** The tracker is on and the SDK is not fused. */
    public static boolean isEnabled() {
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        return config != null && config.isTrackerEnabled() && !FuseManager.getInstance().isFusing();
    }

    /**
     * Same test as isEnabled, except that the fuse state is asked for this one module id rather
     * than for the whole SDK.
     */
    public static boolean isModuleEnabled(String moduleId) {
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        return config != null && config.isTrackerEnabled() && !FuseManager.getInstance().isFusing(moduleId);
    }

    /** A config that is present and not closed ("forbid"), for a module that may report. */
    public static boolean isModuleEnabled(ModuleConfig config) {
        // isEnabled() here holds the forbid flag that parseConfig sets, so the negation lets
        // through only a module the server has not closed; a null config is refused before any
        // other lookup.
        return config != null && !config.isEnabled() && isModuleEnabled(config.getModuleId());
    }

    /**
     * Reporting follows the module test exactly; no separate report switch is read.
     */
    public static boolean isReportEnabled(ModuleConfig config) {
        return isModuleEnabled(config);
    }

    /**
     * Quality events follow only the global switch, not any module's config.
     */
    public static boolean isQualityEnabled() {
        return isEnabled();
    }

    /** A network is up, and it is Wi-Fi when the event's config allows Wi-Fi only (netType 0). */
    public static boolean isNetworkMatched(Context context, String moduleId, String eventId) {
        // With no network at all the answer is false before any config lookup.
        if (!NetworkUtils.isAvailable(context)) {
            return false;
        }
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        // A missing event config or any netType other than 0 accepts any network; with netType 0
        // the result is isWifi, e.g. netType "0" on mobile data gives false and on Wi-Fi gives
        // true.
        return eventConfig == null || eventConfig.getNetTypeInt() != 0 || NetworkUtils.isWifi(context);
    }

    public static boolean isSizeExceeded(int size) {
        // The limit is inclusive: a size of exactly 102400 already counts as exceeded, while
        // 102399 does not.
        return size >= MAX_UPLOAD_SIZE;
    }

    public static boolean isParamsOversize(String params) {
        // Counts encoded bytes, not chars, so multi-byte text reaches the limit sooner; 20481
        // bytes is oversize, 20480 is not, and null params are never oversize.
        return params != null && params.getBytes().length > MAX_PARAMS_SIZE;
    }

    /** The event's security class sent with it ("-1" when it has no config). */
    public static String getSct(String moduleId, String eventId) {
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        // The "-1" fallback matches the default that parseConfig gives an event config without
        // "security".
        return eventConfig == null ? "-1" : eventConfig.getSecurity();
    }

    /**
     * The module config in the JSON object; null when it names no module. The module's report
     * addresses are the defaults (set by the Module itself).
     */
    public static ModuleConfig parseConfig(JSONObject json, boolean fromLocal) {
        // optString gives "" for a missing "mid", so the empty check catches it and no config is
        // built.
        String moduleId = json.optString("mid");
        if (TextUtils.isEmpty(moduleId)) {
            return null;
        }
        ModuleConfig config = new ModuleConfig(moduleId);
        // The null fallback keeps a missing version null rather than an empty string.
        config.setModuleVersion(json.optString("mvs", null));
        // optLong gives 0 for a missing version or time.
        config.setVersion(json.optLong("ctime"));
        config.setTimestamp(json.optLong("ptime"));
        // Only the exact string "1" closes the module; a missing key or any other value leaves it
        // open.
        config.setEnabled("1".equals(json.optString("forbid")));
        JSONObject m = json.optJSONObject("module");
        if (m != null) {
            ModuleConfig.Module module = config.getModule();
            // Each setting falls back to the Module's current value, so a key left out of the JSON
            // keeps the Module's own setting instead of turning into 0.
            module.setReportDelayTime(m.optInt("reportDelayTime", module.getReportDelayTime()));
            module.setTriggerUpSize(m.optInt("triggerUpSize", module.getTriggerUpSize()));
            module.setMaxSize(m.optInt("maxSize", module.getMaxSize()));
            module.setFrq(m.optInt("frq", module.getFrq()));
            module.setMobileMax(m.optLong("mobileMax", module.getMobileMax()));
            module.setWifiMax(m.optLong("wifiMax", module.getWifiMax()));
            module.setFileRetry(m.optInt("fileRetry", module.getFileRetry()));
            module.setSyncConfigInterval(m.optInt("syncConfigInterval", module.getSyncConfigInterval()));
            module.setMinBatteryReport(m.optInt("minBatteryReport", module.getMinBatteryReport()));
            module.setUploadImei(m.optString("uploadImei", module.getUploadImei()));
            module.setPowerSavingOff(m.optString("powerSavingOff", module.getPowerSavingOff()));
            // Unlike the other fields, args has no fallback, so a missing "args" sets null.
            module.setArgs(toList(m.optJSONArray("args")));
        }
        JSONArray events = json.optJSONArray("events");
        if (events != null) {
            List<ModuleConfig.EventConfig> eventConfigs = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.optJSONObject(i);
                // Entries that are not objects or have no eventId are skipped, so the event list
                // can be shorter than the array, or empty.
                if (e == null || TextUtils.isEmpty(e.optString("eventId"))) {
                    continue;
                }
                ModuleConfig.EventConfig eventConfig = new ModuleConfig.EventConfig(e.optString("eventId"));
                // Defaults for missing keys: postType "1", postSwitch "1", synSwitch "0", netType
                // "1" (any network), security "-1", no random delay and no type.
                eventConfig.setPostType(e.optString("postType", "1"));
                eventConfig.setPostSwitch(e.optString("postSwitch", "1"));
                eventConfig.setSynSwitch(e.optString("synSwitch", "0"));
                eventConfig.setNetType(e.optString("netType", "1"));
                eventConfig.setDesensitize(e.optString("desensitize", ""));
                eventConfig.setSecurity(e.optString("security", "-1"));
                eventConfig.setRandomDelay(e.optInt("randomDelay", 0));
                eventConfig.setType(e.optString("type", null));
                eventConfig.setParams(toParams(e.optJSONArray("params")));
                eventConfigs.add(eventConfig);
            }
            // Without an "events" array setEventConfigs is never called, so the config keeps
            // whatever event list its constructor gives.
            config.setEventConfigs(eventConfigs);
        }
        return config;
    }

    /**
     * Each array entry becomes a Param that carries only its name; a null array gives null rather
     * than an empty list, and an empty array gives an empty list.
     */
    private static List<ModuleConfig.Param> toParams(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<ModuleConfig.Param> params = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            ModuleConfig.Param param = new ModuleConfig.Param();
            param.setName(array.optString(i));
            params.add(param);
        }
        return params;
    }

    /**
     * Works like toParams but keeps plain strings; optString takes each entry as text, so a number
     * entry is kept as its digits.
     */
    private static ArrayList<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
