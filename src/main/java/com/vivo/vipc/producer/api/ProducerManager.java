/*
 * Keeps one lazily created manager per process, which writes LiveData rows into the notification
 * table through the ContentResolver. Insert and update both let a builder fill the row. They then
 * stamp the "schema-cmd" module path, the notification id and the timestamps, and add query
 * parameters marking the write as a LiveData action for that path. Resolver failures are logged
 * and returned as null or 0 rather than thrown.
 */
package com.vivo.vipc.producer.api;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.manager.ActionCallbacks;
import com.vivo.vipc.livedata.LiveDataProducer;

import app.pririrex.sdk.VipcLog;

/**
 * The producer side of this process: its LiveData producers, and the rows it writes into its own
 * provider's notification table (module path "schema-cmd", notification id = schema).
 */
public final class ProducerManager {
    private static final String TAG = "ProducerManager";
    private static volatile ProducerManager sInstance;
    private final Context mContext;
    private volatile LiveDataProducer[] mProducers = new LiveDataProducer[0];

    private ProducerManager(Context context) {
        // Prefers the application context so the singleton does not hold a shorter-lived one, and
        // falls back to the given context when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Null until a context has been given.
     */
    public static ProducerManager getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the check inside the lock stops two threads from each creating one. A null
        // context with no instance yet returns null.
        if (sInstance == null && context != null) {
            synchronized (ProducerManager.class) {
                if (sInstance == null) {
                    sInstance = new ProducerManager(context);
                }
            }
        }
        return sInstance;
    }

    public LiveDataProducer[] getLiveDataProducers() {
        return mProducers;
    }

    private static String modulePath(String schema, ContentValues values) {
        // The command part comes from the row's PRIORITY value and defaults to 0 when it is
        // absent. Schema "weather" with PRIORITY 3 gives "weather-3"; without PRIORITY it gives
        // "weather-0".
        Integer cmd = values.getAsInteger(NotificationTable.PRIORITY);
        return schema + "-" + (cmd != null ? cmd : 0);
    }

    /**
     * Inserts the row that builder fills; returns its uri, or null when nothing was inserted.
     */
    public Object insertLiveDataNotificationSync(Long fetchId, String schema, ActionCallbacks.InsertEntityBuilder builder,
                                                 int encryptEnable) {
        // The returned action is used directly and outside the try, so a builder that returns null
        // throws here instead of yielding null.
        NotificationTableInsertAction action = builder.build(new NotificationTableInsertAction());
        ContentValues values = action.getValues();
        long now = System.currentTimeMillis();
        // Computed after the builder has run, so the path uses the PRIORITY the builder put in.
        String modulePath = modulePath(schema, values);
        values.put(NotificationTable.MODULE_PATH, modulePath);
        values.put(NotificationTable.NOTIFICATION_ID, schema);
        values.put(NotificationTable.CREATED_TIME, now);
        values.put(NotificationTable.UPDATED_TIME, now);
        // Only an empty or missing producer package is replaced with this app's package; a package
        // the builder set is kept.
        if (TextUtils.isEmpty(values.getAsString(NotificationTable.PRODUCER_PKG_NAME))) {
            values.put(NotificationTable.PRODUCER_PKG_NAME, mContext.getPackageName());
        }
        Uri.Builder uri = NotificationTable.getTableUri().buildUpon()
                .appendQueryParameter("arg_livedata_action", "true")
                .appendQueryParameter("arg_module_path", modulePath);
        // Added only when a fetch id is given; for example, fetchId 42 appends fetchId=42 to the
        // uri.
        if (fetchId != null) {
            uri.appendQueryParameter("fetchId", String.valueOf(fetchId));
        }
        try {
            return mContext.getContentResolver().insert(uri.build(), values);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "insertLiveDataNotificationSync: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Updates the row with the given id; returns the number of rows updated.
     */
    public long updateLiveDataNotificationSync(long id, String schema, ActionCallbacks.UpdateEntityBuilder builder) {
        NotificationTableUpdateAction action = builder.build(new NotificationTableUpdateAction());
        ContentValues values = action.getValues();
        String modulePath = modulePath(schema, values);
        values.put(NotificationTable.MODULE_PATH, modulePath);
        values.put(NotificationTable.NOTIFICATION_ID, schema);
        // Only the updated time is refreshed; the created time set at insert is left as it was.
        values.put(NotificationTable.UPDATED_TIME, System.currentTimeMillis());
        // The row id goes in as a path segment (id 7 adds "/7"), so the update targets that row
        // with no selection.
        Uri uri = NotificationTable.getTableUri().buildUpon()
                .appendPath(String.valueOf(id))
                .appendQueryParameter("arg_livedata_action", "true")
                .appendQueryParameter("arg_module_path", modulePath)
                .build();
        try {
            return mContext.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "updateLiveDataNotificationSync: " + e.getMessage(), e);
            return 0;
        }
    }
}
