/*
 * Gives the trace uploader a singleton over RetryingEntityStore whose delegate is the shared
 * TraceDbStore. Each public method forwards to one inherited operation; upload triggering and
 * expiry cleanup appear as triggerUpload and finishUpload.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.interf.RetryingEntityStore;
import com.vivo.vcodeimpl.db.trace.store.TraceDbStore;

import java.util.List;

/**
 * The trace events' database as the trace uploader uses it: one store (TraceDbStore, on
 * Android's SQLite), created on first use.
 */
public final class TraceDbManager extends RetryingEntityStore<TraceDbEntity> {
    private static final TraceDbManager INSTANCE = new TraceDbManager();

    private TraceDbManager() {
    }

    public static TraceDbManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected EntityStore<TraceDbEntity> createDelegate() {
        // Always the shared TraceDbStore instance.
        return TraceDbStore.getInstance();
    }

    public void insertAll(List<TraceDbEntity> entities) {
        insertBatch(entities);
    }

    public int deleteEntity(TraceDbEntity entity) {
        return delete(entity);
    }

    /**
     * Passes the module id along with the list and returns the inherited deleteBatch result.
     */
    public int deleteEntities(String moduleId, List<TraceDbEntity> entities) {
        return deleteBatch(moduleId, entities);
    }

    public List<TraceDbEntity> queryByModule(String moduleId) {
        return query(moduleId);
    }

    /** Deletes every stored trace of the module. */
    public void deleteByModule(String moduleId) {
        // Reads the module's traces, then deletes them in one batch. A null or empty read skips
        // the delete, and traces written between the two steps remain.
        List<TraceDbEntity> entities = query(moduleId);
        if (entities != null && !entities.isEmpty()) {
            deleteBatch(moduleId, entities);
        }
    }

    public void triggerUpload(String moduleId) {
        uploadIfNeeded(moduleId);
    }

    /** After an upload round: drops the module's expired rows. */
    public void finishUpload(String moduleId) {
        clearExpired(moduleId);
    }
}
