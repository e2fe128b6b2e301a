/*
 * Holds VIPC constants and static helpers that name content-provider authorities, build and parse
 * "module" URIs, and derive per-package database file names under a fixed directory. The one
 * mutable state is sAuthority, which starts empty and is filled by initAuthorityPrefix;
 * validateAuthority throws until that call has happened, so initialization must come before any
 * code that validates. The producer checks turn a package name or a URI into an authority and ask
 * the PackageManager whether a provider resolves for it.
 */
package com.vivo.vipc.common.database.constants;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.utils.BuildInfo;

import app.pririrex.sdk.VipcLog;

/**
 * 用来记录一些通用常量的一些工具类
 */
public final class VipcDbConstants {

    private static final String TAG = "VipcDbConstants";

    public static final int ENABLE_ENCRYPT = 1;
    public static final int DISABLE_ENCRYPT = 2;

    // MODULE URI相关
    public static final String MODULE_SCHEME = "module";
    public static final String MODULE_AUTHORITY = "com.vivo.vipc";
    public static final String SEND_VIPC_EVENT = "send_vipc_event";
    public static final String FECTH_LIVE_DATA = "fetchlive_data";

    /**
     * Despite its name, getDatabaseName places this text before the package name, not after it.
     */
    private static final String DATABASE_NAME_SUFFIX = "vipc_";
    public static final String VIVO_DATA_BBKCORE_DIR_PATH = "/data/bbkcore";
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "vipc.db";
    public static final String DATABASE_FILE_JOURNAL_SUFFIX = "-journal";
    public static final String VIPC_IO_ERROR_RECORD_FILE_NAME = "vipc_io_error_record.txt";

    private VipcDbConstants() {
    }

    /**
     * 初始化authority前缀。
     *
     * @param prefix authority的前缀
     */
    public static void initAuthorityPrefix(String prefix) {
        // Example: a prefix of "com.example.app" gives sAuthority "com.example.app.vipc". Each
        // call overwrites the previous value.
        sAuthority = prefix + sAuthoritySuffix;
        VipcLog.logDebug(TAG, "initAuthorityPrefix: sAuthority=" + sAuthority);
    }

    /**
     * Public and mutable; an empty value means initAuthorityPrefix has not run yet, which
     * validateAuthority treats as an error.
     */
    public static String sAuthority = "";
    public static final String sAuthoritySuffix = ".vipc";

    /**
     * 检测Vipc authority是否初始化。
     */
    public static void validateAuthority() {
        // TextUtils.isEmpty treats both null and "" as uninitialized; the exception is logged
        // first and then thrown to the caller.
        if (TextUtils.isEmpty(sAuthority)) {
            IllegalArgumentException exception = new IllegalArgumentException("Vipc Provider is not initialized yet,have you declared the VipcProvider?");
            VipcLog.logErrorWithThrowable(TAG, "invalid authority", exception);
            throw exception;
        }
    }

    /**
     * 检查Producer是否存在。
     *
     * @param producerPkgName 生产者模块的包名
     * @return 生产者存在
     */
    public static boolean checkProducerExist(final Context context, final String producerPkgName) {
        VipcLog.logDebug(TAG, "checkProducerExist: producerPkgName=" + producerPkgName);
        // Rejecting an empty name here prevents a lookup of the bare suffix ".vipc" as an
        // authority.
        if (TextUtils.isEmpty(producerPkgName)) {
            VipcLog.logError(TAG, "checkProducerExist: producer pkg name is null");
            return false;
        }
        // Example: "com.example.app" is looked up as the authority "com.example.app.vipc".
        return checkProviderExist(context, producerPkgName + sAuthoritySuffix);
    }

