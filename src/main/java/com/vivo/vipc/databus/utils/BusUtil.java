/*
 * Gathers static helpers for the bus. build and getUriWithUserID assemble content uris. checkNull,
 * checkString and checkThread throw on bad arguments or on the main thread. getRandomStr makes
 * unique keys, and pkgName reads the package name from BusConfig's context. recordIoError and
 * checkIoError share one marker file in the app's files directory: recordIoError creates it, and
 * checkIoError, when it exists, deletes the database, its journal and the marker, so the next open
 * starts from an empty database.
 */
package com.vivo.vipc.databus.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import app.pririrex.sdk.VipcLog;

/**
 * Helpers of the bus: uri building, argument checks, random signs and the disk-io error record.
 */
public class BusUtil {
    private static final String TAG = "BusUtil";

    private BusUtil() {
    }

    /**
     * content://authority/schema/path
     */
    public static Uri.Builder build(String authority, String schema, String path) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(schema)
                .appendPath(path);
    }

    /**
     * The provider uri of a storage: content://authority/storage. The provider is reached as the
     * calling user, so no user id is put into the authority.
     */
    public static Uri getUriWithUserID(String authority, String storage) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(storage)
                .build();
    }

    public static void checkNull(Object object, String msg) {
        if (object == null) {
            throw new NullPointerException(msg);
        }
    }

    public static void checkString(String str, String msg) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Throws when called on the main thread.
     */
    public static void checkThread(String msg) {
        // Compares the current thread's looper with the main looper; a thread without a looper
        // gets null and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    public static String getRandomStr(String schema) {
        // Hyphens are stripped from the UUID, so schema "s" gives "s_" followed by 32 hex digits.
        return schema + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The package name of this process's application, or "" before BusConfig.init.
     */
    public static String pkgName() {
        Context context = BusConfig.getApplicationContext();
        return context != null ? context.getPackageName() : "";
    }

    private static File ioErrorRecord(Context context) {
        return new File(context.getFilesDir(), VipcDbConstants.VIPC_IO_ERROR_RECORD_FILE_NAME);
    }

    /**
     * Notes that the vipc database hit a disk-io error; checkIoError drops the database at the
     * next open so that it is created again.
     */
    public static void recordIoError(Context context) {
        // Without a context nothing is recorded and nothing is thrown.
        if (context == null) {
            return;
        }
        try {
            File record = ioErrorRecord(context);
            // An existing marker is left alone; a failed create is only logged, so checkIoError
            // will not drop the database at the next open.
            if (!record.exists() && !record.createNewFile()) {
                VipcLog.logError(TAG, "recordIoError: can not create " + record);
            }
        } catch (IOException e) {
            VipcLog.logError(TAG, "recordIoError: " + e);
        }
    }

    public static void checkIoError(Context context) {
        // Unlike recordIoError, this needs a non-null context, since ioErrorRecord calls
        // getFilesDir on it.
        File record = ioErrorRecord(context);
        if (!record.exists()) {
            return;
        }
        VipcLog.logWarning(TAG, "checkIoError: io error recorded, dropping the vipc database");
        // Deletes the database file and journal by path, then lets deleteDatabase remove the named
        // database and its companion files. The marker is deleted last, so if the process stops
        // partway the drop is tried again at the next check. The return values of these deletes
        // are not checked.
        new File(VipcDbConstants.getDatabasePath(context)).delete();
        new File(VipcDbConstants.getDatabaseJournalPath(context)).delete();
        context.deleteDatabase(VipcDbConstants.getDatabaseName(context));
        record.delete();
    }
}
