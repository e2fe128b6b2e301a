/*
 * Describes the SQLCipher data-event database. SystemUtil.getProcessDBName builds the file name
 * from "VCodeFileEvent.db", which getDBName returns bare, and both open methods go through
 * DbInitializer. The version is 1 and onCreate and onUpgrade are empty, so tables appear only when
 * createTable is called.
 */
package com.vivo.vcodeimpl.db.sqlcipher.filedb;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.DbInitializer;
import com.vivo.vcodeimpl.db.sqlcipher.dao.SqlCipherHelper;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.LinkedHashMap;

/**
 * The data events' SQLCipher database: table "file_event_" + module id.
 */
class FileTableHelper extends SqlCipherHelper {
    FileTableHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeFileEvent.db"), 1);
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("rid", "TEXT");
        columns.put("event_id", "TEXT");
        // "LONG" matches none of SQLite's affinity patterns (INT, CHAR, CLOB, TEXT, BLOB, REAL,
        // FLOA, DOUB), so the column gets NUMERIC affinity. Whole numbers are still stored as
        // integers.
        columns.put("start_time", "LONG");
        columns.put("file_id", "TEXT");
        columns.put("file_retry", "INTEGER");
        columns.put("url", "TEXT");
        columns.put("params", "TEXT");
        // The DEFAULT 0 in the type text means inserts that omit deleted or delay_time store 0.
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
    protected SQLiteDatabase getWritableDatabase() {
        return DbInitializer.openWritableDatabase(mContext, this);
    }

    @Override
    protected SQLiteDatabase getReadableDatabase() {
        return DbInitializer.openReadableDatabase(mContext, this);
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
