/*
 * Keeps integer counters per key in a caller-owned map, treating a missing key as 0.
 */
package com.vivo.vcodeimpl.params;

import java.util.Map;

/**
 * Per-module counters kept in a map (a missing entry counts as 0; the count never drops below 0).
 */
public final class CounterUtil {
    private CounterUtil() {
    }

    /**
     * Locks on the map itself, so every caller that changes the same map must go through these
     * methods for counts to stay consistent. The lock is reentrant, so increment and decrement can
     * call getCount while already holding it.
     */
    public static int getCount(Map<String, Integer> counts, String key) {
        synchronized (counts) {
            Integer count = counts.get(key);
            return count == null ? 0 : count;
        }
    }

    public static void increment(Map<String, Integer> counts, String key) {
        synchronized (counts) {
            counts.put(key, getCount(counts, key) + 1);
        }
    }

    public static void decrement(Map<String, Integer> counts, String key) {
        synchronized (counts) {
            // A count of 0, or a missing key, stays at 0 after decrement, and the key is then
            // stored with 0.
            counts.put(key, Math.max(0, getCount(counts, key) - 1));
        }
    }
}
