/*
 * Stores byte arrays in one SQLite table under a composite authority_schema_key string, and serves
 * them as a lazily built process-wide singleton Storage. Each take or put first asks isSelf
 * whether the authority belongs to this package. If it does, the call goes straight to the local
 * database. Otherwise the arguments are packed into a Bundle and sent to the other package's
 * content provider, whose side is call, which unpacks TAKE and PUT into the same local read and
 * insert. Rows stamped before the current day are purged after each local read, and Bundle-based
 * complex data is never stored.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import java.io.File;
import java.io.IOException;

import app.pririrex.sdk.VipcLog;

/**
 * A storage backed by a local SQLite database.
 *
 * <p>Data is stored as a Blob in the database.  Overdue data is removed when
 * reading a record.</p>
 *
 * <p>Data owned by another process is read and written through that
 * process's content provider.</p>
 */
public class SQLiteStorage extends SQLiteOpenHelper implements Storage {
    private static final String TAG = "SQLiteStorage";
    /**
     * Set once in the constructor and used only to reach the content resolver on the provider
     * paths.
     */
    private Context mContext;

    private static final int DATABASE_VERSION = 1;

    /**
     * The table name equals TAG, so the table is named SQLiteStorage.
     */
    private static final String TABLE_NAME = TAG;
    private static final String DATABASE_DIRECTORY = "vipc";
    private static final String DATABASE_NAME = TAG + ".db";

    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30000; // 30 secs.

    /**
     * The key column is not unique, so repeated puts for one key add rows instead of replacing
     * them. The timestamp column defaults to CURRENT_TIMESTAMP in UTC, and hasOverdueData and the
     * purge in takeBySqlite compare it against date('now').
     */
    private static final String CREATION_SQL_STATEMENT =
                    "CREATE TABLE " + TABLE_NAME + " ("
                    +  " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                      + "key TEXT NOT NULL,"
                      + "data BLOB,"
                      + "timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP"
                  + ");";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile SQLiteStorage mInstance = null;

    /**
     * Bundle keys shared by the provider senders and by call; _KEY and _DATA also name the table
     * columns.
     */
    private static final String _AUTHORITY = "authority"; // AUTHORITY
    private static final String _SCHEMA = "schema"; // SCHEMA
    private static final String _KEY = "key"; // KEY
    private static final String _DATA = "data"; // DATA
    private static final String _TIME = "timestamp"; // TIMESTAMP

    private static final String _EXTRA = "extra";
    private static final String _RESULT = "result";

    /**
     * Method names sent through client.call and matched by the switch in call.
     */
    private static final String TAKE = "take";
    private static final String PUT = "put";

