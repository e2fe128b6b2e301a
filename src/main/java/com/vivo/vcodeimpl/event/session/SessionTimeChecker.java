/*
 * Compares the gap between a screen's open time and the last close time with the session timeout
 * from the config.
 */
package com.vivo.vcodeimpl.event.session;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Whether a screen was opened too long after the last one closed to count as the same session
 * (the config's session timeout, 30 s by default).
 */
public final class SessionTimeChecker {
    private SessionTimeChecker() {
    }

    public static boolean isSessionTimeout(long openTime, long lastCloseTime) {
        // abs makes the order of the two arguments irrelevant; a gap exactly equal to the timeout
        // still counts as the same session.
        return Math.abs(openTime - lastCloseTime) > TrackerConfigImpl.getInstance().getSessionTimeoutMillis();
    }
}
