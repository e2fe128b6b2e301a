/*
 * Keeps byte blobs in one SQLite table, keyed by the string authority_nodetype_b2bkey, behind a
 * single lazily created instance. Building the instance first resolves the database path: an
 * existing database file on external storage is moved into the app's files directory and the
 * external folder is removed. put adds a new row on every call. take returns a matching blob and
 * then deletes rows stamped before the current UTC day. The Bundle-based operations only return
 * false or an empty Bundle.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.vivo.vipc.databus.BusConfig;

import java.io.File;

import app.pririrex.sdk.VipcLog;

/***
 * storage index:
 * authority_nodetype_b2bkey:data
 */
public class SQLiteSdCardStorage extends SQLiteOpenHelper implements Storage {
    private static final String TAG = "SQLiteSdCardStorage";
    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _TIME = "timestamp";
    private static final String DATABASE_DIRECTORY = "vipc";
    private static final String DATABASE_NAME = "SQLiteSdCardStorage.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "SqliteStorage";
    /**
     * The key column is not unique, so repeated puts for one id leave several rows. timestamp
     * defaults to the insertion time as UTC text, which the purge in take compares against.
     */
    public static final String CREATION_SQL_STATEMENT = "CREATE TABLE "
            + TABLE_NAME
            + " ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "key TEXT NOT NULL,"
            + "data BLOB,"
            + "timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed instance.
     */
    private volatile static SQLiteSdCardStorage mInstance;

    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30 * 1000; // 30 seconds

