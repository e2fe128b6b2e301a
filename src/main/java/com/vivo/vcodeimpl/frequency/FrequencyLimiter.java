/*
 * Counts calls per module in fixed one-minute windows that begin at the first call of each window,
 * rather than in a sliding window.
 */
package com.vivo.vcodeimpl.frequency;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits how many events a module may record per minute (the module config's "frq").
 */
public final class FrequencyLimiter {
    private static final long WINDOW = 60 * 1000L;
    private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
    /**
     * For each module: [window start in ms, calls counted in that window].
     */
    private final Map<String, long[]> mWindows = new HashMap<>();

    private FrequencyLimiter() {
    }

    public static FrequencyLimiter getInstance() {
        return INSTANCE;
    }

    /**
     * Counts one call for the module; returns how many more calls the current minute allows, or
     * -1 when the limit is already reached.
     */
    public synchronized int tryAcquire(String moduleId, int limit) {
        long now = System.currentTimeMillis();
        long[] window = mWindows.get(moduleId);
        // A new window starts on the first call, once 60 s have passed since the window began, or
        // when the clock has moved back before its start.
        if (window == null || now - window[0] >= WINDOW || now < window[0]) {
            window = new long[]{now, 0};
            mWindows.put(moduleId, window);
        }
        // With limit 3, the calls in one window return 2, 1 and 0, then -1; a limit of 0 or less
        // always gives -1.
        if (window[1] >= limit) {
            return -1;
        }
        window[1]++;
        return (int) (limit - window[1]);
    }
}