    /**
     * Opens the database at the given path and sets the idle connection timeout.
     */
    private SQLiteStorage(Context context, String path, int version) {
        super(context, path, null, version);
        mContext = context;
        // setIdleConnectionTimeout exists only from API 27, and the Throwable catch keeps a
        // failure there from stopping construction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            VipcLog.logDebug(TAG, "DatabaseHelper.constructor idle conn time out set");
            try {
                setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
            } catch (Throwable e) {
                VipcLog.logError(TAG, "SQLiteSdCardStorage:" + e.getMessage());
            }
        }
    }

    /**
     *  create database file
     */
    private static String getDbPath(Context context) {
        // The database lives under the app's internal files directory. The absolute path is handed
        // to the helper as its name, so the default databases directory is not used.
        File internalDir = context.getFilesDir();
        final File dir = new File(internalDir, DATABASE_DIRECTORY);
        final File file = new File(dir, DATABASE_NAME);
        VipcLog.logDebug(TAG, "createFile path= " + file.getAbsolutePath());
        // The directory must exist first because createNewFile fails without its parent. An
        // IOException is only logged, and the path is still returned so the helper can try to open
        // it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            if(!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            VipcLog.logError(TAG, "createFile error:" + e.getMessage());
        }
        return file.getAbsolutePath();
    }

    /**
     * Gets the shared instance of the SQLite storage.
     *
     * @return a shared instance of the SQLiteStorage.
     */
    public static SQLiteStorage getInstance() {
        // Fast path without locking; the second check inside the lock stops two racing threads
        // from each building an instance.
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new SQLiteStorage(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()),
                    DATABASE_VERSION);
            return mInstance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the helper finds no schema version, which is the first open of the file.
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing because we have only one version now
    }

    /**
     *  counting table items for overdue
     */
    private boolean hasOverdueData(SQLiteDatabase db) {
        long result = 0;
        try {
            // date('now') yields today's UTC date with no time part. A row stamped at any time on
            // an earlier day compares lower as a string, while a row stamped earlier today
            // compares higher because its time part extends the matching date.
            String where = "timestamp < date('now')";
            // On any exception the count stays 0, so takeBySqlite skips the purge.
            result = DatabaseUtils.queryNumEntries(db, TABLE_NAME, where, null);
        } catch (Exception e) {
            VipcLog.logError(TAG, "hasOverdueData: " + e.getMessage());
        }
        VipcLog.logDebug(TAG, "hasOverdueData: count: " + result);
        return result > 0;
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        // Local database for this package's own authority, otherwise the owning package's
        // provider.
        boolean isSelf = isSelf(authority);
        byte[] data = isSelf ? takeBySqlite(authority, schema, key) : takeByProvider(authority, schema, key);
        return data;
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        // not support extra data
        return null;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        boolean isSelf = isSelf(authority);
        boolean flag = isSelf ? insertBySqlite(authority, schema, key, data) : insertByProvider(authority, schema, key, data);
        return flag;
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle extra) {
        boolean isSelf = isSelf(authority);
        boolean flag = isSelf ? insertComplexBySqlite(authority, schema, key, extra) : insertComplexByProvider(authority, schema, key, extra);
        return flag;
    }

    /**
     * Reads the data for the key from the local database and removes overdue records.
     */
    private byte[] takeBySqlite(String authority, String schema, String key) {
        // With authority "a", schema "s" and key "k", the stored key is "a_s_k". It must be built
        // the same way as in insertBySqlite or reads will miss.
        key = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "takeBySqlite---id=" + key);
        SQLiteDatabase database = null;
        try {
            // Writable rather than readable, because the purge at the end deletes rows.
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "takeBySqlite getWritableDatabase: " + e.getMessage());
        }
        if (database == null) {
            VipcLog.logError(TAG, "takeBySqlite database=null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, new String[]{_KEY, _DATA},
                    _KEY + " = ?", new String[]{key},
                    null, null, null);
        } catch (Exception e) {
            VipcLog.logError(TAG, "takeBySqlite query: " + e.getMessage());
        }
        if (cursor == null) {
            VipcLog.logError(TAG, "takeBySqlite cursor=null");
            return null;
        }
        byte[] data = null;
        // Several rows can share a key, and the loop keeps the blob of the last row the cursor
        // returns. When no row matches, data stays null.
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(_DATA);
            data = cursor.getBlob(index);
        }
        try {
            cursor.close();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "takeBySqlite cursor.close: " + e.getMessage());
        }
        // After data is finished taking, remove any data that is overdue
        if (hasOverdueData(database)) {
            try {
                String where = "timestamp < date('now')";
                int delcount = database.delete(TABLE_NAME, where, null);
                VipcLog.logDebug(TAG, "takeBySqlite delete count: " + delcount);
            } catch (SQLiteException e) {
                VipcLog.logError(TAG, "takeBySqlite delete: " + e.getMessage());
            }
        }
        return data;
    }

    /**
     *  Reads the data through the content provider of the owning process.
     **/
    private byte[] takeByProvider(String authority, String schema, String key) {
        // The composite id is only logged. The raw parts are sent so the receiving side rebuilds
        // it.
        String id = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "takeByProvider---id=" + id);
        byte[] data = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "SQLite");
        ContentProviderClient client = null;
        try {
            // An unstable client means the death of the provider's process surfaces here as an
            // exception instead of ending this process too.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "takeByProvider: client=null");
                return null;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            // The extra carries exactly the keys that call reads for TAKE.
            Bundle bundle = client.call(TAKE, "SQLite", extra);
            if (bundle == null) {
                VipcLog.logError(TAG, "takeByProvider bundle=null");
                return null;
            }
            data = bundle.getByteArray(_DATA);
        } catch (DeadObjectException deadObjectException){
            VipcLog.logError(TAG, "takeByProvider: DeadObjectException=" +deadObjectException );
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "takeByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception exception) {
            VipcLog.logErrorWithThrowable(TAG, "takeByProvider: exception=" + exception.getMessage() ,exception);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "takeByProvider: error=" + error);
        } finally {
            // Runs on every exit, including the early returns above, so the client is always
            // released once acquired.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "takeByProvider client.release: " + e.getMessage());
                }
            }
        }
        return data;
    }

    /**
     * insert data by sqlite
     */
    private boolean insertBySqlite(String authority, String schema, String key, byte[] data) {
        // Same composite key as takeBySqlite, e.g. "a_s_k".
        key = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "insertBySqlite---id=" + key);
        ContentValues cv = new ContentValues();
        cv.put(_KEY, key);
        cv.put(_DATA, data);
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "insertBySqlite getWritableDatabase: " + e.getMessage());
        }
        if(database == null) {
            VipcLog.logError(TAG, "insertBySqlite database=null");
            return false;
        }
        // insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so a positive id means
        // the row was stored. The timestamp column is filled by its default.
        long recordId = database.insert(TABLE_NAME, null, cv);
        boolean res = recordId > 0;
        return res;
    }

    /**
     * insert data by provider
     **/
    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        String id = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "insertByProvider---id=" + id);
        // stays false when the call fails with one of the caught exceptions
        boolean res = false;
        Uri uri = BusUtil.getUriWithUserID(authority, "SQLite");
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "insertByProvider: client=null");
                return false;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            extra.putByteArray(_DATA, data);
            Bundle bundle = client.call(PUT, "SQLite", extra);
            if (bundle == null) {
                VipcLog.logError(TAG, "insertByProvider bundle=null");
                return false;
            }
            // getBoolean yields false when the result key is absent.
            res = bundle.getBoolean(_RESULT);
            VipcLog.logDebug(TAG, "insertByProvider: result=" + res);
        } catch (DeadObjectException deadObjectException){
            VipcLog.logError(TAG, "insertByProvider: DeadObjectException=" +deadObjectException );
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "insertByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception exception) {
            VipcLog.logErrorWithThrowable(TAG, "insertByProvider: exception=" + exception.getMessage() ,exception);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "insertByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "insertByProvider client.release: " + e.getMessage());
                }
            }
        }
        return res;
    }

    /**
     * inserting complex data by sqlite is not supported
     */
    private boolean insertComplexBySqlite(String authority, String schema, String key, Bundle extra) {
        // The composite key is built only for the log line; the method always returns false.
        key = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "insertComplexBySqlite not support for " + key);
        // not support extra data for this storage and you should implement this function if necessary.
        return false;
    }

    /**
     * Always returns false, so putComplex never succeeds for a foreign authority either.
     */
    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle extra) {
        String id = authority + '_' + schema + '_' + key;
        VipcLog.logDebug(TAG, "insertComplexByProvider not support for " + id);
        // not support extra data for this storage and you should implement this function if necessary.
        return false;
    }

    private boolean isSelf(String authority) {
        String pn = BusUtil.pkgName();
        VipcLog.logDebug(TAG, "isSelf---authority=" + authority + "--pkgName=" + pn);
        // A null or empty authority or package name counts as foreign, sending the request down
        // the provider path.
        if(TextUtils.isEmpty(authority) || TextUtils.isEmpty(pn)) {
            return false;
        }
        // This is a substring test: an authority of "com.x.app.provider" matches the package
        // "com.x.app".
        return authority.contains(pn);
    }

    // binder call for SQLiteStorage
    @Override
    public Bundle call(String method, Bundle extra) {
        // An unrecognized method falls through the switch and returns this empty bundle.
        Bundle bundle = new Bundle();
        boolean res;
        byte[] data;
        switch (method) {
            case TAKE:
                // Reads this process's local database directly, without consulting isSelf,
                // whatever authority the caller sent.
                data = takeBySqlite(
                        extra.getString(_AUTHORITY),
                        extra.getString(_SCHEMA),
                        extra.getString(_KEY)
                );
                bundle.putByteArray(_DATA, data);
                break;
            case PUT:
                res = insertBySqlite(
                        extra.getString(_AUTHORITY),
                        extra.getString(_SCHEMA),
                        extra.getString(_KEY),
                        extra.getByteArray(_DATA)
                );
                // The sender reads this flag back as the result of its put.
                bundle.putBoolean(_RESULT, res);
                break;
        }
        return bundle;
    }
}
