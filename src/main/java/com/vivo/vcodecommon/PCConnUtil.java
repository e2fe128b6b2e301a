/*
 * A global switch gates every report method: while setConnection has turned it on, each call
 * writes one debug line, and otherwise a call costs one flag read. Event lines give kind,
 * module/event id, state and reason; onSuccess writes one line per stored entity, keyed by its
 * rid.
 */
package com.vivo.vcodecommon;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.List;

/**
 * Traces the life of events (recorded, stored, uploaded) for a debugging PC. The connection is
 * on while the SDK runs in debug mode (TestUtil.setLogDebug); each step is then written to the
 * log under this tag.
 */
public final class PCConnUtil {
    private static final String TAG = RuleUtil.genTag(PCConnUtil.class);
    /**
     * Volatile so a switch made on one thread is seen by other threads at their next report.
     */
    private static volatile boolean sConnected;

    private PCConnUtil() {
    }

    public static void setConnection(boolean connected) {
        sConnected = connected;
    }

    public static boolean isConnection() {
        return sConnected;
    }

    public static void singleReport(SingleEvent event, int state, String reason) {
        if (sConnected && event != null) {
            // A null event is skipped even when connected; e.g. module M1, event E1, state 2,
            // reason ok logs: single M1/E1 state 2 ok.
            LogUtil.d(TAG, "single " + event.getModuleId() + "/" + event.getEventId() + " state " + state + " " + reason);
        }
    }

    public static void dataReport(DataEvent event, int state, String reason) {
        if (sConnected && event != null) {
            LogUtil.d(TAG, "data " + event.getModuleId() + "/" + event.getEventId() + " state " + state + " " + reason);
        }
    }

    public static void traceReport(TraceEvent event, int state, String reason) {
        if (sConnected && event != null) {
            LogUtil.d(TAG, "trace " + event.getModuleId() + "/" + event.getEventId() + " state " + state + " " + reason);
        }
    }

    public static void eventReport(String rid, int state, String reason) {
        if (sConnected) {
            // The rid is printed as given, so a null rid shows as the text null.
            LogUtil.d(TAG, "event " + rid + " state " + state + " " + reason);
        }
    }

    /**
     * Passes each entity to eventReport with the same state and reason; a null list logs nothing.
     */
    public static void onSuccess(List<? extends DbEntity> list, int state, String reason) {
        if (sConnected && list != null) {
            for (DbEntity entity : list) {
                eventReport(entity.getRid(), state, reason);
            }
        }
    }
}
