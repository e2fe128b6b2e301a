/*
 * A single FirstLaunchTrigger is both the config listener and the event listener, so every
 * recorded event is checked against the ids the config set. A per-module flag in SharedPreferences
 * marks that the first-launch event has been sent, so later matching events do nothing. Events
 * recorded before the config arrives are ignored.
 */
package com.vivo.vcodeimpl.event.trigger;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.EventTriggerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The one first-launch trigger: it learns the first-launch event ids from the config and, the
 * first time on this device that one of them is recorded, sends the module's public first-launch
 * event (with the triggering id as param "event").
 */
public final class EventTriggerListenerFactory {
    /**
     * Shared by create and getListener; separate instances would split the config from the events
     * it must match.
     */
    private static final FirstLaunchTrigger TRIGGER = new FirstLaunchTrigger();

    private EventTriggerListenerFactory() {
    }

    public static FirstLaunchConfigListener create() {
        return TRIGGER;
    }

    public static EventTriggerListener getListener() {
        return TRIGGER;
    }

    private static final class FirstLaunchTrigger implements FirstLaunchConfigListener, EventTriggerListener {
        private static final String PREFS = "vcode_first_launch";
        /**
         * Always replaced as a whole and never changed in place, so volatile publishes each new
         * list to the threads handling events.
         */
        private volatile ArrayList<String> mEventIds;

        @Override
        public void onFirstLaunchEvent(ArrayList<String> eventIds) {
            // Copies the list, so later changes to the caller's list do not affect matching.
            mEventIds = new ArrayList<>(eventIds);
        }

        @Override
        public void onEventTriggered(String eventId) {
            // Read once into a local, so the whole check uses one list even if the config changes
            // meanwhile.
            ArrayList<String> eventIds = mEventIds;
            String moduleId = ModuleRegistry.getCurrentModuleId();
            // Before any config arrives, or while no module is current, recorded events trigger
            // nothing.
            if (eventIds == null || !eventIds.contains(eventId) || moduleId == null) {
                return;
            }
            SharedPreferences prefs = TrackerConfigImpl.getInstance().getContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The flag is keyed by module id, so each module sends its first-launch event only
            // once on this device.
            if (prefs.getBoolean(moduleId, false)) {
                return;
            }
            // apply updates the in-memory prefs at once and writes to disk in the background, so a
            // later event in this process already reads true.
            prefs.edit().putBoolean(moduleId, true).apply();
            Map<String, String> params = new HashMap<>();
            params.put("event", eventId);
            TrackerImpl.getInstance().onSingleEvent(new SingleEvent(moduleId,
                    CommonEventUtil.getPubFirstLaunchEventId(moduleId), System.currentTimeMillis(), 0L, params));
        }
    }
}
