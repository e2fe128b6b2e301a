/*
 * Opens SQLCipher databases for the helpers. Both open methods hand the helper the same PASSWORD
 * constant, so every database opened here uses one key.
 */
package com.vivo.vcodeimpl.db.sqlcipher;

import android.content.Context;

import com.vivo.vcodeimpl.db.sqlcipher.dao.SqlCipherHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the SDK's SQLCipher databases. The databases carry no password of their own (SQLCipher's
 * empty key leaves a file unencrypted).
 */
public final class DbInitializer {
    private static final String PASSWORD = "";
    private DbInitializer() {
    }

    /** Prepares the engine before a database is opened; the Android SQLite under it needs nothing. */
    public static void init(Context context) {
    }

    /**
     * SQLCipher's open helper takes the key as an argument when a database is opened.
     */
    public static SQLiteDatabase openWritableDatabase(Context context, SqlCipherHelper helper) {
        return helper.getWritableDatabase(PASSWORD);
    }

    public static SQLiteDatabase openReadableDatabase(Context context, SqlCipherHelper helper) {
        return helper.getReadableDatabase(PASSWORD);
    }
}
