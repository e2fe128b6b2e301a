/*
 * Sends usage events to the bundled VCode tracker as single events of module A102. report,
 * reportEvent and trackEvent all reach the same call, so the three differ only in name.
 */
package analytics;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import java.util.Map;

/**
 * Reports the app's usage events ("A102|nnnnn" ids with their parameters) through the bundled
 * VCode tracker as single events of the app's module.
 */
public final class Analytics {
    private static final String MODULE_ID = "A102";

    private Analytics() {
    }

    public static void report(String eventId, Map<String, String> params) {
        // Each event is stamped with the current wall-clock time and a fixed 0L as its fourth
        // argument; params is passed on as given.
        Tracker.onSingleEvent(new SingleEvent(MODULE_ID, eventId, System.currentTimeMillis(), 0L, params));
    }

    public static void reportEvent(String eventId, Map<String, String> params) {
        report(eventId, params);
    }

    public static void trackEvent(String eventId, Map<String, String> params) {
        report(eventId, params);
    }
}
