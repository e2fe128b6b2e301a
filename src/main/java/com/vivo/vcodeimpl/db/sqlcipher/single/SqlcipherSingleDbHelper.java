/*
 * Defines the schema of the per-module single_event_ tables and migrates them as the database
 * version rises to 7. The base helper builds tables from columnArgs, getTableName names them per
 * module, and database opening goes through DbInitializer. onUpgrade falls through each step from
 * the stored version up to 7, adding the columns later versions need; onDowngrade drops the tables
 * instead.
 */
package com.vivo.vcodeimpl.db.sqlcipher.single;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.sqlcipher.DbInitializer;
import com.vivo.vcodeimpl.db.sqlcipher.dao.SqlCipherHelper;

import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

@Keep
class SqlcipherSingleDbHelper extends SqlCipherHelper {
    private static final String TAG = RuleUtil.genTag(SqlcipherSingleDbHelper.class);

    SqlcipherSingleDbHelper() {
        // The file name comes from SystemUtil.getProcessDBName with the base name
        // VCodeSingleEvent.db; 7 is the schema version that drives onUpgrade and onDowngrade.
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(), "VCodeSingleEvent.db"), 7);
        LogUtil.d(TAG, "db version = 7");
    }


    /**
     * Looks up the table's row in sqlite_master and gives true when its CREATE statement text
     * contains the column text anywhere; any error is logged and read as false.
     */
    private boolean checkColumnExists(SQLiteDatabase database, String table, String column) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = database.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{table, "%" + column + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Each upgrade step finds all tables with the single_event_ prefix and does nothing when there
     * are none.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }
        for (String tableName : list) {
            appendColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }
        for (String tableName : list) {
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }


    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }

        for (String tableName : list) {
            appendColumn(db, tableName, "versionInfo", "TEXT");
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }

        for (String tableName : list) {
            appendColumn(db, tableName, "st", "LONG", "0");
        }
    }


    /**
     * Adds st only to tables whose schema text lacks it.
     */
    private void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }

        for (String tableName : list) {
            if (!checkColumnExists(db, tableName, "st")) {
                appendColumn(db, tableName, "st", "LONG", "0");
            }
        }
    }

    /**
     * Column names and SQL types for new tables; LinkedHashMap keeps insertion order, so the
     * columns are created in this order. These are the names that insertEntity and queryEntities
     * read and write.
     */
    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        LinkedHashMap<String, String> columnArgs = new LinkedHashMap<>(11);
        columnArgs.put("event_json", "TEXT");
        columnArgs.put("no", "TEXT");
        columnArgs.put("ms", "TEXT");
        columnArgs.put("event_id", "TEXT");
        columnArgs.put("net_limit", "INTEGER");
        columnArgs.put("event_time", "LONG");
        columnArgs.put("size", "LONG");
        columnArgs.put("rid", "TEXT");
        columnArgs.put("deleted", "INTEGER");
        columnArgs.put("versionInfo", "TEXT");
        columnArgs.put("delay_time", "INTEGER DEFAULT 0");
        columnArgs.put("st", "LONG DEFAULT 0");

        return columnArgs;
    }

    /**
     * Opening errors are logged and turned into null, which callers such as clearExpired check
     * for.
     */
    @Override
    protected SQLiteDatabase getReadableDatabase() {
        try {
            return DbInitializer.openReadableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    protected String getTableName(String moduleId) {
        return "single_event_" + moduleId;
    }

    @Override
    protected SQLiteDatabase getWritableDatabase() {
        try {
            return DbInitializer.openWritableDatabase(mContext, this);
        } catch (SQLException e) {
            LogUtil.e(TAG, "SQLException: " + e);
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "create new Single DB");
    }

    /**
     * Going back to an older version drops every single_event_ table and rebuilds nothing but the
     * empty onCreate. When no such table exists it returns before calling onCreate.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //版本回退后只删除所有的表，完全重头来过
        List<String> list = getAllTablesName(db, "single_event_");
        if (list == null || list.size() == 0) {
            return;
        }
        for (String tableName : list) {
            dropTable(db, tableName);
        }

        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtil.d(TAG, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", oldVersion, ", newVersion: " + newVersion));

        // Cases have no break, so an old version runs every later step in order; version 4, for
        // example, runs the steps to 5, 6 and 7.
        switch (oldVersion) {
            case 1:
                // Version 1 first runs dropDb from the base helper, then continues through every
                // later upgrade.
                dropDb(db);
            case 2:
                upgradeToVersion3(db);
            case 3:
                upgradeToVersion4(db);
            case 4:
                upgradeToVersion5(db);
            case 5:
                upgradeToVersion6(db);
            case 6:
                upgradeToVersion7(db);
            default:
                // do nothing
        }
    }

    /**
     * Constructor that passes a name, cursor factory and version straight to the base helper.
     */
    SqlcipherSingleDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    /**
     * Returns the base file name without the process-specific part that the default constructor
     * adds.
     */
    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }
}
