/*
 * Wraps an EntityStore built lazily by createDelegate and forwards every EntityStore call to it.
 * When no delegate exists yet, each method first calls initTable with a module id (taken from its
 * argument, or from the entity or first list entry) and then calls itself again. Each null result
 * from createDelegate raises a shared failure counter. Once that counter reaches three, calls stop
 * retrying and return a fallback: null from query, 0 from getModuleCount, -1 from the delete
 * methods, and nothing from the void methods.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import com.vivo.vcodeimpl.params.ListUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RetryingEntityStore<T extends DbEntity> extends ConsoleMessageAdapter implements EntityStore<T> {
    private EntityStore<T> delegate;

    /**
     * Shared by all methods and never reset, so after three null results from createDelegate every
     * later call goes straight to its fallback.
     */
    private final AtomicInteger failCount = new AtomicInteger(0);

    @Override
    public synchronized void initTable(String moduleId) {
        delegate = createDelegate();
        if (delegate == null) {
            failCount.getAndIncrement();
        } else {
            delegate.initTable(moduleId);
        }
    }

    @Override
    public void clearExpired(String moduleId) {
        if (delegate == null) {
            // Example with createDelegate always returning null: the first call recurses through
            // initTable three times (failCount 0 to 1 to 2 to 3) and then returns; later calls
            // skip initTable entirely.
            if (failCount.get() < 3) {
                initTable(moduleId);
                clearExpired(moduleId);
            }

            return;
        }

        delegate.clearExpired(moduleId);
    }

    @Override
    public List<T> query(String moduleId) {
        if (delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                return query(moduleId);
            }

            return null;
        }
        return delegate.query(moduleId);
    }

    @Override
    public int getModuleCount(String moduleId) {
        if (delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                return getModuleCount(moduleId);
            }

            return 0;
        }
        return delegate.getModuleCount(moduleId);
    }

    @Override
    public void uploadIfNeeded(String moduleId) {
        if (delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                uploadIfNeeded(moduleId);
            }

            return;
        }

        delegate.uploadIfNeeded(moduleId);
    }

    @Override
    public int delete(T entity) {
        if (delegate == null) {
            // initTable needs a module id, so a null entity or one with an empty moduleId gets -1
            // at once and triggers no creation attempt.
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                return delete(entity);
            }

            return -1;
        }

        return delegate.delete(entity);
    }

    @Override
    public void update(T entity) {
        if (delegate == null) {
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                update(entity);
            }
        } else {
            delegate.update(entity);
        }
    }

    @Override
    public void insert(T entity) {
        if (delegate == null) {
            if (failCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initTable(entity.moduleId);
                insert(entity);
            }

            return;
        }

        delegate.insert(entity);
    }

    @Override
    public int deleteBatch(String moduleId, List<T> entityList) {
        if (delegate == null) {
            if (failCount.get() < 3) {
                initTable(moduleId);
                return deleteBatch(moduleId, entityList);
            }

            return -1;
        }

        return delegate.deleteBatch(moduleId, entityList);
    }

    @Override
    public void insertBatch(List<T> entityList) {
        if (delegate == null) {
            // Only the first entity's module id is used to set up the table for the whole batch;
            // an empty list is dropped without any attempt.
            if (failCount.get() < 3 && !ListUtils.isEmpty(entityList)
                && !TextUtils.isEmpty(entityList.get(0).getModuleId())) {
                initTable(entityList.get(0).getModuleId());
                insertBatch(entityList);
            }

            return;
        }

        delegate.insertBatch(entityList);
    }

    /**
     * This default always returns null, so unless an override returns a store, every call ends at
     * its fallback after three attempts.
     */
    protected EntityStore<T> createDelegate() {
        return null;
    }
}