    /**
     * 检查Producer是否存在。
     *
     * @param uri 生产者Uri
     * @return 生产者存在
     */
    public static boolean checkProducerExist(final Context context, final Uri uri) {
        VipcLog.logDebug(TAG, "checkProducerExist: uri=" + uri);
        if (uri == null) {
            VipcLog.logError(TAG, "checkProducerExist: uri is null");
            return false;
        }
        // Unlike the package-name overload, the URI's authority is used as-is with no suffix
        // appended, so the URI must already carry the full provider authority.
        return checkProviderExist(context, uri.getAuthority());
    }

    public static boolean checkProviderExist(final Context context, final String authority) {
        VipcLog.logDebug(TAG, "checkProviderExist: authority=" + authority);
        if (context == null) {
            VipcLog.logError(TAG, "checkProviderExist: context is null");
            return false;
        }
        if (TextUtils.isEmpty(authority)) {
            VipcLog.logError(TAG, "checkProviderExist: producer pkg name is null");
            return false;
        }
        // resolveContentProvider returns null when no provider is registered under the authority,
        // so the result is true exactly when a provider resolves.
        ProviderInfo p = context.getPackageManager().resolveContentProvider(authority, 0);
        VipcLog.logVerbose(TAG, "checkProviderExist: p=" + p);
        boolean result = p != null;
        VipcLog.logDebug(TAG, "checkProviderExist: exist=" + result);
        return result;
    }

    public static String buildModulePath(final String producerPkgName, final String... modules) {
        // The package name must contain at least one dot. A null modules array throws, while an
        // empty array is accepted and yields a URI with no path.
        if (TextUtils.isEmpty(producerPkgName) || producerPkgName.indexOf(".") == -1 || modules == null) {
            IllegalArgumentException exception = new IllegalArgumentException("invalid argument will cause vipc can't work correctly");
            VipcLog.logErrorWithThrowable(TAG, "invalid argument producer pkg name or modules", exception);
            throw exception;
        }
        Uri.Builder builder = new Uri.Builder().scheme(MODULE_SCHEME).authority(producerPkgName);
        for (String moduleSegment : modules) {
            builder.appendPath(moduleSegment);
        }
        Uri uri = builder.build();
        String resultUri = uri.toString();
        VipcLog.logDebug(TAG, "buildModulePath: " + resultUri);
        return resultUri;
    }

    public static String getModulePath(final String moduleFullPath) {
        VipcLog.logDebug(TAG, "getModulePath: moduleFullPath=" + moduleFullPath);
        if (TextUtils.isEmpty(moduleFullPath)) {
            return null;
        }
        Uri uri = Uri.parse(moduleFullPath);
        final String result = uri.getPath();
        VipcLog.logDebug(TAG, "getModulePath: result=" + result);
        return result;
    }

    public static String getDatabaseName(final Context context) {
        // Dots are replaced before ".db" is appended, so the extension keeps its dot:
        // "com.example.app" becomes "vipc_com_example_app.db".
        return (DATABASE_NAME_SUFFIX + BuildInfo.getPackageName(context)).replaceAll("\\.", "_") + ".db";
    }

    public static String getDatabasePath(final Context context) {
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseName(context);
    }

    public static String getDatabaseJournalName(final Context context) {
        // The name follows the SQLite convention of a rollback journal named after its database,
        // e.g. "vipc_com_example_app.db-journal".
        return getDatabaseName(context) + DATABASE_FILE_JOURNAL_SUFFIX;
    }

    public static String getDatabaseJournalPath(final Context context) {
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseJournalName(context);
    }

    public static String getProducerPkgNameFromUri(final Uri uri) {
        VipcLog.logDebug(TAG, "getProducerPkgNameFromUri: uri=" + uri);
        if (uri == null) {
            VipcLog.logError(TAG, "getProducerPkgNameFromUri: uri is null");
            return null;
        }
        // String.replace removes every occurrence of ".vipc" in the authority, e.g.
        // "com.example.app.vipc" becomes "com.example.app".
        final String pkgName = uri.getAuthority().replace(sAuthoritySuffix, "");
        VipcLog.logVerbose(TAG, "getProducerPkgNameFromUri: pkgName=" + pkgName);
        return pkgName;
    }
}
