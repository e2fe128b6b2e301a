/*
 * Converts event params between maps and JSON object text, and reads a map value with a fallback.
 */
package com.vivo.vcodeimpl.params;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map helpers: event params to JSON text and back, and a lookup with a default.
 */
public final class MapUtil {
    private MapUtil() {
    }

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        // A null map and a null value both give defaultValue, so a key mapped to null cannot be
        // told from a missing one.
        V value = map == null ? null : map.get(key);
        return value == null ? defaultValue : value;
    }

    /** JSON object text of the params; null for none. */
    public static String toJson(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        return new JSONObject(params).toString();
    }

    /** The params in JSON object text; null for empty or malformed text. */
    public static Map<String, String> fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is read with optString, so numbers and booleans come back as text,
                // e.g. {"n":1} gives n -> "1", and a nested object comes back as its JSON text.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
