/*
 * Keeps one process name in its own private preferences file through a single shared instance; the
 * Context is passed on each call and nothing is held in memory.
 */
package com.vivo.vcodeimpl.config.storage;

import android.content.Context;

/**
 * The name of the process that first ran the SDK with the memory-saving store, kept so that only
 * that process uses the unprefixed file names.
 */
public final class ProcessNameStore {
    private static final ProcessNameStore INSTANCE = new ProcessNameStore();
    private static final String PREFS = "vcode_process";

    private ProcessNameStore() {
    }

    public static ProcessNameStore getInstance() {
        return INSTANCE;
    }

    public String getStoredProcessName(Context context) {
        // Null until a name has been saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("process_name", null);
    }

    public void saveProcessName(Context context, String processName) {
        // apply writes in the background, and a later call replaces the earlier name.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("process_name", processName).apply();
    }
}
