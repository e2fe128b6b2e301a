/*
 * Converts LiveData objects to and from rows of a notification table behind a content provider.
 * Reads go through queryLiveData, which loads one row into a NotificationTableEntity and copies it
 * with populateFromEntity. Inserts and updates go through ProducerManager with builder callbacks
 * that fill the entity. Deletes call the provider directly. Version and error code share one long
 * column: packVersionAndError packs them and splitLongToInts unpacks them. Content is stored as
 * JSON text, a blob, or both.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import app.pririrex.sdk.VipcLog;

import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.manager.ActionCallbacks;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.ProducerManager;

public class LiveDataUtil {

    /**
     * The argument is cast to LiveDataImpl, so any other LiveData implementation throws
     * ClassCastException. Reserved columns map as follows: text 0 holds the layout path, text 1
     * the fetch-from package, text 2 the error message, int 1 the fetch id and int 0 the packed
     * version and error. Priority holds cmd and notification id holds schema.
     */
    public static void populateFromEntity(LiveData livedata, NotificationTableEntity entity) {
        LiveDataImpl impl = (LiveDataImpl) livedata;
        // The blob is used only when the JSON text is empty and a blob exists. Otherwise data gets
        // the JSON text, even if it is null or empty.
        if (TextUtils.isEmpty(entity.mNuwaJsonContent) && entity.mBlobData != null) {
            impl.data = entity.mBlobData;
        } else {
            impl.data = entity.mNuwaJsonContent;
        }
        impl._id = entity.mId;
        impl.cmd = entity.mPriority;
        impl.schema = entity.mNotificationId;
        impl.nuwaLayoutPath = entity.mReservedText0;
        impl.updateTime = entity.mUpdatedTime;
        impl.packageName = entity.mProducerPkgName;
        impl.fetchFromPkgName = entity.mReservedText1;
        impl.fetchId = entity.mReservedInt1;
        impl.setExpiredTime(entity.mExpiredTime);
        // Low 32 bits give the version and high 32 bits give the error code.
        int[] pair = splitLongToInts(entity.mReservedInt0);
        impl.version = pair[0];
        impl.errorCode = pair[1];
        impl.errorMsg = entity.mReservedText2;
    }

    /**
     * Deletes the LiveData row from the provider. When needNotify is set, cmd and schema are
     * added to the uri.
     */
    public static boolean deleteLiveData(Context context, LiveDataImpl livedata, boolean needNotify) {
        if (VipcLog.isDebugLoggable()) VipcLog.logDebug("LiveDataUtil",
                "notify: " + needNotify + " , deleteLiveData : " + livedata);

        // The row id becomes the last path segment, which parseIdFromUri can read back.
        Uri.Builder builder = NotificationTable.buildTabUri(livedata.getPackageName()).buildUpon().appendPath("" + livedata._id);
        builder.appendQueryParameter("arg_livedata_action", "true");
        if (needNotify) {
            builder.appendQueryParameter("cmd", "" + livedata.cmd)
                    .appendQueryParameter("schema", "" + livedata.schema);
        }
        Uri uri = builder.build();

        ContentProviderClient providerClient = null;
        int deleteNumber = 0;
        try {
            // The platform returns null when no provider matches the uri. The delete call then
            // throws NullPointerException, which the generic Exception branch catches, and the
            // method returns false.
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            deleteNumber = providerClient.delete(uri, "", null);
        } catch (DeadObjectException e) {
            VipcLog.logWarning("LiveDataUtil", "deleteLiveData: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            VipcLog.logWarning("LiveDataUtil", "deleteLiveData: illegalArgumentException=" + e);
            return false;
        } catch (Exception e) {
            VipcLog.logWarningWithThrowable("LiveDataUtil", "deleteLiveData: exception=" + e.getMessage(), e);
            return false;
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logWarning("LiveDataUtil", "deleteLiveData: " + "error=" + e);
            return false;
        } finally {
            // The client is released on every path. Errors from release are ignored so they cannot
            // replace the method's result.
            if (null != providerClient) {
                try {
                    providerClient.release();
                } catch (Exception e) {
                }
            }
        }
        // Returns true only when the provider reports at least one deleted row.
        return deleteNumber > 0;
    }

    /**
     * Returns null when there is no data or when the conversion to bytes throws. Insert and update
     * call both helpers, so whichever form does not fit is stored as null.
     */
    private static byte[] getBlobDataSafe(LiveDataImpl livedata) {
        if (livedata.data == null) {
            return null;
        }
        byte[] blob = null;
        try {
            blob = livedata.getDataAsBlob();
        } catch (Exception e) {
        }
        return blob;
    }

    /**
     * Returns null when there is no data or when the conversion to a String throws.
     */
    private static String getStringDataSafe(LiveDataImpl livedata) {
        if (livedata.data == null) {
            return null;
        }
        String str = null;
        try {
            str = livedata.getDataAsString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Returns -1 when the last path segment is missing or not a number, because Long.parseLong
     * throws NumberFormatException for null too.
     */
    public static long parseIdFromUri(Uri uri) {
        long id = -1;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
        }
        return id;
    }

    /**
     * Inserts the LiveData with type 1 and expire time -2.
     */
    public static boolean insertLiveData(ProducerManager manager, Context context, LiveDataImpl livedata, int cmd) {
        return insertLiveDataWithType(manager, context, livedata, 1, -2L, cmd);
    }

    /**
     * Type 2 marks data coming from a consumer. Only then is the fetch id passed to the manager;
     * otherwise null is passed. Reserved int 1 is written from fetchId for every type, and
     * reserved int 2 stores the cmd.
     */
    public static boolean insertLiveDataWithType(final ProducerManager manager, Context context, final LiveDataImpl liveData, int type, long expireTime, int cmd) {
        final String layoutPath = liveData.getNuwaLayoutPath();
        final String schema = liveData.getSchema();
        final String jsonContent = getStringDataSafe(liveData);
        final byte[] blobData = getBlobDataSafe(liveData);

        boolean isFromConsumer = type == 2;
        Long fetchId = null;
        if (isFromConsumer) {
            fetchId = new Long(liveData.fetchId);
        } else {
            liveData.getSchema();
            liveData.getCmd();
        }
        final long packedVersion = packVersionAndError(liveData.version, liveData.errorCode);
        // The in-memory object gets the same expiry as the row being written.
        liveData.setExpiredTime(expireTime);
        Object result = manager.insertLiveDataNotificationSync(fetchId, schema, new ActionCallbacks.InsertEntityBuilder() {
            @Override
            public NotificationTableInsertAction build(NotificationTableInsertAction action) {
                return (NotificationTableInsertAction) action.beginBuildEntity()
                        .setNuwaJsonContent(jsonContent)
                        .setDeepLink("")
                        .setReservedText0(layoutPath)
                        .setProducerPkgName(liveData.getPackageName())
                        .setReservedInt0(packedVersion)
                        .setReservedInt1(liveData.fetchId)
                        .setReservedInt2(cmd)
                        .setReservedText1(liveData.fetchFromPkgName)
                        .setReservedText2(liveData.errorMsg)
                        .setBlobData(blobData)
                        .setType(type)
                        .setPriority(liveData.getCmd())
                        .setExpiredTime(expireTime)
                        .endBuildEntity();
            }
        }, cmd);
        // Success means the manager returned any non-null result.
        return result != null;
    }

    /**
     * The error code goes in the high 32 bits and the version in the low 32 bits. The version is
     * masked so that a negative value cannot sign-extend into the error half. For example, version
     * 3 with error 1 gives 0x0000000100000003, which is 4294967299.
     */
    public static long packVersionAndError(int version, int error) {
        long result = (long) error;
        result = (result << 32) & 0xFFFFFFFF00000000L;
        result = (result | (version & 0xFFFFFFFFL));
        return result;
    }

    /**
     * Returns null when the row is missing or any provider call fails; every failure is only
     * logged.
     */
    public static LiveDataImpl queryLiveData(Context context, String scheme, long id) {
        Uri uri = NotificationTable.buildTabUri(scheme, id);
        NotificationTableEntity entity = null;
        ContentProviderClient providerClient = null;
        Cursor cursor = null;

        try {
            providerClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            cursor = providerClient.query(uri, NotificationTable.FULL_PROJECTION.getColumnNames(), "", null, null);
            // Only the first row of the cursor is read.
            if (cursor != null && cursor.moveToFirst()) {
                entity = new NotificationTableEntity(context, cursor);
            } else {
                VipcLog.logWarning("LiveDataUtil", "queryLiveData: can not find   id = " + id);
            }
        } catch (DeadObjectException e) {
            VipcLog.logWarning("LiveDataUtil", "queryLiveData: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            VipcLog.logWarning("LiveDataUtil", "queryLiveData: illegalArgumentException=" + e);
        } catch (Exception e) {
            VipcLog.logWarningWithThrowable("LiveDataUtil", "queryLiveData: " + "exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logWarning("LiveDataUtil", "queryLiveData: " + "error=" + e);
        } finally {
            if (null != providerClient) {
                try {
                    providerClient.release();
                } catch (Exception e) {
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        if (entity != null) {
            LiveDataImpl livedata = new LiveDataImpl(null, -2, null);
            populateFromEntity(livedata, entity);
            return livedata;
        }
        return null;
    }

    /**
     * This is the inverse of packVersionAndError: 4294967299 splits into {3, 1}, returned as
     * version then error. The value must not be null, because unboxing a null throws
     * NullPointerException.
     */
    public static int[] splitLongToInts(Long value) {
        return new int[]{
                (int) (value & 0xFFFFFFFFL),
                (int) ((value & 0xFFFFFFFF00000000L) >> 32)};
    }

    /**
     * Writes the same columns as insertLiveDataWithType, except that fetch id is reset to 0, type
     * is fixed at 1, expiry is fixed at -2 and reserved int 2 is not set. Returns true when at
     * least one row changed.
     */
    public static boolean updateLiveData(ProducerManager manager, Context context, long id, final LiveDataImpl liveData) {
        final String schema = liveData.getSchema();
        final String jsonContent = getStringDataSafe(liveData);
        final byte[] blobData = getBlobDataSafe(liveData);
        final String nuwaViewPath = liveData.getNuwaLayoutPath();
        final long packedVersion = packVersionAndError(liveData.version, liveData.errorCode);
        long number = manager.updateLiveDataNotificationSync(id, schema, new ActionCallbacks.UpdateEntityBuilder() {
            @Override
            public NotificationTableUpdateAction build(NotificationTableUpdateAction action) {
                return (NotificationTableUpdateAction) action.beginBuildEntity()
                        .setNuwaJsonContent(jsonContent)
                        .setDeepLink("")
                        .setReservedText0(nuwaViewPath)
                        .setProducerPkgName(liveData.getPackageName())
                        .setReservedInt0(packedVersion)
                        .setReservedInt1(0L)
                        .setReservedText1(liveData.fetchFromPkgName)
                        .setReservedText2(liveData.errorMsg)
                        .setBlobData(blobData)
                        .setType(1)
                        .setPriority(liveData.getCmd())
                        .setExpiredTime(-2L)
                        .endBuildEntity();
            }
        });
        return number > 0;
    }
}
