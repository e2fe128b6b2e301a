/*
 * Describes the trace-event store to the shared database base class through overrides. The file
 * name comes from SystemUtil.getProcessDBName, given the context and "VCodeTraceEvent.db", and the
 * schema version is 1. Each module gets its own table, and every such table gets the column list
 * built here. The base class drives creation and access, and this class keeps no state of its own.
 */
package com.vivo.vcodeimpl.db.wcdb.tracestore;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedHashMap;

/**
 * The trace events' WCDB database: table "trace_event_" + module id.
 */
class TraceDbHelper extends DbHelperBase {
    TraceDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeTraceEvent.db"), 1);
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        // A LinkedHashMap keeps the columns in insertion order, so the base class receives them as
        // listed; "deleted" and "delay_time" default to 0 for rows inserted without them.
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("rid", "TEXT");
        columns.put("event_id", "TEXT");
        columns.put("event_time", "LONG");
        columns.put("st", "LONG");
        columns.put("net_limit", "INTEGER");
        columns.put("sid", "TEXT");
        columns.put("setup", "INTEGER");
        columns.put("tid", "TEXT");
        columns.put("params", "TEXT");
        columns.put("pierce_params", "TEXT");
        columns.put("pre_params", "TEXT");
        columns.put("size", "LONG");
        columns.put("ms", "TEXT");
        columns.put("no", "TEXT");
        columns.put("deleted", "INTEGER DEFAULT 0");
        columns.put("versionInfo", "TEXT");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    protected String getTableName(String moduleId) {
        // Module id "42" gives the table "trace_event_42".
        return "trace_event_" + moduleId;
    }

    @Override
    public String getDBName() {
        return "VCodeTraceEvent.db";
    }

    /**
     * Nothing is created here, since table names depend on a module id that onCreate is not given.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
