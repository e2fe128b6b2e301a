/*
 * Routes events to SingleEventReporter, FileEventReporter and TraceUploader. The dispatch methods
 * pass one event on for immediate upload, and the store methods save it for later. handleModule
 * and onModuleUninstalled ask all three to upload a module's stored events, the first passing
 * false and the second true. stopAll blocks only these two database-driven uploads; dispatch and
 * store keep working.
 */
package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.singleupload.SingleEventReporter;
import com.vivo.vcodeimpl.trace.TraceUploader;
import com.vivo.vcodeimpl.upload.FileEventReporter;

/**
 * Hands events to the three reporters (single events, data files, traces): dispatch sends one
 * now, store keeps it in the database, handleModule uploads what a module has stored. After
 * stopAll, stored events stay where they are.
 */
public final class ModuleUninstallHandler {
    private static final ModuleUninstallHandler INSTANCE = new ModuleUninstallHandler();
    /**
     * Volatile so that a stop set on one thread is seen by uploads on others; nothing here resets
     * it once set.
     */
    private volatile boolean mStopped;

    private ModuleUninstallHandler() {
    }

    public static ModuleUninstallHandler getInstance() {
        return INSTANCE;
    }

    public void dispatch(SingleEvent event) {
        SingleEventReporter.getInstance().reportImmediately(event);
    }

    public void dispatch(DataEvent event) {
        FileEventReporter.getInstance().reportImmediate(event);
    }

    public void dispatch(TraceDbEntity entity) {
        TraceUploader.getInstance().uploadImmediately(entity);
    }

    public void store(SingleEvent event) {
        SingleEventReporter.getInstance().storeEvent(event);
    }

    public void store(DataEvent event) {
        FileEventReporter.getInstance().saveDelayedEvent(event, false);
    }

    public void store(TraceDbEntity entity) {
        TraceUploader.getInstance().saveEvent(entity);
    }

    public void handleModule(String moduleId) {
        if (mStopped) {
            return;
        }
        // The flag is checked once at entry, so a stopAll that arrives during these calls does not
        // halt the reporters already asked.
        SingleEventReporter.getInstance().reportFromDatabase(moduleId, false);
        FileEventReporter.getInstance().reportFromDb(moduleId, false);
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, false);
    }

    /** A module that is going away sends all it has stored, at once. */
    public void onModuleUninstalled(String moduleId) {
        if (mStopped) {
            return;
        }
        SingleEventReporter.getInstance().reportFromDatabase(moduleId, true);
        FileEventReporter.getInstance().reportFromDb(moduleId, true);
        TraceUploader.getInstance().uploadTraceFromDb(moduleId, true);
    }

    public void stopAll() {
        mStopped = true;
    }
}
