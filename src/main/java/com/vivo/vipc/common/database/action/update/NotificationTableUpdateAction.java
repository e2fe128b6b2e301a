/*
 * Collects the column values of one notification row for an update: every builder from
 * beginBuildEntity shares this object's single ContentValues, and getValues returns that same
 * object, not a copy.
 */
package com.vivo.vipc.common.database.action.update;

import android.content.ContentValues;

import com.vivo.vipc.common.database.action.base.NotificationEntityBuilder;

/**
 * The values of one notification row to update, filled through beginBuildEntity.
 */
public class NotificationTableUpdateAction {
    private final ContentValues mValues = new ContentValues();

    public NotificationEntityBuilder<NotificationTableUpdateAction> beginBuildEntity() {
        return new NotificationEntityBuilder<>(this, mValues);
    }

    public ContentValues getValues() {
        return mValues;
    }
}
