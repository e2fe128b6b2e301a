/*
 * Callback handed the id of each recorded event.
 */
package com.vivo.vcodeimpl.event;

/**
 * Told of every event the app records, by id.
 */
public interface EventTriggerListener {
    void onEventTriggered(String eventId);
}
