/*
 * Moves SQLite database files to a fixed directory. getDatabasePath tries to create the file there
 * and falls back to the normal per-app database path if that fails. Both openOrCreateDatabase
 * overloads open whatever path it returns. getInstance builds one shared wrapper around the
 * application context, so every caller resolves database names the same way.
 */
package app.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.pririrex.sdk.VipcLog;
import fileutil.FileUtils;

public final class DatabaseContextWrapper extends ContextWrapper {

    public DatabaseContextWrapper(Context base) {
        super(base);
    }

    private static volatile DatabaseContextWrapper instance;

    /**
     * Double-checked locking on the volatile field means the null check and context unwrapping run
     * only once. Later calls ignore their context argument and return the first wrapper.
     */
    public static DatabaseContextWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseContextWrapper.class) {
                if (instance == null) {
                    if (context == null) {
                        IllegalArgumentException e = new IllegalArgumentException("context is null, can't created VipcDatabaseContextWrapper");
                        VipcLog.logErrorWithThrowable("VipcDatabaseContextWrapper", "invalid context", e);
                        throw e;
                    }

                    // The application context is preferred so the shared wrapper does not hold a
                    // shorter-lived context. The passed context is kept only when
                    // getApplicationContext returns null.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext == null) {
                        VipcLog.logDebug("VipcDatabaseContextWrapper", "fallback to non-application context");
                    } else {
                        context = applicationContext;
                    }
                    instance = new DatabaseContextWrapper(context);
                }
            }
        }
        return instance;
    }

    public static File lastDatabaseFile;

    @Override
    public File getDatabasePath(String name) {
        VipcLog.logVerbose("VipcDatabaseContextWrapper", "getDatabasePath: name=" + name);
        String dir = "/data/bbkcore";
        String fileName = dir + "/" + name;

        File file;
        // When createFile reports success, the fixed directory is used. Otherwise the wrapped
        // context supplies the path, so a name always resolves to some file.
        if (FileUtils.createFile(fileName)) {
            VipcLog.logVerbose("VipcDatabaseContextWrapper", "getDatabasePath: create databases files OK");
            file = new File(dir, name);
        } else {
            VipcLog.logVerbose("VipcDatabaseContextWrapper", "getDatabasePath: create databases files NG");
            file = super.getDatabasePath(name);
        }
        // Overwritten on every call, whichever branch chose the file.
        lastDatabaseFile = file;
        return file;
    }

    /**
     * The name is resolved through getDatabasePath above, so a database opened by name lands in
     * the same file that method picks.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        VipcLog.logVerbose("VipcDatabaseContextWrapper", "openOrCreateDatabase triggered");
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        VipcLog.logVerbose("VipcDatabaseContextWrapper", "openOrCreateDatabase 2nd triggered");
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

}
