/*
 * Holds one notification-table row in public fields. The cursor constructor reads the cursor's
 * current row by column name through getLong and getString, so it works with any projection. A
 * column missing from the cursor leaves a default: -1 for most numbers, 0 for the type, and null
 * for text and the blob. The constructor never moves the cursor, so the caller must have it
 * positioned on a row.
 */
package com.vivo.vipc.common.database.entity;

import android.content.Context;
import android.database.Cursor;

import com.vivo.vipc.common.database.tables.NotificationTable;

/**
 * One row of the notification table.
 */
public class NotificationTableEntity {
    public long mId;
    public String mProducerPkgName;
    public String mModulePath;
    public String mNotificationId;
    public String mNuwaJsonContent;
    public String mDeepLink;
    public int mPriority;
    public int mType;
    public long mCreatedTime;
    public long mUpdatedTime;
    public long mExpiredTime;
    public byte[] mBlobData;
    /**
     * Boxed Long, but the cursor constructor always assigns it a value, autoboxed from getLong, so
     * it is non-null after that constructor.
     */
    public Long mReservedInt0;
    public long mReservedInt1;
    public long mReservedInt2;
    public String mReservedText0;
    public String mReservedText1;
    public String mReservedText2;

    public NotificationTableEntity() {
    }

    /**
     * Reads the cursor's current row; columns the cursor does not hold keep their defaults.
     */
    public NotificationTableEntity(Context context, Cursor cursor) {
        mId = getLong(cursor, NotificationTable._ID, -1);
        mProducerPkgName = getString(cursor, NotificationTable.PRODUCER_PKG_NAME);
        mModulePath = getString(cursor, NotificationTable.MODULE_PATH);
        mNotificationId = getString(cursor, NotificationTable.NOTIFICATION_ID);
        mNuwaJsonContent = getString(cursor, NotificationTable.NUWA_JSON_CONTENT);
        mDeepLink = getString(cursor, NotificationTable.DEEP_LINK);
        // Read as a long and narrowed to int; a missing or NULL priority gives -1, while a missing
        // type below gives 0.
        mPriority = (int) getLong(cursor, NotificationTable.PRIORITY, -1);
        mType = (int) getLong(cursor, NotificationTable.TYPE, 0);
        mCreatedTime = getLong(cursor, NotificationTable.CREATED_TIME, -1);
        mUpdatedTime = getLong(cursor, NotificationTable.UPDATED_TIME, -1);
        mExpiredTime = getLong(cursor, NotificationTable.EXPIRED_TIME, -1);
        int blob = cursor.getColumnIndex(NotificationTable.BLOB_DATA);
        // Read by hand because getLong has no byte[] form; an absent column or a NULL cell both
        // give null rather than an empty array.
        mBlobData = blob >= 0 && !cursor.isNull(blob) ? cursor.getBlob(blob) : null;
        mReservedInt0 = getLong(cursor, NotificationTable.RESERVED_INT0, -1);
        mReservedInt1 = getLong(cursor, NotificationTable.RESERVED_INT1, -1);
        mReservedInt2 = getLong(cursor, NotificationTable.RESERVED_INT2, -1);
        mReservedText0 = getString(cursor, NotificationTable.RESERVED_TEXT0);
        mReservedText1 = getString(cursor, NotificationTable.RESERVED_TEXT1);
        mReservedText2 = getString(cursor, NotificationTable.RESERVED_TEXT2);
    }

    private static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        // A SQL NULL is treated like an absent column: either way the default is returned, so a
        // NULL expired_time gives -1 and never depends on what getLong reads from a NULL cell.
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : defaultValue;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Only an absent column gives null here; there is no isNull check.
        return index >= 0 ? cursor.getString(index) : null;
    }

    @Override
    public String toString() {
        // Shows only the identifying fields, leaving out content, times and the blob.
        return "NotificationTableEntity{id=" + mId + ", pkg=" + mProducerPkgName + ", module=" + mModulePath
                + ", notificationId=" + mNotificationId + ", type=" + mType + "}";
    }
}
