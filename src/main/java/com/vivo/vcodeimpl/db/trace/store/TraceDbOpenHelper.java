/*
 * Defines the plain-SQLite trace database "vcode_trace.db", whose tables are "trace_" plus the
 * module id. Its file and prefix differ from TraceDbHelper's "trace_event_" tables.
 */
package com.vivo.vcodeimpl.db.trace.store;

import com.vivo.vcodeimpl.db.base.DbHelper;

/**
 * The trace events' database: table "trace_" + module id.
 */
public class TraceDbOpenHelper extends DbHelper {
    public TraceDbOpenHelper() {
        super("vcode_trace.db", "trace_");
    }

    @Override
    protected String getColumns() {
        return "rid TEXT, event_id TEXT, event_time INTEGER, st INTEGER, params TEXT, pierce_params TEXT, "
                + "pre_params TEXT, sid TEXT, tid TEXT, size INTEGER, setup INTEGER, no TEXT, ms TEXT, "
                + "net_limit INTEGER, versionInfo TEXT";
    }
}
