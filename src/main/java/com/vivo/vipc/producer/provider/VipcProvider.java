/*
 * Exposes the register and notification tables of a local SQLite database as a content provider,
 * and routes live-data fetch and event requests to LiveDataManager. onCreate must run first: it
 * sets the authority prefix, initialises BusConfig, fills the shared URI matcher and obtains the
 * DatabaseHelper that every other entry point uses. Each insert, update or delete matches the URI
 * to a table and runs the SQL. Only when a row changed does it build a change URI that carries the
 * caller's query parameters plus dbver=3, and publish it through BusConfig.notifyChange. SQLite
 * failures are logged, and disk I/O ones are also recorded through BusUtil, so callers usually see
 * a zero count or a null URI rather than an exception.
 */
package com.vivo.vipc.producer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.internal.livedata.LiveDataRequest;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.DatabaseHelper;

import app.pririrex.sdk.VipcLog;

/**
 * Subclasses can replace initUriMatcher, getNotificationTableModuleNotifyUriBuilder and
 * onNotificationNotify. The CRUD methods call these hooks to decide which URIs are recognised,
 * where notification changes are published and what happens after each published notification
 * change.
 */
public class VipcProvider extends ContentProvider {
    /**
     * The matcher is static, so all instances share it. -1 is the code match returns for an
     * unregistered URI. No switch case handles that code, so for such URIs delete and update
     * return 0 and insert returns null.
     */
    protected static final UriMatcher s_urlMatcher = new UriMatcher(-1);
    protected static final int URL_REGISTER = 1;
    protected static final int URL_REGISTER_ID = 2;
    protected static final int URL_NOTIFICATION = 3;
    protected static final int URL_NOTIFICATION_ID = 4;
    /**
     * Matched by fetchlive_data. It is handled only in update, where it starts a live-data fetch
     * instead of touching a table.
     */
    protected static final int URL_FETCG_LIVE_DATA = 5;
    /**
     * Matched by notification/count. It is handled only in query, which returns a row count for
     * the notification table.
     */
    protected static final int URL_NOTIFICATION_QUERY_COUNT = 6;
    /**
     * Matched by send_vipc_event. It is handled only in update, where it forwards an event to
     * LiveDataManager.
     */
    protected static final int URL_VIPC_EVENT = 7;
    protected DatabaseHelper mOpenHelper = null;
    /**
     * Throttle for checkExpireNotifications. The counter below is bumped on every notification
     * insert, and the purge runs when it reaches this value.
     */
    private static final int CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT = 100;
    private int checkExpireNotificationsToken = 0;
    protected static final String TAG = "VipcProvider";

    /**
     * Query parameter name that most change URIs published by this provider carry, always with the
     * value 3.
     */
    public static final String KEY_DB_VERSION = "dbver";
    /**
     * update returns this value when LiveDataManager accepts a fetch or event. A rejection or
     * invalid parameters return 0.
     */
    public static final int FETCH_REQUEST_SUCCESS = 1;

    /**
     * Sequence number printed by onNotificationNotify. It advances only while debug logging is
     * enabled.
     */
    private AtomicInteger notifyCount = new AtomicInteger();

    public VipcProvider() {
    }

    // Every CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT calls, removes expired notifications of type 2.
    private void checkExpireNotifications(SQLiteDatabase db) {
        // Pre-increment then modulo: calls 1 to 99 return early, and the 100th gives 100 % 100 ==
        // 0 and goes on to purge.
        if ((++checkExpireNotificationsToken % CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT) != 0) {
            return;
        }
        // Resetting to zero keeps the counter small, so the next purge comes after another 100
        // inserts.
        checkExpireNotificationsToken = 0;
        long currentMills = System.currentTimeMillis();
        // The current time is concatenated as a literal number. Only rows of type 2 whose
        // expired_time is earlier than now are deleted; other types are never purged here.
        String selection = "type=2 and expired_time < " + currentMills;
        try {
            int count = db.delete("notification", selection, null);
            long spendTime = System.currentTimeMillis() - currentMills;
            VipcLog.logInfo(TAG, "checkExpireNotifications ,count = " + count + ", spend time = "
                    + spendTime);
        } catch (Exception e1) {
            // A failed purge is only logged, so the notification insert that triggered it still
            // proceeds.
            VipcLog.logWarning(TAG, e1.getMessage());
        }
    }

