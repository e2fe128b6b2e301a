/*
 * Base for the SDK's plain-SQLite databases. The constructor opens a file whose name
 * SystemUtil.getProcessDBName builds from dbName. onCreate and onUpgrade do nothing at version 1,
 * so each module's table is made on demand with createTable. The count methods return 0 instead of
 * failing when a table is absent.
 */
package com.vivo.vcodeimpl.db.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * One SQLite database of the SDK (on Android's own SQLite) holding one table per module, named
 * prefix + module id. Subclasses give the prefix and the table's columns; every table has
 * "_id", "delay_time" and "deleted".
 */
public abstract class DbHelper extends SQLiteOpenHelper {
    private final String mTablePrefix;

    protected DbHelper(String dbName, String tablePrefix) {
        super(TrackerConfigImpl.getInstance().getContext(),
                SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), dbName), null, 1);
        mTablePrefix = tablePrefix;
    }

    /** The column list after "_id" in CREATE TABLE. */
    protected abstract String getColumns();

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * For example, the prefix "single_" and module "42" give "single_42".
     */
    public String getTableName(String moduleId) {
        return mTablePrefix + moduleId;
    }

    public boolean isTableExist(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            // The name is bound as a query argument, and any returned row means the table exists.
            cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            return cursor.moveToFirst();
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    public void createTable(SQLiteDatabase db, String table) {
        // IF NOT EXISTS makes repeat calls harmless. The quotes let a module id containing
        // characters not allowed in a bare SQL name still form a table name.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + getColumns() + ", delay_time INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
    }

    public int queryCount(SQLiteDatabase db, String table) {
        return count(db, table, null);
    }

    public int queryDelayCount(SQLiteDatabase db, String table) {
        return count(db, table, " WHERE delay_time > 0");
    }

    private int count(SQLiteDatabase db, String table, String where) {
        // db is checked for null before isTableExist uses it. A missing table counts as 0 instead
        // of raising "no such table".
        if (db == null || !isTableExist(db, table)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // where starts with a space so it can be appended directly; null appends nothing and
            // counts every row.
            cursor = db.rawQuery("SELECT COUNT(*) FROM \"" + table + "\"" + (where == null ? "" : where), null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }
}
