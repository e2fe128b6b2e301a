/*
 * Defines the columns and version migrations for the per-module event tables named
 * single_event_<moduleId>, kept in a per-process database file at version 7. columnArgs supplies
 * column types in insertion order, and getTableName builds table names from module ids. onUpgrade
 * chains the version steps by falling through, and onDowngrade drops every single_event_ table.
 */
package com.vivo.vcodeimpl.db.wcdb.single;

import androidx.annotation.Keep;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.db.wcdb.store.DbHelperBase;

import java.util.LinkedHashMap;
import java.util.List;

@Keep
class WCDBSingleDbHelper extends DbHelperBase {

    private static final String TAG = RuleUtil.genTag(WCDBSingleDbHelper.class);

    /**
     * Opens the per-process variant of VCodeSingleEvent.db at version 7; the logged version and
     * the one passed to super must be changed together.
     */
    WCDBSingleDbHelper() {
        super(SystemUtil.getProcessDBName(TrackerConfigImpl.getInstance().getContext(),
                "VCodeSingleEvent.db"), 7);
        LogUtil.d(TAG, "db version = 7");
    }

    /**
     * The factory argument is not used; only name and version reach the superclass.
     */
    WCDBSingleDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, version);
    }

    @Override
    protected LinkedHashMap<String, String> columnArgs() {
        // LinkedHashMap keeps put order, so the columns come out in the order listed; delay_time
        // and st default to 0 when an insert omits them.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(11);

        map.put("event_json", "TEXT");
        map.put("no", "TEXT");
        map.put("ms", "TEXT");
        map.put("event_id", "TEXT");
        map.put("net_limit", "INTEGER");
        map.put("event_time", "LONG");
        map.put("size", "LONG");
        map.put("rid", "TEXT");
        map.put("deleted", "INTEGER");
        map.put("versionInfo", "TEXT");
        map.put("delay_time", "INTEGER DEFAULT 0");
        map.put("st", "LONG DEFAULT 0");

        return map;
    }

    @Override
    protected String getTableName(String moduleId) {
        // Example: module id 123 maps to single_event_123; the upgrade and downgrade steps find
        // tables by this same prefix.
        return "single_event_" + moduleId;
    }

    @Override
    public String getDBName() {
        return "VCodeSingleEvent.db";
    }

    /**
     * Only logs and creates no table, so a downgrade that ends here leaves no single_event_
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(TAG, "create new Single DB");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With no matching tables it returns before calling onCreate.
        List<String> tables = getAllTablesName(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            dropTable(db, tableName);
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, StringUtil.concat("onUpgrade oldVersion :", Integer.valueOf(oldVersion), ", newVersion: " + newVersion));
        // Each case falls through to every later step, so an old version runs all remaining
        // migrations in order. Example: oldVersion 4 runs upgradeToVersion5, 6 and 7, and
        // oldVersion 1 calls dropDb first and then continues from upgradeToVersion3. Any version
        // outside 1 to 6 changes nothing.
        switch (oldVersion) {
            case 1:
                dropDb(db);
                // fall through
            case 2:
                upgradeToVersion3(db);
                // fall through
            case 3:
                upgradeToVersion4(db);
                // fall through
            case 4:
                upgradeToVersion5(db);
                // fall through
            case 5:
                upgradeToVersion6(db);
                // fall through
            case 6:
                upgradeToVersion7(db);
                break;
            default:
                // do nothing
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion3");

        List<String> tables = getAllTablesName(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            appendColumn(db, tableName, "rid", "TEXT");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion4");

        List<String> tables = getAllTablesName(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            appendColumn(db, tableName, "deleted", "INTEGER", "0");
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion5");

        List<String> tables = getAllTablesName(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            appendColumn(db, tableName, "versionInfo", "TEXT");
            appendColumn(db, tableName, "delay_time", "INTEGER", "0");
        }
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion6");

        List<String> tables = getAllTablesName(db, "trace_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            appendColumn(db, tableName, "st", "LONG", "0");
        }
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        LogUtil.d(TAG, "upgradeToVersion7");

        List<String> tables = getAllTablesName(db, "single_event_");
        if (tables == null || tables.size() == 0) {
            return;
        }
        for (String tableName : tables) {
            // Checking first lets this step run on tables that already have st without adding the
            // column a second time.
            if (!checkColumnExists(db, tableName, "st")) {
                appendColumn(db, tableName, "st", "LONG", "0");
            }
        }
    }

    /**
     * Matches the column name as a substring of the table's stored CREATE statement in
     * sqlite_master rather than parsing the column list; any query error is logged and reported as
     * false.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        String sql = "select * from sqlite_master where name = ? and sql like ?";
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkColumn error!! ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exist;
    }
}
