/*
 * Package-private contract for reporting stored events; delays are keyed by module and event, with
 * a flag for data events.
 */
package com.vivo.vcodeimpl.core;

/**
 * How stored events get reported: a delayed report after new events, and the periodic job.
 */
interface ReportStrategy {
    void scheduleJob();

    void startDelay(String moduleId, String eventId, boolean isDataEvent);

    void cancelDelay(String moduleId);

    void unregister();
}
