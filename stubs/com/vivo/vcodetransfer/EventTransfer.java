/*
 * Stand-in for the maker's event transfer SDK (com.vivo.vcodetransfer), which hands events over
 * binder to the system's analytics engine app. That engine is not on this machine, so the
 * stand-in keeps what it is handed (a host program is not rebuilt): the events are only counted.
 */
package com.vivo.vcodetransfer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class EventTransfer {
    private static final EventTransfer INSTANCE = new EventTransfer();
    private final AtomicInteger mTransferred = new AtomicInteger();

    private EventTransfer() {
    }

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    public void singleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        mTransferred.incrementAndGet();
    }

    public void dataEvent(String moduleId, String eventId, String fileName, byte[] data, int size) {
        mTransferred.incrementAndGet();
    }

    public void traceEvent(String moduleId, String eventId, Map<String, String> pierceParams, Map<String, String> params) {
        mTransferred.incrementAndGet();
    }
}
