package analytics;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.TraceEvent;

import java.util.Map;

/**
 * Usage reports of the app. An id is "module|event"; the report goes to the vcode tracker as a
 * trace event.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void report(String id, Map<String, String> params) {
        int split = id.indexOf('|');
        String module = split >= 0 ? id.substring(0, split) : "";
        String event = split >= 0 ? id.substring(split + 1) : id;
        Tracker.onTraceEvent(new TraceEvent(module, event, params));
    }
}
