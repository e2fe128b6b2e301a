/*
 * Describes the register table, which holds one metadata row per producer or consumer. It defines
 * the column names, the source-type and wake-up flag values, the column defaults, the SQL that
 * creates the table, two column projections, the list of encrypted columns and the content URIs.
 * Everything is static. getTableUri builds its URI once from VipcDbConstants.sAuthority and caches
 * it in sTableUri, while buildTabUri derives a URI from a caller-supplied prefix without caching.
 */
package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import app.pririrex.sdk.VipcLog;

/**
 * 元数据描述
 * 数据由producer和consumer写入
 */
public final class RegisterTable implements BaseColumns {
    private static final String TAG = "RegisterTable";
    public static final String TABLE_NAME = "register";
    /**
     * Set by the first getTableUri call and reused afterwards; it is public and not final, so any
     * code that assigns it changes what every later getTableUri call returns.
     */
    public static Uri sTableUri;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {}
    public static final int SOURCE_TYPE_PRODUCER = 0;
    public static final int SOURCE_TYPE_CONSUMER = 1;
    public static final int SOURCE_TYPE_UNKNOWN = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface WakeUpFlag {}
    /**
     * Wake-up flags are single bits combined in the wake_up_flag column, e.g. 1|2 = 3 sets both
     * the content-observer bit and the broadcast bit.
     */
    public static final int WAKE_UP_FLAG_CONTENT_OBSERVER = 1;
    public static final int WAKE_UP_FLAG_BROADCAST = 1<<1;//2
    public static final int WAKE_UP_FLAG_START = 1<<2;//4

    /**
     * Package-private, so the class cannot be instantiated outside this package and is reached
     * through its static members.
     */
    RegisterTable(){}

    public static final String SOURCE_TYPE = "source_type";//@SourceType Int
    public static final String PKG_NAME = "pkg_name";//Text(TABLE_NAME.PKG_NAME)
    public static final String VERSION_CODE = "version_code";//Int(版本)
    public static final String VERSION_NAME = "version_name";//Text(版本)
    public static final String MODULE_PATH = "module_path";//Text(模块路径)
    /*存储的路径放到/data/bbkcore 目录下面*/
    public static final String NUWA_LAYOUT_FILE_PATH = "nuwa_layout_file_path";//Text(Nuwa布局文件路径)
    public static final String WAKE_UP_FLAG = "wake_up_flag";//@WakeUpFlag
    public static final String SDK_VERSION = "sdk_version";

    //Reserved column list
    public static final String RESERVED_INT0 = "reserved_int0";
    public static final String RESERVED_INT1 = "reserved_int1";
    public static final String RESERVED_INT2 = "reserved_int2";
    public static final String RESERVED_INT3 = "reserved_int3";
    public static final String RESERVED_INT4 = "reserved_int4";
    public static final String RESERVED_TEXT0 = "reserved_txt0";
    public static final String RESERVED_TEXT1 = "reserved_txt1";
    public static final String RESERVED_TEXT2 = "reserved_txt2";
    public static final String RESERVED_TEXT3 = "reserved_txt3";
    public static final String RESERVED_TEXT4 = "reserved_txt4";
    public static final String RESERVED_TEXT5 = "reserved_txt5";
    public static final String RESERVED_TEXT6 = "reserved_txt6";
    public static final String RESERVED_TEXT7 = "reserved_txt7";
    public static final String RESERVED_TEXT8 = "reserved_txt8";
    public static final String RESERVED_TEXT9 = "reserved_txt9";

    public static final String NUWA_LAYOUT_DIR_PATH = "/data/bbkcore";
    public static final String NUWA_ASSET_DIR_PATH = "vipc";

    //default value constants
    public static final int DEFAULT_SOURCE_TYPE = SOURCE_TYPE_UNKNOWN;
    /**
     * Column default used in the CREATE statement: 0 sets no wake-up bit at all.
     */
    public static final int DEFAULT_WAKE_UP_FLAG = 0;
    public static final int DEFAULT_PRODUCER_WAKE_UP_FLAG = 0;
    public static final int DEFAULT_CONSUMER_WAKE_UP_FLAG = 1;//默认使用contentObserver的方式通知consumer
    /**
     * Same value as INVALID_RESERVED_INT (-1), and the default of every reserved integer column.
     */
    public static final int DEFAULT_RESERVED_INT = -1;

    //Columns whose values are stored encrypted.
    public static final List<String> ENCRYPT_COLUMNS = new ArrayList<>();
    static {
        // The list is a public mutable ArrayList filled once when the class loads; _ID, pkg_name,
        // module_path and the integer columns are not in it.
        ENCRYPT_COLUMNS.add(VERSION_NAME);
        ENCRYPT_COLUMNS.add(NUWA_LAYOUT_FILE_PATH);
        ENCRYPT_COLUMNS.add(SDK_VERSION);
    }
    /**
     * Projection of the nine core columns, _ID through sdk_version, without any reserved column.
     */
    public static final ProjectionMap SUGGESTED_PROJECTION = ProjectionMap.builder()
            .add(_ID)
            .add(SOURCE_TYPE)
            .add(PKG_NAME)
            .add(VERSION_CODE)
            .add(VERSION_NAME)
            .add(MODULE_PATH)
            .add(NUWA_LAYOUT_FILE_PATH)
            .add(WAKE_UP_FLAG)
            .add(SDK_VERSION)
            .build();

