/*
 * Accumulates the SDK's own outcome counts per module in memory and later flushes them as quality
 * events. Every public report method is a thin wrapper that picks a kind label, a code and an
 * amount, then hands them to count. count adds into a map keyed first by module id, then by
 * "kind_code". start installs a scheduler that DateManager notifies of each new day, and
 * reportQualityJob takes each module's map out and sends its totals as the params of one
 * SingleEvent through TrackerImpl.
 */
package com.vivo.vcodeimpl.event.quality;

import android.content.Context;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's reports on itself: every call counts one kind of outcome (event called, dropped,
 * stored, uploaded, failed, ...) with its code for a module. The quality job sends each
 * module's counts as one quality event ({@link #QUALITY_EVENT_ID}) and starts counting again.
 */
public final class QualityEventReporter {
    private static final String TAG = RuleUtil.genTag(QualityEventReporter.class);
    /** Quality events carry the "00000|" prefix that CommonEventUtil.isQualityEvent knows. */
    public static final String QUALITY_EVENT_ID = "00000|001";
    private static final QualityEventReporter INSTANCE = new QualityEventReporter();
    /**
     * Maps module id to "kind_code" to running total. The outer map is concurrent, and each inner
     * HashMap is guarded by locking on that map itself.
     */
    private final Map<String, Map<String, Long>> mCounts = new ConcurrentHashMap<>();
    /**
     * Set once by start; a non-null value means the scheduler is already registered.
     */
    private QualityListener mListener;

    /** Told when quality reports should be scheduled: at start and on each new day. */
    public interface QualityListener extends AnotherDayListener {
        void onInit();

        void cancel();
    }

    private QualityEventReporter() {
    }

