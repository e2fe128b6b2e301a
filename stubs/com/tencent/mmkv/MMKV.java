/*
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose Maven Central AAR needs
 * its native library and does not load on the JVM. Only the calls the SDK makes are here:
 * initialize (which prepares the store's folder under the app's files, as MMKV does) and the log
 * level.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public class MMKV {
    private static String sRootDir;
    private static MMKVLogLevel sLogLevel = MMKVLogLevel.LevelInfo;

    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sRootDir = dir.getAbsolutePath();
        return sRootDir;
    }

    public static void setLogLevel(MMKVLogLevel level) {
        // Only stored here and never read, where MMKV hands the level to its native logger.
        sLogLevel = level;
    }
}