    private SQLiteSdCardStorage() {
        super(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()), null, DATABASE_VERSION);
        // setIdleConnectionTimeout exists only from API 27. Catching Throwable keeps construction
        // going if the call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            VipcLog.logDebug(TAG, "DatabaseHelper.constructor idle conn time out set");
            try {
                this.setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
            } catch (Throwable e) {
                VipcLog.logError(TAG, "SQLiteSdCardStorage:" + e.getMessage());
            }
        }
    }

    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory. If listFiles returns null, the directory itself is left in place.
     */
    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for(int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        else{
            if (!file.exists()) {
                return;
            }
        }
        file.delete();
    }

    private static String getDbPath(Context context) {

        File sdCardDir = new File(Environment.getExternalStorageDirectory(), DATABASE_DIRECTORY);
        File oldFile = new File(sdCardDir, DATABASE_NAME);

        // The new location is app-private, under the internal files directory.
        File filesDir = new File(context.getFilesDir(), DATABASE_DIRECTORY);
        File newFile = new File(filesDir, DATABASE_NAME);

        VipcLog.logDebug(TAG, "createFile path= " + newFile.getAbsolutePath() + ", oldDbFile=" + oldFile);


        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        try {
            boolean rename = false;
            // A successful rename moves the old external database, rows included, to the new path.
            if(oldFile.exists()){
                rename = oldFile.renameTo(newFile);
                VipcLog.logDebug(TAG, "createFile rename ret= " + rename);
            }

            //吧查到的旧文件删掉
            if (sdCardDir.exists() && (rename || !oldFile.exists())) {
                // The external folder is removed only when the move succeeded or no old file
                // exists, so a database that could not be moved is kept.
                deleteFile(sdCardDir);
            }

            // When nothing was moved, an empty file is created at the target path.
            if (!rename && !newFile.exists()) {
                boolean ret = newFile.createNewFile();
                VipcLog.logDebug(TAG, "createFile create ret= " + ret);
            }
        }catch (Throwable e){
            VipcLog.logError(TAG, "createFile error:" + e.getMessage());
        }

        // The new path is returned even when the steps above fail, because their errors are only
        // logged.
        return newFile.getAbsolutePath();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static SQLiteSdCardStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteSdCardStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new SQLiteSdCardStorage();
        }

        return mInstance;
    }

    private boolean hasOverdueData(SQLiteDatabase db) {
        // The count stays 0 when the query throws, so a failure is reported as no overdue data.
        long count = 0;
        try {
            // date('now') yields a UTC day string with no time part. A timestamp from earlier
            // today has extra time characters, so it compares greater and is kept. Any row from a
            // previous day compares less and counts as overdue.
            String sqlSelection = _TIME + " < date('now')";
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, sqlSelection, null);
        } catch (Exception e) {
            VipcLog.logError(TAG, "hasOverdueData: " + e.getMessage());
        }
        VipcLog.logDebug(TAG, "hasOverdueData: count: " + count);
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    /**
     * The schema is still at version 1, so there is no migration step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 获取nodeInfo的tuple信息
     * @param authority 供应商
     * @param nodetype 数据类型
     * @param b2bkey 绑定key
     * */
    @Override
    public byte[] take(String authority, String nodetype, String b2bkey){
        // For example, authority "a", nodetype "t" and b2bkey "k" give the id "a_t_k".
        String id = authority + "_" + nodetype + "_" + b2bkey;
        VipcLog.logDebug(TAG, "take---id=" + id);

        byte[] val = null;

        SQLiteDatabase database = null;
        try {
            // A writable database is requested because take may delete rows after reading.
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "take getWritableDatabase: " + e.getMessage());
        }
        if (database == null) {
            VipcLog.logError(TAG, "take database=null");
            return val;
        }
        Cursor cursor = null;
        try {
            // Keys are matched exactly, so only rows stored under this id are returned.
            cursor = database.query(TABLE_NAME, new String[]{_KEY, _DATA}, _KEY + " = ?", new String[]{id}, null, null, null);
        } catch (Exception e) {
            VipcLog.logError(TAG, "take query: " + e.getMessage());
        }

        if (cursor != null) {
            // Each matching row overwrites val, so the blob from the last row the cursor yields
            // wins. If no row matches, the result stays null.
            while (cursor.moveToNext()) {
                val = cursor.getBlob(cursor.getColumnIndex(_DATA));
            }

            try {
                cursor.close();
            } catch (SQLiteException e) {
                VipcLog.logError(TAG, "take cursor.close: " + e.getMessage());
            }

            //数据删除+查询
            if (hasOverdueData(database)) {
                // The purge runs after the read, so an overdue entry can still be returned by this
                // call before it is removed.
                try {
                    String sqlSelection = _TIME + " < date('now')";
                    int count = database.delete(TABLE_NAME, sqlSelection, null);
                    VipcLog.logDebug(TAG, "take delete count: " + count);
                } catch (SQLiteException e) {
                    VipcLog.logError(TAG, "take delete: " + e.getMessage());
                }
            }
        } else {
            VipcLog.logError(TAG, "take cursor=null");
        }

        return val;
    }
    /**
     * 添加nodeInfo的tuple信息
     * @param authority 供应商
     * @param nodetype 数据类型
     * @param b2bkey 绑定key
     * @param data 数据
     * */
    @Override
    public boolean put(String authority, String nodetype, String b2bkey, byte[] data) {
        boolean ret = false;
        String id = authority + "_" + nodetype + "_" + b2bkey;
        VipcLog.logDebug(TAG, "put---id=" + id);
        //往ContentValues里面添加key,value数据
        ContentValues values = new ContentValues();
        values.put(_KEY, id);
        values.put(_DATA, data);

        //////// ^_^ 以下是开始插入到数据库中的操作啊  ///////////
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "put getWritableDatabase: " + e.getMessage());
        }

        if (database == null) {
            VipcLog.logError(TAG, "put database=null");
            return ret;
        }
        // insert returns -1 on failure and a positive row id otherwise, so the comparison turns
        // that into success or failure.
        ret = database.insert(TABLE_NAME, null, values) > 0;

        return ret;
    }

    @Override
    public boolean putComplex(String authority, String nodetype, String b2bkey, Bundle complexData) {
        // Bundle data is not stored by this storage.
        VipcLog.logError(TAG, "putComplex not support authority=" + authority
                + ", schema=" + nodetype + ", key=" + b2bkey);
        return false;
    }

    @Override
    public Bundle takeComplex(String authority, String nodetype, String b2bkey) {
        // An empty Bundle is returned instead of null.
        return new Bundle();
    }

    @Override
    public Bundle call(String method, Bundle bundle) {
        // Calls are not handled here. An empty Bundle is always returned.
        return new Bundle();
    }
}
