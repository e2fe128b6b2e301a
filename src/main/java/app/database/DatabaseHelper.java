/*
 * Opens and versions the app's SQLite database through one helper shared by the whole process.
 * getInstance builds the helper once, on a wrapped context, and later calls reuse it whatever
 * context they pass. Before a connection is used, onConfigure narrows the file permissions of the
 * database and its journal. A new database gets the version 3 schema straight from onCreate, while
 * an older one is walked up one version at a time in onUpgrade, so both end with the same tables
 * and index.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.utils.BusUtil;

import app.pririrex.sdk.VipcLog;
import fileutil.FileUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Wrapped context given to the constructor; onConfigure resolves the database and journal
     * paths from it.
     */
    private Context appContext;
    /**
     * volatile so a thread that reads it without taking the lock in getInstance sees a fully built
     * helper.
     */
    private static volatile DatabaseHelper instance;

    /**
     * @param context wrapped context ({@link DatabaseContextWrapper})
     */
    @SuppressLint("NewApi")
    private DatabaseHelper(Context context) {
        // Schema version 3; raising it makes onUpgrade run on existing databases, and the loop
        // there needs a case for each new version.
        super(context, VipcDbConstants.getDatabaseName(context), null, 3);
        VipcLog.logDebug("VipcDatabaseHelper", "DatabaseHelper.constructor");
        appContext = context;

        // setIdleConnectionTimeout exists only from API 27; with it the framework closes the idle
        // connection after 30000 ms and reopens it on next use.
        if (Build.VERSION.SDK_INT >= 27) {
            VipcLog.logDebug("VipcDatabaseHelper", "DatabaseHelper.constructor idle conn time out set");
            setIdleConnectionTimeout(30000);
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        // Double-checked locking: the outer check avoids the lock once the helper exists, and the
        // inner one stops two threads from both building it.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // This null check runs only while no helper exists; afterwards a null context
                    // still returns the existing instance.
                    if (context == null) {
                        IllegalArgumentException e =
                                new IllegalArgumentException("context is null, can't created DatabaseHelper");
                        VipcLog.logErrorWithThrowable("VipcDatabaseHelper", "invalid context", e);
                        throw e;
                    }
                    BusUtil.checkIoError(context);
                    // pass wrapped context for database creation
                    instance = new DatabaseHelper(DatabaseContextWrapper.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // set the permission of the database and journal files before opening: 0600, this app's
        // own; other apps reach the data through VipcProvider
        VipcLog.logDebug("VipcDatabaseHelper", "onConfigure setFilePermission");
        FileUtils.setFilePermission(VipcDbConstants.getDatabasePath(appContext), 384);
        FileUtils.setFilePermission(VipcDbConstants.getDatabaseJournalPath(appContext), 384);
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create table and indexes
        VipcLog.logDebug("VipcDatabaseHelper", "DatabaseHelper.onCreate");
        // A new database gets the final layout here and onUpgrade is not called for it, so a
        // column or index added in an upgrade step must also be added here.
        db.execSQL("CREATE TABLE register (_id INTEGER PRIMARY KEY AUTOINCREMENT,source_type INTEGER DEFAULT -1,pkg_name TEXT DEFAULT '',version_code INTEGER DEFAULT -1,version_name TEXT DEFAULT '',module_path TEXT NOT NULL,nuwa_layout_file_path TEXT DEFAULT '',wake_up_flag INTEGER DEFAULT 0,sdk_version TEXT DEFAULT '',reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '');");
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,producer_pkg_name TEXT NOT NULL,module_path TEXT NOT NULL,notification_id TEXT DEFAULT '',nuwa_json_content TEXT DEFAULT '',deep_link TEXT DEFAULT '',priority INTEGER DEFAULT -1,type INTEGER NOT NULL DEFAULT 0,created_time INTEGER DEFAULT -1,updated_time INTEGER DEFAULT -1,expired_time INTEGER DEFAULT -1,reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,blob_data BLOB ,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '',reserved_txt10 TEXT DEFAULT '',reserved_txt11 TEXT DEFAULT '',reserved_txt12 TEXT DEFAULT '',reserved_txt13 TEXT DEFAULT '',reserved_txt14 TEXT DEFAULT '',reserved_txt15 TEXT DEFAULT '',reserved_txt16 TEXT DEFAULT '',reserved_txt17 TEXT DEFAULT '',reserved_txt18 TEXT DEFAULT '',reserved_txt19 TEXT DEFAULT '');");
        db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VipcLog.logDebug("VipcDatabaseHelper", "DatabaseHelper.onUpgrade");
        // Runs each step after oldVersion up to newVersion. For example, old 1 and new 3 run step
        // 2 (index and blob_data) and then step 3 (type), while old 2 and new 3 run only step 3.
        for (int version  = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                //upgrade from version 1 to 3, one step per version
                case 1:
                case 2:
                    db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
                    db.execSQL("alter table notification add blob_data blob");
                    break;
                case 3:
                    // SQLite needs a non-null default to add a NOT NULL column, so existing rows
                    // get 0.
                    db.execSQL("alter table notification add type integer not null default 0");
                default:
                    break;
            }
        }
    }

}
