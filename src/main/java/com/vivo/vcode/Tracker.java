/*
 * Static, non-instantiable entry point for reporting events. Each on*Event method returns at once
 * after posting a task to the shared TaskDispatcher, and that task looks up the tracker from
 * ComponentProvider only when it runs. If the tracker is still null at that point, or the event is
 * null, the event is dropped without notice. isEventEnabled works differently: it runs on the
 * caller's thread and reads the module config directly.
 */
package com.vivo.vcode;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.impl.component.ComponentProvider;
import com.vivo.vcode.interf.ITracker;
import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcode.task.TaskDispatcher;

import java.util.List;

/**
 * The app's entry for events: each is handed to the tracker component on the dispatcher
 * thread, after TrackerConfig.init has queued the component's creation.
 */
@Keep
public final class Tracker {
    private Tracker() {
    }

    public static void onSingleEvent(final SingleEvent event) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tracker is looked up when the task runs, not when the event is posted, so an
                // event posted early is still delivered if the tracker exists by the time the task
                // runs.
                ITracker tracker = ComponentProvider.getTracker();
                if (tracker != null && event != null) {
                    tracker.onSingleEvent(event);
                }
            }
        });
    }

    public static void onDataEvent(final DataEvent event) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = ComponentProvider.getTracker();
                if (tracker != null && event != null) {
                    tracker.onDataEvent(event);
                }
            }
        });
    }

    public static void onTraceEvent(final TraceEvent event) {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ITracker tracker = ComponentProvider.getTracker();
                if (tracker != null && event != null) {
                    tracker.onTraceEvent(event);
                }
            }
        });
    }

    /**
     * Whether the module's config lists the event; defaultResult while no config is known.
     */
    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultResult) {
        // Read synchronously on the caller's thread, without going through the dispatcher.
        IModuleConfig config = ComponentProvider.getModuleConfig();
        List<String> eventIds = config == null ? null : config.getPermittedEventIds(moduleId);
        // A null list for the module is treated like a missing config and gives defaultResult,
        // while an empty list turns every event off. Example: with permitted ids [a, b], event c
        // gives false even when defaultResult is true.
        return eventIds == null ? defaultResult : eventIds.contains(eventId);
    }
}
