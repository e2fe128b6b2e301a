/*
 * Declares the per-module storage contract for DbEntity records: table setup, single and batch
 * writes, queries, counting, expiry cleanup and upload triggering, keyed by module id.
 */
package com.vivo.vcodeimpl.db.interf;

import java.util.List;

public interface EntityStore<T extends DbEntity> {
    void initTable(String moduleId);

    void insert(T entity);

    void insertBatch(List<T> entityList);

    int delete(T entity);

    int deleteBatch(String moduleId, List<T> entityList);

    void update(T entity);

    List<T> query(String moduleId);

    int getModuleCount(String moduleId);

    void clearExpired(String moduleId);

    void uploadIfNeeded(String moduleId);
}
