/*
 * Groups two callbacks that receive a fresh insert or update action, fill its values and return
 * the action to run. ProducerManager reads the values of the returned object.
 */
package com.vivo.vipc.internal.manager;

import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;

/**
 * Callbacks through which a caller fills the row of a database action.
 */
public final class ActionCallbacks {
    private ActionCallbacks() {
    }

    public interface InsertEntityBuilder {
        NotificationTableInsertAction build(NotificationTableInsertAction action);
    }

    public interface UpdateEntityBuilder {
        NotificationTableUpdateAction build(NotificationTableUpdateAction action);
    }
}
