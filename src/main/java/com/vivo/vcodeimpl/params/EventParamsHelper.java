/*
 * Prepares events and their params before they are stored. The two prepare methods set a random
 * UUID rid only when the event has none, so a second call keeps the first id. processParams looks
 * up the event's config through ConfigManager and, when the config names params, builds a fresh
 * map holding only those keys plus any key starting with "_vcode"; otherwise it returns the
 * caller's own map.
 */
package com.vivo.vcodeimpl.params;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Gets events ready for storing and sending: each gets a record id (rid), and params are cut
 * down to the names the event's config allows, when it lists any.
 */
public final class EventParamsHelper {
    private EventParamsHelper() {
    }

    public static void prepareSingleEvent(SingleEvent event) {
        if (event.getRid() == null) {
            event.setRid(UUID.randomUUID().toString());
        }
    }

    public static void prepareTraceEvent(TraceEvent event) {
        if (event.getRid() == null) {
            event.setRid(UUID.randomUUID().toString());
        }
    }

    /**
     * The params that the event config's param names allow; the params as they are when the
     * config lists none, and null for no params.
     */
    public static Map<String, String> processParams(String moduleId, String eventId, Map<String, String> params) {
        if (params == null) {
            return null;
        }
        // A null moduleId skips the config lookup, and so keeps every param.
        ModuleConfig.EventConfig config = moduleId == null ? null
                : ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        List<String> names = config == null ? null : config.getParamsName();
        if (names == null || names.isEmpty()) {
            return params;
        }
        // A new map is built, so the caller's map is never changed. Example: names [a] and params
        // {a:1, b:2, _vcode_x:3} give {a:1, _vcode_x:3}; "_vcode" keys always pass, whatever the
        // config lists.
        Map<String, String> allowed = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (names.contains(entry.getKey()) || entry.getKey().startsWith("_vcode")) {
                allowed.put(entry.getKey(), entry.getValue());
            }
        }
        return allowed;
    }
}