    public static QualityEventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // Repeated calls do nothing, so the scheduler is registered with DateManager and
        // initialized only once.
        if (mListener == null) {
            mListener = new QualityReportScheduler();
            DateManager.getInstance().addListener(mListener);
            // onInit runs after addListener, so the scheduler already hears day changes when it
            // sets up its first report.
            mListener.onInit();
        }
    }

    private void count(String moduleId, String kind, int code, long n) {
        // Counts with no module id are dropped, since the flush groups everything by module.
        if (moduleId == null) {
            return;
        }
        Map<String, Long> counts = mCounts.get(moduleId);
        if (counts == null) {
            counts = new HashMap<>();
            mCounts.put(moduleId, counts);
        }
        // Kind "drop" with code 3 gives the key "drop_3"; different methods that build the same
        // key add into one total.
        String key = kind + "_" + code;
        // Locks the inner map because a HashMap get followed by put is not atomic, and report
        // calls arrive from many threads.
        synchronized (counts) {
            Long old = counts.get(key);
            // Two reportDrop calls with code 3 leave "drop_3" at 2.
            counts.put(key, (old == null ? 0L : old) + n);
        }
    }

    public void onEventCalled(String moduleId, String eventId) {
        // The event id plays no part in the key; every call adds 1 to "called_0".
        count(moduleId, "called", 0, 1);
    }

    public void report(String moduleId, int code) {
        count(moduleId, "error", code, 1);
    }

    public void report(Context context, int code, long n) {
        // Counts against whichever module is registered as current, under kind "device" with
        // amount n.
        count(ModuleRegistry.getCurrentModuleId(), "device", code, n);
    }

    public void reportError(String moduleId, int code) {
        count(moduleId, "error", code, 1);
    }

    public void reportParseError(String moduleId, int code) {
        count(moduleId, "parse", code, 1);
    }

    public void reportFileError(String moduleId, int code) {
        count(moduleId, "file", code, 1);
    }

    public void reportDrop(String moduleId, int code, String eventId) {
        count(moduleId, "drop", code, 1);
    }

    /**
     * reportDrop, reportEventDropped and recordEventFailure all add to the same "drop_<code>"
     * total.
     */
    public void reportEventDropped(String moduleId, int code, String eventId) {
        count(moduleId, "drop", code, 1);
    }

    public void recordEventFailure(String moduleId, int code, String eventId) {
        count(moduleId, "drop", code, 1);
    }

    public void reportException(String moduleId, int code, String eventId) {
        count(moduleId, "exception", code, 1);
    }

    public void recordModuleFailure(String moduleId, int code) {
        count(moduleId, "upload_fail", code, 1);
    }

    public void reportUploadFailure(String moduleId, int code) {
        // Uses the same key as recordModuleFailure, "upload_fail_<code>", so the two methods share
        // a total.
        count(moduleId, "upload_fail", code, 1);
    }

    public void reportFailure(String moduleId, int code, int n) {
        count(moduleId, "fail", code, n);
    }

    public void reportFailure(String moduleId, int code, String eventId) {
        count(moduleId, "fail", code, 1);
    }

    public void reportEvent(String moduleId, int code, String eventId) {
        count(moduleId, "stored", code, 1);
    }

    public void reportEventError(String moduleId, int code, String eventId) {
        count(moduleId, "error", code, 1);
    }

    public void reportWithEventId(String moduleId, int code, String eventId) {
        count(moduleId, "error", code, 1);
    }

    public void reportQuality(String moduleId, int code, String eventId) {
        count(moduleId, "stored", code, 1);
    }

    public void reportQualityBatch(String moduleId, int code, String[] eventIds) {
        // A null array counts as one event, while an empty array adds 0 but still creates the key.
        count(moduleId, "stored", code, eventIds == null ? 1 : eventIds.length);
    }

    public void reportDiscarded(String moduleId, int code, String[] eventIds) {
        count(moduleId, "deleted", code, eventIds == null ? 1 : eventIds.length);
    }

    public void reportDeletedEvents(String moduleId, int code, String[] eventIds) {
        count(moduleId, "deleted", code, eventIds == null ? 1 : eventIds.length);
    }

    public void report(String moduleId, int code, String eventId) {
        count(moduleId, "error", code, 1);
    }

    public void reportFailure(String moduleId, int code) {
        count(moduleId, "fail", code, 1);
    }

    public void reportCount(String moduleId, int code, int n) {
        count(moduleId, "stored", code, n);
    }

    public void reportInsertFailure(String moduleId, int code, String eventId) {
        count(moduleId, "error", code, 1);
    }

    public void reportBatchInsertFailure(String moduleId, int code, int n) {
        count(moduleId, "batch_error", code, n);
    }

    public void reportWithCount(String moduleId, int code, int n) {
        count(moduleId, "error", code, n);
    }

    public void reportEventsError(String moduleId, int code, int n) {
        count(moduleId, "error", code, n);
    }

    public void recordSuccess(String moduleId, int n, String[] eventIds) {
        // Upload successes always use code 0, so n successes add to "upload_ok_0".
        count(moduleId, "upload_ok", 0, n);
    }

    public void reportUploadSuccess(String moduleId, int n, String[] eventIds) {
        count(moduleId, "upload_ok", 0, n);
    }

    public void reportEvents(String moduleId, int code, String[] eventIds) {
        count(moduleId, "stored", code, eventIds == null ? 1 : eventIds.length);
    }

    public void reportDeleted(String moduleId, int code, String[] eventIds) {
        count(moduleId, "deleted", code, eventIds == null ? 1 : eventIds.length);
    }

    public void reportEventCount(String moduleId, int code, int n) {
        count(moduleId, "stored", code, n);
    }

    public void reportBatchError(String moduleId, int code, int n) {
        count(moduleId, "batch_error", code, n);
    }

    public void reportQueueFull(String moduleId) {
        // Each call marks one full queue under "queue_full_0".
        count(moduleId, "queue_full", 0, 1);
    }

    /** Sends every module's counts as a quality event, then starts the counts again. */
    public void reportQualityJob(String reason) {
        LogUtil.i(TAG, "quality report by " + reason);
        TrackerImpl tracker = TrackerImpl.getInstance();
        for (String moduleId : mCounts.keySet()) {
            // remove hands this map over to the flush; counts that arrive afterwards find no map,
            // so count creates a fresh one that goes into the next report.
            Map<String, Long> counts = mCounts.remove(moduleId);
            // Nothing is sent for a module whose map is empty, or while TrackerImpl has no
            // instance.
            if (counts == null || counts.isEmpty() || tracker == null) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            synchronized (counts) {
                // Copies under the same lock that count uses, so no total changes in the middle of
                // the copy.
                for (Map.Entry<String, Long> entry : counts.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // Example params: {"called_0":"12","drop_3":"2","reason":"daily"}.
            params.put("reason", reason);
            // The quality event goes through the normal single-event path, under the module whose
            // counts it carries.
            tracker.onSingleEvent(new SingleEvent(moduleId, QUALITY_EVENT_ID, System.currentTimeMillis(), 0L, params));
        }
    }
}