    /**
     * The same nine core columns followed by all fifteen reserved ones (five integer, ten text),
     * matching every column the CREATE statement defines.
     */
    public static final ProjectionMap FULL_PROJECTION = ProjectionMap.builder()
            .add(_ID)
            .add(SOURCE_TYPE)
            .add(PKG_NAME)
            .add(VERSION_CODE)
            .add(VERSION_NAME)
            .add(MODULE_PATH)
            .add(NUWA_LAYOUT_FILE_PATH)
            .add(WAKE_UP_FLAG)
            .add(SDK_VERSION)
            .add(RESERVED_INT0)
            .add(RESERVED_INT1)
            .add(RESERVED_INT2)
            .add(RESERVED_INT3)
            .add(RESERVED_INT4)
            .add(RESERVED_TEXT0)
            .add(RESERVED_TEXT1)
            .add(RESERVED_TEXT2)
            .add(RESERVED_TEXT3)
            .add(RESERVED_TEXT4)
            .add(RESERVED_TEXT5)
            .add(RESERVED_TEXT6)
            .add(RESERVED_TEXT7)
            .add(RESERVED_TEXT8)
            .add(RESERVED_TEXT9)
            .build();

    /**
     * Text columns default to the empty string and reserved integers to -1; module_path is the
     * only NOT NULL column with no default, so an insert without it fails. DEFAULT_VERSION is
     * referenced before its declaration but, being a compile-time constant, is inlined as -1.
     */
    public static final String CREATION_SQL_STATEMENT = "CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            //vipc core table elements
            + SOURCE_TYPE + " INTEGER DEFAULT " + DEFAULT_SOURCE_TYPE + ","
            + PKG_NAME + " TEXT DEFAULT '',"
            + VERSION_CODE + " INTEGER DEFAULT " + RegisterTable.DEFAULT_VERSION + ","
            + VERSION_NAME + " TEXT DEFAULT '',"
            + MODULE_PATH + " TEXT NOT NULL,"
            + NUWA_LAYOUT_FILE_PATH + " TEXT DEFAULT '',"
            + WAKE_UP_FLAG + " INTEGER DEFAULT " + DEFAULT_WAKE_UP_FLAG + ","
            + SDK_VERSION + " TEXT DEFAULT '',"  //current vipc sdk
            //reserved
            + RESERVED_INT0 + " INTEGER DEFAULT " + DEFAULT_RESERVED_INT + ","
            + RESERVED_INT1 + " INTEGER DEFAULT " + DEFAULT_RESERVED_INT + ","
            + RESERVED_INT2 + " INTEGER DEFAULT " + DEFAULT_RESERVED_INT + ","
            + RESERVED_INT3 + " INTEGER DEFAULT " + DEFAULT_RESERVED_INT + ","
            + RESERVED_INT4 + " INTEGER DEFAULT " + DEFAULT_RESERVED_INT + ","
            + RESERVED_TEXT0 + " TEXT DEFAULT '',"
            + RESERVED_TEXT1 + " TEXT DEFAULT '',"
            + RESERVED_TEXT2 + " TEXT DEFAULT '',"
            + RESERVED_TEXT3 + " TEXT DEFAULT '',"
            + RESERVED_TEXT4 + " TEXT DEFAULT '',"
            + RESERVED_TEXT5 + " TEXT DEFAULT '',"
            + RESERVED_TEXT6 + " TEXT DEFAULT '',"
            + RESERVED_TEXT7 + " TEXT DEFAULT '',"
            + RESERVED_TEXT8 + " TEXT DEFAULT '',"
            + RESERVED_TEXT9 + " TEXT DEFAULT ''"
            + ");";

    public static final int INVALID_VERSION = -1;
    public static final int INVALID_RESERVED_INT = -1;
    /**
     * Default of the version_code column, so a row inserted without version_code reads back
     * INVALID_VERSION.
     */
    public static final int DEFAULT_VERSION = INVALID_VERSION;

    public static Uri buildTabUri(String authority) {
        // An empty or null authority is logged together with the exception and then rethrown, so
        // callers get an IllegalArgumentException rather than a malformed URI.
        if (TextUtils.isEmpty(authority)) {
            IllegalArgumentException e = new IllegalArgumentException("invalid authority prefix");
            VipcLog.logErrorWithThrowable(TAG, "invalid authorityPrefix", e);
            throw e;
        }
        Uri uri = Uri.parse("content://" + authority + ".vipc/" + TABLE_NAME);
        VipcLog.logDebug(TAG,"buildTabUri: result=" + uri);
        return uri;
    }

    public static Uri getTableUri() {
        // After the first call this branch returns the cached URI without checking the authority
        // again, so a later change to sAuthority is not picked up.
        if (sTableUri != null) {
            VipcLog.logDebug(TAG,"getTableUri: sTableUri=" + sTableUri);
        } else {
            VipcDbConstants.validateAuthority();
            sTableUri = Uri.parse("content://" + VipcDbConstants.sAuthority
                    + "/" + TABLE_NAME);
            VipcLog.logDebug(TAG,"getTableUri: sTableUri parsed=" + sTableUri);
        }
        return sTableUri;
    }
}
