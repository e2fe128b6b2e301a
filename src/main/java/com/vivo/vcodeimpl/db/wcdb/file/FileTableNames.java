/*
 * Describes the data-event database for WCDB, with the same file name, table prefix and columns as
 * the SQLCipher FileTableHelper. It does not override the open methods, so WCDB's SQLiteOpenHelper
 * opens the file itself. The version is 1 and onCreate and onUpgrade are empty, so tables exist
 * only after createTable.
 */
package com.vivo.vcodeimpl.db.wcdb.file;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedHashMap;

/**
 * The data events' WCDB database: table "file_event_" + module id.
 */
class FileTableNames extends DbHelperBase {
    FileTableNames() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 1);
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("rid", "TEXT");
        columns.put("event_id", "TEXT");
        // "LONG" gives this column NUMERIC affinity in SQLite.
        columns.put("start_time", "LONG");
        columns.put("file_id", "TEXT");
        columns.put("file_retry", "INTEGER");
        columns.put("url", "TEXT");
        columns.put("params", "TEXT");
        columns.put("deleted", "INTEGER DEFAULT 0");
        columns.put("delay_time", "INTEGER DEFAULT 0");
        return columns;
    }

    @Override
    protected String getTableName(String moduleId) {
        // For example, module "42" gives "file_event_42".
        return "file_event_" + moduleId;
    }

    @Override
    public String getDBName() {
        return "VCodeFileEvent.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