    /**
     * Registers every URI pattern under VipcDbConstants.sAuthority, so it must run after
     * initAuthorityPrefix. With an empty authority nothing is registered, and every URI falls to
     * the no-match code.
     */
    protected void initUriMatcher() {
        if (!TextUtils.isEmpty(VipcDbConstants.sAuthority)) {
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "register", URL_REGISTER);
            // The # wildcard matches only digit segments. This is why the later Long.parseLong
            // calls on the last path segment always receive numeric text.
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "register/#",
                    URL_REGISTER_ID);
            s_urlMatcher
                    .addURI(VipcDbConstants.sAuthority, "notification",
                            URL_NOTIFICATION);
            s_urlMatcher
                    .addURI(VipcDbConstants.sAuthority, "notification/#",
                            URL_NOTIFICATION_ID);
            // notification/count does not collide with notification/#, because # requires digits
            // and "count" has none.
            s_urlMatcher.addURI(VipcDbConstants.sAuthority,
                    "notification/count", URL_NOTIFICATION_QUERY_COUNT);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "fetchlive_data",
                    URL_FETCG_LIVE_DATA);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "send_vipc_event",
                    URL_VIPC_EVENT);
        }
    }

    /**
     * The app's package name serves as both the log tag prefix and the authority prefix.
     */
    private String getAuthorityPrefix() {
        return BuildInfo.getPackageName(getContext());
    }

    @Override
    public boolean onCreate() {
        // Order matters here. The authority prefix must be set before initUriMatcher reads
        // sAuthority, and the database helper assigned last is used by every query, insert, update
        // and delete.
        VipcLog.setTagPrefix(getAuthorityPrefix());
        VipcLog.logDebug(TAG, "onCreate");
        VipcDbConstants.initAuthorityPrefix(getAuthorityPrefix());
        BusConfig.init(getContext());
        initUriMatcher();
        // The DatabaseHelper comes from a shared getInstance, not a new helper per provider.
        mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The arg string selects a Storage from BusConfig. With no matching storage, the call
        // falls back to the ContentProvider default, which returns null.
        Storage storage = BusConfig.getStorage(arg);
        VipcLog.logDebug(TAG, "call ---method=" + method);
        if (storage == null) {
            VipcLog.logError(TAG,
                    "call --Storage==null --method=" + method + ", arg" + arg);
            return super.call(method, arg, extras);
        }
        // Setting this provider's class loader lets the Storage read this app's Parcelable types
        // out of extras. Otherwise the framework class loader would try to unmarshal them.
        extras.setClassLoader(VipcProvider.class.getClassLoader());
        return storage.call(method, extras);
    }

    /**
     * Deletes from the table chosen by the URI and returns the number of rows removed. It returns
     * 0 when the database cannot be opened, the URI is unknown or SQLite throws. Only a positive
     * count leads to a change notification. Id URIs combine the caller's selection with the id
     * through concatSelections, and also put the id in the notified URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        VipcLog.logDebug(TAG, "delete: uri=" + uri + " selection=" + selection + " selectionArgs="
                + Arrays.toString(selectionArgs));
        SQLiteDatabase db = null;
        try {
            // An unopenable database returns 0 instead of throwing to the client.
            db = mOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLog.logError(TAG, "delete--getWritableDatabase--SQLiteException:" + e.getMessage());
            return 0;
        }
        if (db == null) {
            return 0;
        }
        int count = 0;
        switch (s_urlMatcher.match(uri)) {
            case URL_REGISTER: {
                try {
                    count = db.delete("register", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    // Disk I/O errors are also reported to BusUtil.recordIoError. The count stays
                    // 0, so no notification follows.
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_REGISTER inserting" + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e1) {
                    VipcLog.logError(TAG, "delete--SQLiteException:" + e1.getMessage());
                }
                VipcLog.logDebug(TAG, " delete: URL_REGISTER count=" + count);
                if (count > 0) {
                    // When both arg_source_type and arg_pkg_name are present, the notification
                    // carries them plus dbver=3. If either is missing, the bare register table URI
                    // is notified instead.
                    String packageType = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLog.logDebug(TAG, "delete: type=" + packageType + ", pkgName=" + pkgName);
                    if (TextUtils.isEmpty(packageType) || TextUtils.isEmpty(pkgName)) {
                        VipcLog.logDebug(TAG, "delete: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri());
                    } else {
                        VipcLog.logDebug(TAG, "delete: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri().buildUpon()
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .appendQueryParameter("arg_source_type",
                                                packageType)
                                        .appendQueryParameter("arg_pkg_name",
                                                pkgName)
                                        .build());
                    }
                }
                break;
            }
            case URL_REGISTER_ID: {
                // Example: selection "state=1" with URI register/7 deletes where "state=1 AND
                // _id=7". With no selection, only "_id=7" is used.
                String where = concatSelections(selection,
                        "_id=" + uri.getLastPathSegment());
                try {
                    count = db.delete("register", where, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_REGISTER_ID inserting" + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e1) {
                    VipcLog.logError(TAG, "delete--SQLiteException:" + e1.getMessage());
                }
                VipcLog.logDebug(TAG, " delete: URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String packageType = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLog.logDebug(TAG, "delete: type=" + packageType + ", pkgName=" + pkgName);
                    if (TextUtils.isEmpty(packageType) || TextUtils.isEmpty(pkgName)) {
                        VipcLog.logDebug(TAG, "delete: notify without type and pkg name");
                        // The register id is appended as a path segment, so observers of the
                        // single row are notified too.
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri()
                                        .buildUpon()
                                        .appendPath(uri.getLastPathSegment())
                                        .build());
                    } else {
                        VipcLog.logDebug(TAG, "delete: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri()
                                        .buildUpon()
                                        .appendPath(uri.getLastPathSegment())
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .appendQueryParameter("arg_source_type",
                                                packageType)
                                        .appendQueryParameter("arg_pkg_name",
                                                pkgName)
                                        .build());
                    }
                }
                break;
            }
            case URL_NOTIFICATION: {
                try {
                    count = db.delete("notification", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_NOTIFICATION inserting" + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e1) {
                    VipcLog.logError(TAG, "delete--SQLiteException:" + e1.getMessage());
                }
                VipcLog.logDebug(TAG, " delete: URL_NOTIFICATION count=" + count);
                if (count > 0) {

                    // A non-null module-path builder takes priority; otherwise the notification
                    // table URI is used. Both carry arg_trigger_action=delete and dbver=3.
                    Uri.Builder newModulePathUri = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (newModulePathUri != null) {
                        newModulePathUri = newModulePathUri
                                .appendQueryParameter("arg_trigger_action",
                                        "delete")
                                .appendQueryParameter(KEY_DB_VERSION, "3");

                        Uri notifyUri = newModulePathUri.build();
                        VipcLog.logDebug(TAG, "delete: notify newModulePathUri=" + notifyUri);
                        BusConfig.notifyChange(getContext(),
                                notifyUri);
                    } else {
                        VipcLog.logDebug(TAG, "delete: notify table uri");
                        BusConfig.notifyChange(getContext(),
                                NotificationTable.getTableUri()
                                        .buildUpon()
                                        .appendQueryParameter(
                                                "arg_trigger_action",
                                                "delete")
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .build());
                    }
                }
                break;
            }
            case URL_NOTIFICATION_ID: {
                // The caller's selection is kept and ANDed with the id, the same as for
                // register/#.
                String where = concatSelections(selection,
                        "_id=" + uri.getLastPathSegment());
                try {
                    count = db.delete("notification", where, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_NOTIFICATION_ID inserting" + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e1) {
                    VipcLog.logError(TAG, "delete--SQLiteException:" + e1.getMessage());
                }
                VipcLog.logDebug(TAG, " delete: URL_NOTIFICATION_ID count=" + count + " , " + where);
                if (count > 0) {
                    Uri.Builder newModulePathUri = getNotificationTableModuleNotifyUriBuilder(uri);
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    Uri.Builder notify = null;
                    if (newModulePathUri != null) {
                        // The id comes from a digit-only segment, so parsing succeeds.
                        // ContentUris.appendId then adds it as a path segment, giving a URI such
                        // as <module path>/7.
                        long idLong = Long.parseLong(uri.getLastPathSegment());
                        notify = ContentUris.appendId(newModulePathUri, idLong)
                                .appendQueryParameter("arg_trigger_action", "delete");
                    } else {
                        notify = NotificationTable.getTableUri()
                                .buildUpon()
                                .appendPath(uri.getLastPathSegment())
                                .appendQueryParameter("arg_trigger_action",
                                        "delete");
                        VipcLog.logDebug(TAG, "update: notify table uri with id");
                    }
                    // When arg_livedata_action is set, schema and cmd are forwarded as well. If
                    // schema is empty, the case breaks out before notifyChange and
                    // onNotificationNotify, so no change is published for this delete.
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        notify.appendQueryParameter("arg_livedata_action", liveDataAction);
                        String schema = uri.getQueryParameter("schema");
                        if (TextUtils.isEmpty(schema)) {
                            break;
                        }
                        notify.appendQueryParameter("schema", schema);
                        notify.appendQueryParameter("cmd",
                                uri.getQueryParameter("cmd"));
                    }
                    notify.appendQueryParameter(KEY_DB_VERSION, "3");
                    Uri notifyUri = notify.build();
                    BusConfig.notifyChange(getContext(),
                            notifyUri);
                    // Among deletes, only id deletes reach onNotificationNotify; whole-table
                    // notification deletes notify BusConfig alone.
                    onNotificationNotify("delete", notifyUri);

                }
                break;
            }
        }
        // Unmatched URIs return 0 because count keeps its initial value.
        return count;
    }

    /**
     * Reads arg_module_path from the request URI and lets NotificationTable turn it into a notify
     * URI builder. Every caller treats a null result as having no module path and falls back to
     * the notification table URI.
     */
    protected Uri.Builder getNotificationTableModuleNotifyUriBuilder(Uri uri) {
        String modulePath = uri
                .getQueryParameter("arg_module_path");
        VipcLog.logDebug(TAG, "getNotificationTableModuleNotifyUriBuilder: modulePath="
                + modulePath);
        return NotificationTable.buildNotifyUriWithModulePathSegments(modulePath);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported; the result is always null.
        VipcLog.logDebug(TAG, "getType: uri=" + uri);
        return null;
    }

    /**
     * Inserts into register or notification, sending the bare URI and the id URI to the same table
     * while ignoring the id. Returns the new row URI, or null when the insert fails or the URI is
     * unknown.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        VipcLog.logDebug(TAG, "insert: uri=" + uri);
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug(TAG, "insert: uri=" + uri + "values={" + values + "}");
        } else {
            VipcLog.logDebug(TAG, "insert: uri=" + uri);
        }
        // Unlike delete, a failure to open the database is not caught here.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long row = -1;
        switch (s_urlMatcher.match(uri)) {
            case URL_REGISTER:
            case URL_REGISTER_ID: {
                try {
                    // insertOrThrow turns constraint failures into SQLException. That exception is
                    // caught, so row stays -1 and no notification is sent.
                    row = db.insertOrThrow("register", null, values);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_REGISTER inserting" + row, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLException URL_REGISTER inserting" + row, e);
                }
                VipcLog.logDebug(TAG, "insert: URL_REGISTER row=" + row);
                // row keeps -1 whenever an exception was caught, so this test separates a stored
                // row from a failure.
                if (row > 0) {
                    // The caller receives the plain register/<row> URI. Only the notified URI
                    // carries the source type, package name and dbver.
                    Uri  returnUri = ContentUris.withAppendedId(RegisterTable.getTableUri(), row);
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLog.logDebug(TAG, "insert: type=" + type + ", pkgName=" + pkgName);
                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(pkgName)) {
                        VipcLog.logDebug(TAG, "insert: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                returnUri);
                    } else {
                        VipcLog.logDebug(TAG, "insert: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                returnUri.buildUpon()
                                        .appendQueryParameter("arg_source_type",
                                                type)
                                        .appendQueryParameter("arg_pkg_name",
                                                pkgName)
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .build());
                    }
                    return returnUri;
                }
                break;
            }
            case URL_NOTIFICATION:
            case URL_NOTIFICATION_ID: {
                // Each notification insert counts toward the expiry purge. The purge runs before
                // the new row is written, so the new row is never part of it.
                checkExpireNotifications(db);
                try {
                    row = db.insertOrThrow("notification", null, values);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_NOTIFICATION inserting" + row, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLException URL_NOTIFICATION inserting" + row, e);
                }
                VipcLog.logDebug(TAG, "insert: URL_NOTIFICATION row=" + row);
                if (row > 0) {
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    // The returned URI is table/row, with arg_livedata_action appended when the
                    // caller supplied one. For example, row 12 with action a gives
                    // .../12?arg_livedata_action=a.
                    Uri returnUri = (TextUtils.isEmpty(liveDataAction) ? NotificationTable.getTableUri().buildUpon()
                            .appendPath(String.valueOf(row)) :
                            NotificationTable.getTableUri().buildUpon()
                                    .appendPath(String.valueOf(row)).appendQueryParameter("arg_livedata_action", liveDataAction))
                            .build();
                    VipcLog.logDebug(TAG, "insert: returnUri=" + returnUri);
                    // The notify URI is the module-path builder plus the row id when a module path
                    // exists, otherwise the returned URI. Both get dbver=3 and
                    // arg_trigger_action=insert.
                    Uri.Builder newModulePathUri = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (newModulePathUri != null) {
                        newModulePathUri = ContentUris.appendId(newModulePathUri, row)
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .appendQueryParameter("arg_trigger_action", "insert");
                    } else {
                        newModulePathUri = returnUri.buildUpon()
                                .appendQueryParameter("arg_trigger_action", "insert")
                                .appendQueryParameter(KEY_DB_VERSION, "3");
                    }
                    // fetchId from the request is copied onto the notify URI only when present and
                    // non-empty.
                    String fetchId = uri.getQueryParameter("fetchId");
                    if (!TextUtils.isEmpty(fetchId)) {
                        newModulePathUri.appendQueryParameter("fetchId", fetchId);
                    }
                    Uri notifyUri = newModulePathUri.build();
                    BusConfig.notifyChange(getContext(),
                            notifyUri);
                    onNotificationNotify("insert", notifyUri);
                    return returnUri;
                }
                break;
            }
        }
        // Reached for unknown URIs and for failed inserts in either table.
        return null;
    }

    /**
     * Hook called after a notification insert, id update or id delete has published its change.
     * Here it only logs, at warning level, while debug logging is enabled, and the counter
     * advances only in that case.
     */
    protected void onNotificationNotify(String action, Uri uri) {
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logWarning(TAG, "onNotificationNotify "
                    + " action :" + action + ", uri : " + uri + ", notifyCount=" + notifyCount.getAndIncrement());
        }
    }

    /**
     * Builds the query with a SQLiteQueryBuilder for the matched table. Strict mode makes the
     * builder reject a selection that would escape the WHERE clause it assembles.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        VipcLog.logDebug(TAG, "query: uri=" + uri + " projection=" + Arrays.toString(projection)
                + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs) + " sortOrder = " + sortOrder);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlQuery = new SQLiteQueryBuilder();
        sqlQuery.setStrict(true);
        // The table name starts as register, and the notification cases overwrite it before
        // calling setTables.
        String table = "register";
        switch (s_urlMatcher.match(uri)) {
            case URL_REGISTER: {
                sqlQuery.setTables(table);
                break;
            }
            case URL_REGISTER_ID: {
                sqlQuery.setTables(table);
                // The id comes from a digit-only segment, so appending it unquoted keeps the WHERE
                // clause numeric.
                sqlQuery.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            }
            case URL_NOTIFICATION: {
                table = "notification";
                sqlQuery.setTables(table);
                break;
            }
            case URL_NOTIFICATION_ID: {
                table = "notification";
                sqlQuery.setTables(table);
                sqlQuery.appendWhere("_id=" + uri.getLastPathSegment());
                // For a single notification, the caller's selection is dropped, so only the id
                // restricts the rows.
                selection = null;
                break;
            }
            case URL_NOTIFICATION_QUERY_COUNT:{
                sqlQuery.setTables("notification");
                // Returns a cursor with the single column count(_id). It honours the caller's
                // selection and args but ignores the projection and sort order.
                return sqlQuery.query(db, new String[]{"count(_id)"}, selection, selectionArgs, null, null, null);
            }
        }
        // query_limit from the URI becomes the LIMIT clause. When the parameter is absent it is
        // null, and no limit is applied.
        Cursor c = sqlQuery.query(db, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("query_limit"));
        return c;
    }

    /**
     * Updates rows in register or notification and returns the changed row count. For
     * fetchlive_data and send_vipc_event it instead hands a request to LiveDataManager and returns
     * FETCH_REQUEST_SUCCESS or 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        VipcLog.logDebug(TAG, "update: uri=" + uri + " selection=" + selection
                + " selectionArgs=" + Arrays.toString(selectionArgs));
        // The full values are printed only at verbose level, separately from the URI and selection
        // line.
        VipcLog.logVerbose(TAG, "update: values={" + values + "}");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (s_urlMatcher.match(uri)) {
            case URL_REGISTER: {
                try {
                    count = db.update("register", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_REGISTER " + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLog.logError(TAG, "SQLiteException-update: URL_REGISTER:" + e.getMessage());
                }
                VipcLog.logDebug(TAG, " update: URL_REGISTER count=" + count);
                if (count > 0) {
                    // As in delete, source type and package name are both required before they are
                    // forwarded with dbver=3; otherwise the bare register table URI is notified.
                    String type = uri.getQueryParameter("arg_source_type");
                    String producerPkgName = uri
                            .getQueryParameter("arg_pkg_name");
                    VipcLog.logDebug(TAG, "update: type=" + type + ", pkgName=" + producerPkgName);
                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(producerPkgName)) {
                        VipcLog.logDebug(TAG, "update: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri());
                    } else {
                        VipcLog.logDebug(TAG, "update: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri().buildUpon()
                                        .appendQueryParameter("arg_source_type",
                                                type)
                                        .appendQueryParameter("arg_pkg_name",
                                                producerPkgName)
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .build());
                    }
                }
                break;
            }
            case URL_REGISTER_ID: {
                // Example: selection "enabled=1" with URI register/4 updates where "enabled=1 AND
                // _id=4".
                String where = concatSelections(selection,
                        "_id=" + uri.getLastPathSegment());
                try {
                    count = db.update("register", values, where, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_REGISTER_ID " + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLog.logError(TAG, "SQLiteException-update: URL_REGISTER_ID:" + e.getMessage());
                }
                VipcLog.logDebug(TAG, " update: URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String producerPkgName = uri
                            .getQueryParameter("arg_pkg_name");
                    VipcLog.logDebug(TAG, "update: type=" + type + ", pkgName=" + producerPkgName);
                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(producerPkgName)) {
                        VipcLog.logDebug(TAG, "update: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri()
                                        .buildUpon()
                                        .appendPath(uri.getLastPathSegment())
                                        .build());
                    } else {
                        VipcLog.logDebug(TAG, "update: notify with producer pkg name");
                        BusConfig.notifyChange(getContext(),
                                RegisterTable.getTableUri()
                                        .buildUpon()
                                        .appendPath(uri.getLastPathSegment())
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .appendQueryParameter("arg_source_type",
                                                type)
                                        .appendQueryParameter("arg_pkg_name",
                                                producerPkgName)
                                        .build());
                    }
                }
                break;
            }
            case URL_NOTIFICATION: {
                try {
                    count = db
                            .update("notification", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_NOTIFICATION " + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLog.logError(TAG, "SQLiteException-update: URL_NOTIFICATION:" + e.getMessage());
                }
                VipcLog.logDebug(TAG, " update: URL_NOTIFICATION count=" + count);
                if (count > 0) {
                    // A module-path builder gets trigger action update and dbver=3; otherwise the
                    // table URI is notified with the same two parameters.
                    Uri.Builder newModulePathUri = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (newModulePathUri != null) {
                        newModulePathUri = newModulePathUri
                                .appendQueryParameter("arg_trigger_action",
                                        "update")
                                .appendQueryParameter(KEY_DB_VERSION, "3");
                        Uri notifyUri = newModulePathUri.build();
                        VipcLog.logDebug(TAG, "update: notify newModulePathUri="
                                + notifyUri);
                        BusConfig.notifyChange(getContext(),
                                notifyUri);
                    } else {
                        VipcLog.logDebug(TAG, "update: notify table uri");
                        BusConfig.notifyChange(getContext(),
                                NotificationTable.getTableUri().buildUpon()
                                        .appendQueryParameter(
                                                "arg_trigger_action", "update")
                                        .appendQueryParameter(KEY_DB_VERSION, "3")
                                        .build());
                    }
                }
                break;
            }
            case URL_NOTIFICATION_ID: {
                // Unlike register/#, the caller's selection is not combined here; only the id
                // selects the row.
                String where = "_id=" + uri.getLastPathSegment();
                try {
                    count = db.update("notification", values, where, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLog.logErrorWithThrowable(TAG, "SQLiteDiskIOException URL_NOTIFICATION_ID " + count, e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLog.logError(TAG, "SQLiteException-update: URL_NOTIFICATION_ID:" + e.getMessage());
                }
                VipcLog.logDebug(TAG, " update: URL_NOTIFICATION_ID count=" + count);
                if (count > 0) {
                    Uri.Builder newModulePathUri = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri.Builder builder = null;
                    // The module-path builder gets the numeric id appended; otherwise table/id is
                    // used. Either way the trigger action, an optional livedata action and then
                    // dbver=3 follow.
                    if (newModulePathUri != null) {
                        VipcLog.logDebug(TAG, "update: notify table uri without Id");
                        builder = newModulePathUri;
                        builder = ContentUris.appendId(builder, Long.parseLong(uri.getLastPathSegment()));
                    } else {
                        VipcLog.logDebug(TAG, "update: notify table uri with id");
                        builder = NotificationTable.getTableUri()
                                .buildUpon()
                                .appendPath(uri.getLastPathSegment());
                    }
                    builder.appendQueryParameter("arg_trigger_action",
                            "update");
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        builder.appendQueryParameter("arg_livedata_action", liveDataAction);
                    }
                    builder.appendQueryParameter(KEY_DB_VERSION, "3");
                    Uri notifyUri = builder.build();
                    BusConfig.notifyChange(getContext(),
                            notifyUri);
                    onNotificationNotify("update", notifyUri);
                }
                break;
            }
            case URL_FETCG_LIVE_DATA: {
                // bizId is read as the schema, and fetchId becomes the request's view id.
                String schema = uri.getQueryParameter("bizId");
                String cmdString = uri.getQueryParameter("cmd");
                String fromPkgName = uri.getQueryParameter("fromPkgName");
                String fetchId = uri.getQueryParameter("fetchId");
                VipcLog.logDebug(TAG, "URL_FETCG_LIVE_DATA : schema:" + schema + ",cmd:" + cmdString + ",fromPkgName:" + fromPkgName + ",fetchId:" + fetchId);
                int cmd = 0;
                try {
                    // A missing or non-numeric cmd makes parseInt throw, and the request is
                    // refused with 0. For example, cmd=3 passes, while cmd=abc or no cmd returns
                    // 0.
                    cmd = Integer.parseInt(cmdString);
                } catch (Exception e) {
                    VipcLog.logWarning(TAG, "error cmd : " + cmdString + ",fetchId:" + fetchId);
                    return 0;
                }
                long viewIdLong = 0;
                try {
                    // fetchId must parse as a long; a missing or non-numeric value refuses the
                    // request with 0.
                    viewIdLong = Long.parseLong(fetchId);
                } catch (Exception e) {
                    VipcLog.logWarning(TAG, "error fetchId : " + fetchId + ",fetchId:" + fetchId);
                    return 0;
                }
                // Schema and source package must both be non-empty before a request is built.
                if (TextUtils.isEmpty(schema)) {
                    VipcLog.logWarning(TAG, "error scheam  ,fetchId:" + fetchId);
                    return 0;
                }
                if (TextUtils.isEmpty(fromPkgName)) {
                    VipcLog.logWarning(TAG, "error fromPkgNmae  ,fetchId:" + fetchId);
                    return 0;
                }
                LiveDataRequest request = LiveDataRequest.create(viewIdLong, schema, cmd, fromPkgName, values);
                // The request is started before LiveDataManager sees it. If the manager rejects
                // it, it is cancelled before 0 is returned.
                request.start();
                boolean result = LiveDataManager.getInstance().onFetchRequest(getContext(), request);
                if (result) {
                    return FETCH_REQUEST_SUCCESS;
                }
                request.cancel();
                VipcLog.logWarning(TAG, "URL_FETCG_LIVE_DATA  error ,fetchId:" + fetchId);
                return 0;
            }
            case URL_VIPC_EVENT: {
                String schema = uri.getQueryParameter("bizId");
                String cmdString = uri.getQueryParameter("cmd");
                String fromPkgName = uri.getQueryParameter("fromPkgName");
                // The event parameter is passed on as a string view id and only checked for
                // emptiness, never parsed.
                String viewIdString = uri.getQueryParameter("event");
                VipcLog.logDebug(TAG, "URL_VIPC_EVENT : schema:" + schema + ",cmd:" + cmdString + ",fromPkgName:" + fromPkgName + ",event:" + viewIdString);
                int cmd = 0;
                try {
                    // Only cmd must be numeric here. For example, cmd=2 passes, while cmd=x
                    // returns 0 before any other check.
                    cmd = Integer.parseInt(cmdString);
                } catch (Exception e) {
                    VipcLog.logWarning(TAG, "error cmd : " + cmdString);
                    return 0;
                }
                if (TextUtils.isEmpty(schema)) {
                    VipcLog.logWarning(TAG, "error scheam");
                    return 0;
                }
                if (TextUtils.isEmpty(fromPkgName)) {
                    VipcLog.logWarning(TAG, "error fromPkgNmae");
                    return 0;
                }
                if (TextUtils.isEmpty(schema)) {
                    VipcLog.logWarning(TAG, "error scheam");
                    return 0;
                }
                if (TextUtils.isEmpty(viewIdString)) {
                    VipcLog.logWarning(TAG, "error viewId");
                    return 0;
                }
                // values are passed through to the event receiver unchanged, and its boolean
                // result maps to FETCH_REQUEST_SUCCESS or 0.
                boolean result = LiveDataManager.getInstance().receiveEvent(getContext(), fromPkgName, schema, cmd, viewIdString, values);
                if (result) {
                    return FETCH_REQUEST_SUCCESS;
                } else {
                    return 0;
                }
            }
        }
        // Table cases return the row count. Unmatched URIs return 0.
        return count;
    }

    /**
     * Joins two WHERE fragments with AND, returning the other fragment when one is empty. For
     * example, ("a=1", "_id=5") gives "a=1 AND _id=5", (null, "_id=5") gives "_id=5", and two
     * empty fragments give the second argument.
     */
    protected static String concatSelections(String selection1, String selection2) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        } else if (TextUtils.isEmpty(selection2)) {
            return selection1;
        } else {
            return selection1 + " AND " + selection2;
        }
    }
}
