/*
 * Persists ModuleConfig objects in one private preferences file, as one Base64 string per module
 * under "cfg_" plus the id, and caches them in a concurrent map so lookups after load or save skip
 * the file. saveModuleConfig serializes a map of the config's parts with Java serialization, and
 * read rebuilds a ModuleConfig from that map, so both must use the same keys. The same file also
 * holds plain long values per module (refresh time, pt and ct values and their request times),
 * each under its own prefix and 0 until first saved.
 */
package com.vivo.vcodeimpl.config.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps module configs and their refresh times in a preferences file. A config is stored as its
 * serialized parts (module settings, event configs, versions, closed flag) in Base64.
 */
public final class ConfigStorage {
    private static final String TAG = RuleUtil.genTag(ConfigStorage.class);
    private static final String PREFS = "vcode_config";
    private static final String CONFIG = "cfg_";
    /**
     * Cache keyed by module id; it is filled by load and saveModuleConfig, never by a single read,
     * and nothing here clears it.
     */
    private static final Map<String, ModuleConfig> sLoaded = new ConcurrentHashMap<>();

    private ConfigStorage() {
    }

    private static SharedPreferences prefs() {
        // Needs TrackerConfigImpl to hold a context; the preferences are fetched again on every
        // call.
        return TrackerConfigImpl.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads every stored config once, so the first lookups need not touch the file. */
    public static void load() {
        for (String key : prefs().getAll().keySet()) {
            // The file also holds long values under other prefixes, so only "cfg_" keys are
            // decoded; a key that fails to read is left out of the cache.
            if (key.startsWith(CONFIG)) {
                ModuleConfig config = read(key.substring(CONFIG.length()));
                if (config != null) {
                    sLoaded.put(config.getModuleId(), config);
                }
            }
        }
    }

    public static ModuleConfig loadModuleConfig(String moduleId) {
        ModuleConfig config = sLoaded.get(moduleId);
        // On a cache miss the config is read from the file each time and not cached; the result is
        // null when nothing is stored or the data cannot be decoded.
        return config != null ? config : read(moduleId);
    }

    public static void saveModuleConfig(String moduleId, ModuleConfig config) {
        try {
            HashMap<String, Object> parts = new HashMap<>();
            parts.put("module", config.getModule());
            List<ModuleConfig.EventConfig> events = config.getEventConfigs();
            // Events are copied into an ArrayList, which is Serializable, so the map can be
            // written whatever list type the config holds; null stays null.
            parts.put("events", events == null ? null : new ArrayList<>(events));
            parts.put("mvs", config.getModuleVersion());
            parts.put("ctime", config.getVersion());
            parts.put("ptime", config.getTimestamp());
            parts.put("forbid", config.isEnabled());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream flushes it into the byte buffer before the bytes are taken below.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(parts);
            }
            // NO_WRAP keeps the text on one line, and read decodes with the same flag; apply
            // writes the file in the background.
            prefs().edit().putString(CONFIG + moduleId, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            // The cache is updated only after serialization succeeds, so a failure leaves both the
            // file and the cache unchanged.
            sLoaded.put(moduleId, config);
        } catch (Exception e) {
            LogUtil.e(TAG, "save config error " + moduleId, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static ModuleConfig read(String moduleId) {
        // Uses the same key that saveModuleConfig writes.
        String text = prefs().getString(CONFIG + moduleId, null);
        if (text == null) {
            return null;
        }
        // Any decode or cast failure is logged and gives null, so callers never get a partly
        // filled config.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            Map<String, Object> parts = (Map<String, Object>) in.readObject();
            ModuleConfig config = new ModuleConfig(moduleId);
            config.setModule((ModuleConfig.Module) parts.get("module"));
            config.setEventConfigs((List<ModuleConfig.EventConfig>) parts.get("events"));
            config.setModuleVersion((String) parts.get("mvs"));
            config.setVersion((Long) parts.get("ctime"));
            config.setTimestamp((Long) parts.get("ptime"));
            config.setEnabled((Boolean) parts.get("forbid"));
            return config;
        } catch (Exception e) {
            LogUtil.e(TAG, "read config error " + moduleId, e);
            return null;
        }
    }

    public static long loadRefreshTime(String moduleId) {
        return prefs().getLong("refresh_" + moduleId, 0L);
    }

    public static void markRefreshed(String moduleId) {
        // Stores wall-clock milliseconds; loadRefreshTime gives 0 for a module that was never
        // refreshed.
        prefs().edit().putLong("refresh_" + moduleId, System.currentTimeMillis()).apply();
    }

    public static long loadPtValue(String moduleId) {
        return prefs().getLong("pt_" + moduleId, 0L);
    }

    public static void savePtValue(String moduleId, long value) {
        prefs().edit().putLong("pt_" + moduleId, value).apply();
    }

    public static long loadCtValue(String moduleId) {
        return prefs().getLong("ct_" + moduleId, 0L);
    }

    public static void saveCtValue(String moduleId, long value) {
        prefs().edit().putLong("ct_" + moduleId, value).apply();
    }

    public static long loadPtRequestTime(String moduleId) {
        return prefs().getLong("pt_req_" + moduleId, 0L);
    }

    public static void savePtRequestTime(String moduleId, long time) {
        prefs().edit().putLong("pt_req_" + moduleId, time).apply();
    }

    public static long loadCtRequestTime(String moduleId) {
        return prefs().getLong("ct_req_" + moduleId, 0L);
    }

    public static void saveCtRequestTime(String moduleId, long time) {
        prefs().edit().putLong("ct_req_" + moduleId, time).apply();
    }
}
