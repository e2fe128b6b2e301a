/*
 * Static helpers that choose where the apk is stored and check files there. The SDK level and a
 * forced-authority switch from SdkConfig pick shared external storage or app-private files. The
 * permission and access checks follow from that choice.
 */
package com.vivo.upgrade.library.install;

import android.os.Build;
import android.os.Environment;

import com.vivo.upgrade.library.common.SdkConfig;

import java.io.File;

/**
 * Where the library keeps its apk (shared external storage or app-private files) and the file
 * checks it makes there.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns true when the file is gone afterwards, including when it never existed.
        return !file.exists() || file.delete();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.isFile();
    }

    /**
     * The apk goes to shared external storage up to Android M, or when file authority is forced
     * (the same rule as SdkConfig.initDownloadPath).
     */
    public static boolean isSdCardPreferred() {
        // Example: API 23 gives true; API 29 gives true only while the forced switch is on.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || SdkConfig.issForceUseFileAuthority();
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writing the apk to shared storage needs the storage permission.
     */
    public static boolean needsStoragePermission() {
        return isSdCardPreferred();
    }

    public static boolean isScopedStorage() {
        // Scoped storage starts at API 29 (Q).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * App-private files are always reachable; shared storage only while mounted.
     */
    public static boolean hasStorageAccess() {
        // Private storage passes at once. Shared storage passes only while mounted, so an API 23
        // device with no mounted card gets false.
        return !isSdCardPreferred() || isSdCardMounted();
    }
}
