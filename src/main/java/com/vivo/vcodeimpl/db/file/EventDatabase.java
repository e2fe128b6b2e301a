/*
 * Exposes the data-event store under file-reporter names. The singleton hands RetryingEntityStore
 * the FileDbOperator instance as its delegate, and each method forwards to the inherited query or
 * deleteBatch.
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcodeimpl.db.entity.FileDbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.interf.RetryingEntityStore;

import java.util.List;

/**
 * The data events' database as the file reporter uses it: one store (FileDbOperator, on
 * Android's SQLite), created on first use.
 */
public final class EventDatabase extends RetryingEntityStore<FileDbEntity> {
    private static final EventDatabase INSTANCE = new EventDatabase();

    private EventDatabase() {
    }

    public static EventDatabase getInstance() {
        return INSTANCE;
    }

    @Override
    protected EntityStore<FileDbEntity> createDelegate() {
        return FileDbOperator.getInstance();
    }

    public List<FileDbEntity> queryByModule(String moduleId) {
        return query(moduleId);
    }

    /** Deletes every stored data event of the module. */
    public void deleteByModule(String moduleId) {
        // Deletes only what query returns for the module; a null or empty result skips
        // deleteBatch.
        List<FileDbEntity> entities = query(moduleId);
        if (entities != null && !entities.isEmpty()) {
            deleteBatch(moduleId, entities);
        }
    }
}
