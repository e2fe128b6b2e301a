/*
 * Exposes the single-event store under reporter-facing names. The eagerly built singleton gives
 * RetryingEntityStore the SingleEventStore instance as its delegate. Every public method forwards
 * to one inherited operation: insertBatch, delete, deleteBatch, query, clearExpired or
 * uploadIfNeeded.
 */
package com.vivo.vcodeimpl.db.event;

import com.vivo.vcodeimpl.db.entity.EventEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.interf.RetryingEntityStore;
import com.vivo.vcodeimpl.db.single.SingleEventStore;

import java.util.List;

/**
 * The single events' database as the reporter uses it: one store (SingleEventStore, on Android's
 * SQLite), created on first use.
 */
public final class EventDatabase extends RetryingEntityStore<EventEntity> {
    private static final EventDatabase INSTANCE = new EventDatabase();

    private EventDatabase() {
    }

    public static EventDatabase getInstance() {
        return INSTANCE;
    }

    @Override
    protected EntityStore<EventEntity> createDelegate() {
        return SingleEventStore.getInstance();
    }

    public void insertAll(List<EventEntity> entities) {
        insertBatch(entities);
    }

    /**
     * Returns the count given by the inherited delete.
     */
    public int deleteEvent(EventEntity entity) {
        return delete(entity);
    }

    public int deleteEvents(String moduleId, List<EventEntity> entities) {
        return deleteBatch(moduleId, entities);
    }

    /** Deletes every stored event of the module. */
    public void deleteByModule(String moduleId) {
        // Works in two steps: read the module's rows, then delete them in one batch. A null or
        // empty read makes no delete call, and rows stored between the two steps remain.
        List<EventEntity> entities = query(moduleId);
        if (entities != null && !entities.isEmpty()) {
            deleteBatch(moduleId, entities);
        }
    }

    /** After an upload round: drops the module's expired rows and keeps it within its cap. */
    public void releaseModule(String moduleId) {
        clearExpired(moduleId);
    }

    public List<EventEntity> querySingleEvents(String moduleId) {
        return query(moduleId);
    }

    public void triggerSingleUpload(String moduleId) {
        uploadIfNeeded(moduleId);
    }
}
