/*
 * Names the notification table's columns and builds the content uris used to reach it. buildTabUri
 * makes the uri of a given package's table from that package and VipcDbConstants.sAuthoritySuffix.
 * getTableUri builds this process's own table uri from VipcDbConstants.sAuthority, after
 * validateAuthority, and caches it. The notify-uri builders append a module path's segments to
 * either uri, giving each module its own uri below the table. FULL_PROJECTION asks for every
 * column that NotificationTableEntity reads.
 */
package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

/**
 * The notification table: what producers publish (notifications and LiveData rows). Its columns
 * are those app.database.DatabaseHelper creates.
 */
public final class NotificationTable implements BaseColumns {
    public static final String TABLE_NAME = "notification";
    /**
     * Null until the first getTableUri call, which fills it; later calls reuse it.
     */
    public static Uri sTableUri;

    public static final String PRODUCER_PKG_NAME = "producer_pkg_name";
    public static final String MODULE_PATH = "module_path";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NUWA_JSON_CONTENT = "nuwa_json_content";
    public static final String DEEP_LINK = "deep_link";
    public static final String PRIORITY = "priority";
    public static final String TYPE = "type";
    public static final String CREATED_TIME = "created_time";
    public static final String UPDATED_TIME = "updated_time";
    public static final String EXPIRED_TIME = "expired_time";
    public static final String BLOB_DATA = "blob_data";
    public static final String RESERVED_INT0 = "reserved_int0";
    public static final String RESERVED_INT1 = "reserved_int1";
    public static final String RESERVED_INT2 = "reserved_int2";
    public static final String RESERVED_TEXT0 = "reserved_txt0";
    public static final String RESERVED_TEXT1 = "reserved_txt1";
    public static final String RESERVED_TEXT2 = "reserved_txt2";

    /**
     * Built when the class loads, with every column once and _ID first.
     */
    public static final ProjectionMap FULL_PROJECTION = ProjectionMap.builder()
            .add(_ID)
            .add(PRODUCER_PKG_NAME)
            .add(MODULE_PATH)
            .add(NOTIFICATION_ID)
            .add(NUWA_JSON_CONTENT)
            .add(DEEP_LINK)
            .add(PRIORITY)
            .add(TYPE)
            .add(CREATED_TIME)
            .add(UPDATED_TIME)
            .add(EXPIRED_TIME)
            .add(BLOB_DATA)
            .add(RESERVED_INT0)
            .add(RESERVED_INT1)
            .add(RESERVED_INT2)
            .add(RESERVED_TEXT0)
            .add(RESERVED_TEXT1)
            .add(RESERVED_TEXT2)
            .build();

    private NotificationTable() {
    }

    /**
     * The table uri of the producer whose package is authorityPrefix.
     */
    public static Uri buildTabUri(String authorityPrefix) {
        // Null or "" throws IllegalArgumentException; the two-argument notify builder below passes
        // producerPkgName here, so a blank package with a real module path throws too.
        if (TextUtils.isEmpty(authorityPrefix)) {
            throw new IllegalArgumentException("invalid authority prefix");
        }
        return Uri.parse("content://" + authorityPrefix + VipcDbConstants.sAuthoritySuffix + "/" + TABLE_NAME);
    }

    public static Uri buildTabUri(String authorityPrefix, long id) {
        // The id becomes one more path segment, so id 7 gives .../notification/7.
        return buildTabUri(authorityPrefix).buildUpon().appendPath(String.valueOf(id)).build();
    }

    /**
     * The table uri of this process's provider.
     */
    public static Uri getTableUri() {
        // validateAuthority runs only while nothing is cached; once cached, the uri is returned
        // even if sAuthority has changed since.
        if (sTableUri == null) {
            VipcDbConstants.validateAuthority();
            sTableUri = Uri.parse("content://" + VipcDbConstants.sAuthority + "/" + TABLE_NAME);
        }
        return sTableUri;
    }

    private static Uri.Builder appendModulePath(Uri.Builder builder, String modulePath) {
        // appendPath encodes each piece, so the path is split first to keep its slashes as
        // separators; empty pieces are skipped, so "/a//b/" adds just segments a and b.
        for (String segment : modulePath.split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return builder;
    }

    /**
     * The uri that changes of a module's rows are notified on, or null without a module path.
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String modulePath) {
        // Null or "" returns null, so callers must check before calling build() on the result.
        if (TextUtils.isEmpty(modulePath)) {
            return null;
        }
        // Goes through getTableUri, so the first use also validates this process's authority.
        return appendModulePath(getTableUri().buildUpon(), modulePath);
    }

    public static Uri.Builder buildNotifyUriWithModulePathSegments(String producerPkgName, String modulePath) {
        if (TextUtils.isEmpty(modulePath)) {
            return null;
        }
        return appendModulePath(buildTabUri(producerPkgName).buildUpon(), modulePath);
    }
}
