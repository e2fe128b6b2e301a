/*
 * Base for the SDK's WCDB databases, with the same table handling as SqlCipherHelper. It declares
 * no open methods of its own, so databases are opened through WCDB's SQLiteOpenHelper. Subclasses
 * name the file, map module ids to tables and list the columns. Tables are made on demand, counts
 * fall back to 0 when the database or table is missing, and dropDb removes every user table.
 */
package com.vivo.vcodeimpl.db.wcdb.store;

import android.content.Context;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A WCDB database of the SDK with one table per module: subclasses give the file, the
 * table name and the columns (after "_id"); this class makes, lists, alters, drops and counts
 * the tables.
 */
public abstract class DbHelperBase extends SQLiteOpenHelper {
    /**
     * The same context instance that the superclass constructor receives.
     */
    protected final Context mContext;

    protected DbHelperBase(String name, int version) {
        this(name, null, version);
    }

    /**
     * The two-argument form passes a null factory, which leaves cursor creation to WCDB's default.
     */
    protected DbHelperBase(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, factory, version);
        mContext = TrackerConfigImpl.getInstance().getContext();
    }

    /**
     * The map's insertion order becomes the column order after _id. Values carry the full type,
     * including any DEFAULT.
     */
    protected abstract LinkedHashMap<String, String> columnArgs();

    protected abstract String getTableName(String moduleId);

    /** The database file's own name, without the process prefix. */
    public abstract String getDBName();

    protected void createTable(SQLiteDatabase db, String table) {
        // Builds, for example, CREATE TABLE IF NOT EXISTS "file_event_42" (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, rid TEXT, ...) from the subclass's columns. IF NOT EXISTS lets it run on
        // every use.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : columnArgs().entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());
    }

    protected boolean isTableExist(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            // Any returned row means the table exists; a null cursor counts as absent.
            return cursor != null && cursor.moveToFirst();
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    protected int getTableCount(SQLiteDatabase db, String table) {
        // The empty where string counts every row.
        return count(db, table, "");
    }

    /** Rows waiting out a delay (regular reports). */
    protected int getTableReguCount(SQLiteDatabase db, String table) {
        // The where text starts with a space so it can be appended after the quoted table name.
        return count(db, table, " WHERE delay_time > 0");
    }

    private int count(SQLiteDatabase db, String table, String where) {
        // db is tested for null first, and a missing table yields 0 instead of an SQL error.
        if (db == null || !isTableExist(db, table)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM \"" + table + "\"" + where, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    protected List<String> getAllTablesName(SQLiteDatabase db, String prefix) {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIKE treats "_" in the prefix as any one character and compares ASCII letters
            // without case, so the result may include more tables than the literal prefix names.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
                    new String[]{prefix + "%"});
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return names;
    }

    protected void appendColumn(SQLiteDatabase db, String table, String column, String type) {
        // SQLite rejects a column name that already exists, so a column can be added only once per
        // table.
        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + column + " " + type);
    }

    protected void appendColumn(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        appendColumn(db, table, column, type + " DEFAULT " + defaultValue);
    }

    protected void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    /** Drops every table of the database. */
    protected void dropDb(SQLiteDatabase db) {
        for (String table : getAllTablesName(db, "")) {
            // SQLite's sqlite_ tables, such as sqlite_sequence from AUTOINCREMENT, cannot be
            // dropped, and android_metadata is the open helper's locale table. Skipping both keeps
            // execSQL from failing.
            if (!table.startsWith("sqlite_") && !"android_metadata".equals(table)) {
                dropTable(db, table);
            }
        }
    }
}
