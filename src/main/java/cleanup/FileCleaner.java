/*
 * The returned task does no work until it is run, so the caller picks the thread. It empties each
 * directory depth first and then deletes the directory itself.
 */
package cleanup;

import android.content.Context;

import java.io.File;

/**
 * Removes a Nuwa layout's stored files: its copy under the app's files dir and under
 * /data/bbkcore.
 */
public final class FileCleaner {
    private FileCleaner() {
    }

    public static Runnable createCleanupTask(final Context context, final String nuwaFilePath) {
        return new Runnable() {
            @Override
            public void run() {
                delete(new File(context.getFilesDir(), nuwaFilePath));
                delete(new File("/data/bbkcore", nuwaFilePath));
            }
        };
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Failures
        // are ignored.
        file.delete();
    }
}
