/*
 * Null-safe emptiness checks that treat null the same as empty, plus a debug log line for a stored
 * entity.
 */
package com.vivo.vcodeimpl.params;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks, and the debug line for a stored entity.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static void printEntity(String tag, DbEntity entity) {
        // An entity with id 5, module "m1" and event "e1" logs "entity 5 m1/e1"; the entity must
        // not be null.
        LogUtil.d(tag, "entity " + entity.getId() + " " + entity.getModuleId() + "/" + entity.getEventId());
    }
}
