/*
 * Holds process-wide bus settings: a map from storage names to Storage objects, the default
 * storage name and a Scheduler, built by Builder and kept in a static singleton by init.
 * getDefaultStorageKey, getScheduler and getStorage throw IllegalStateException until an init
 * overload has run, and a later init replaces the whole configuration. The class also keeps the
 * application context and wraps ContentResolver notification and observer registration, which
 * CallProxy uses to signal between client and server through URIs.
 */
package com.vivo.vipc.databus;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;

import com.vivo.vipc.databus.interfaces.Scheduler;
import com.vivo.vipc.databus.storage.MemoryStorage;
import com.vivo.vipc.databus.storage.MmkvStorage;
import com.vivo.vipc.databus.storage.SQLiteSdCardStorage;
import com.vivo.vipc.databus.storage.SQLiteStorage;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.pririrex.sdk.VipcLog;

public class BusConfig {
    private static final String TAG = "BusConfig";
    /**
     * Written only inside the synchronized init methods and read through the synchronized
     * getInstance.
     */
    private static volatile BusConfig mInstance;
    /**
     * Null until init, so registerContentObserver and unregisterContentObserver fail if they are
     * called before it.
     */
    private static Context applicationContext;
    /**
     * Passed as the flags argument of ContentResolver.notifyChange on API level R and above.
     */
    public static final int NOTIFY_NO_DELAY = 1 << 15;
    /**
     * Keyed by storage name, for example "memory" or "SQLite"; a name that build did not fill maps
     * to nothing.
     */
    private Map<String, Storage> storageMap;
    private String defaultStorage;
    private Scheduler scheduler;

    private BusConfig(Builder builder) {
        storageMap = builder.storageMap;
        defaultStorage = builder.defaultStorage;
        scheduler = builder.scheduler;
    }

    public static String getDefaultStorageKey() {
        return getInstance().defaultStorage;
    }

    /**
     * Shared by every static getter, so none of them can run against an uninitialised config.
     */
    private static synchronized BusConfig getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("BusConfig not initialized");
        }
        return mInstance;
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }

    /**
     * Returns null for an unknown name; CallProxy checks for that and turns it into an error
     * response.
     */
    public static Storage getStorage(String storageName) {
        return getInstance().storageMap.get(storageName);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * An empty Builder gives default storage "memory", all four built-in storage names and the
     * default Schedulers instance.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        // The application context is kept instead of the given one, so the static field does not
        // hold a short-lived component.
        applicationContext = context.getApplicationContext();
        mInstance = new Builder().build();
        VipcLog.logDebug(TAG, "BusConfig init 1");
    }

    public static synchronized void init(Context context, Builder builder) {
        if (context == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        applicationContext = context.getApplicationContext();
        // The new config keeps the builder's storage map object itself, so addStorage calls on
        // this builder afterwards change the live map.
        mInstance = builder.build();
        VipcLog.logDebug(TAG, "BusConfig init 2");
    }

    @SuppressLint("WrongConstant")
    public static void notifyChange(Context context, Uri uri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        ContentResolver resolver = context.getContentResolver();
        // The overload that takes flags exists only from API level R; older devices use the
        // two-argument form.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            resolver.notifyChange(uri, null, NOTIFY_NO_DELAY);
        } else {
            resolver.notifyChange(uri, null);
        }
        VipcLog.logDebug(TAG, "notifyChange--uri:" + uri.toString());
    }

    public static void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver contentObserver) {
        getApplicationContext().getContentResolver().registerContentObserver(uri, notifyForDescendants, contentObserver);
    }

    public static void unregisterContentObserver(ContentObserver contentObserver) {
        getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Every setting is optional; build fills in defaults for whatever was not set.
     */
    public static class Builder {
        private Map<String, Storage> storageMap = new HashMap<>(4);
        private String defaultStorage;
        private List<String> supportStorageList;
        private Scheduler scheduler;

        public Builder defaultStorage(String storageName) {
            this.defaultStorage = storageName;
            return this;
        }

        public Builder supportStorage(String... storageNames) {
            // mutable copy, build() may add the default storage to it
            this.supportStorageList = new ArrayList<>(Arrays.asList(storageNames));
            return this;
        }

        /**
         * A storage added here wins over the built-in one with the same name, because build only
         * adds built-ins for names still missing from the map.
         */
        public Builder addStorage(String storageName, Storage storage) {
            storageMap.put(storageName, storage);
            return this;
        }

        public Builder scheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        /**
         * Example: defaultStorage("SQLiteSdCard") with supportStorage("memory") gives the list
         * ["memory", "SQLiteSdCard"], and the map gets MemoryStorage and SQLiteSdCardStorage but
         * no mmkv or SQLite entry.
         */
        private BusConfig build() {
            if (defaultStorage == null) {
                defaultStorage = "memory";
            }
            if (supportStorageList == null) {
                supportStorageList = new ArrayList<>(Arrays.asList(
                        "mmkv",
                        "SQLite",
                        "SQLiteSdCard",
                        "memory"));
            }

            // Adds the default name to the list, so a built-in default always gets an instance
            // below; a custom default name still needs addStorage, or getStorage returns null for
            // it.
            if (!supportStorageList.contains(defaultStorage)) {
                supportStorageList.add(defaultStorage);
            }

            // Each built-in is created only if its name is supported and no storage was already
            // added under that name.
            if (supportStorageList.contains("SQLite") && !storageMap.containsKey("SQLite")) {
                SQLiteStorage sqLiteStorage = SQLiteStorage.getInstance();
                storageMap.put("SQLite", sqLiteStorage);
            }

            if (supportStorageList.contains("SQLiteSdCard") && !storageMap.containsKey("SQLiteSdCard")) {
                SQLiteSdCardStorage sqLiteSdCardStorage = SQLiteSdCardStorage.getInstance();
                storageMap.put("SQLiteSdCard", sqLiteSdCardStorage);
            }

            if (supportStorageList.contains("memory") && !storageMap.containsKey("memory")) {
                MemoryStorage memoryStorage = MemoryStorage.getInstance();
                storageMap.put("memory", memoryStorage);
            }

            if (supportStorageList.contains("mmkv") && !storageMap.containsKey("mmkv")) {
                MmkvStorage mmkvStorage = MmkvStorage.getInstance();
                storageMap.put("mmkv", mmkvStorage);
            }
            // Falls back to the shared Schedulers instance when no scheduler was given.
            if (scheduler == null) {
                scheduler = Schedulers.getInstance();
            }

            return new BusConfig(this);
        }
    }

    @Deprecated
    private static boolean inStrictMode() {
        return true;
    }

}
