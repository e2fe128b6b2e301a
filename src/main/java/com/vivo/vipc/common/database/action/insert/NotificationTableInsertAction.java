/*
 * Collects the column values of one notification row for an insert: every builder from
 * beginBuildEntity shares this object's single ContentValues, and getValues returns that same
 * object, not a copy.
 */
package com.vivo.vipc.common.database.action.insert;

import android.content.ContentValues;

import com.vivo.vipc.common.database.action.base.NotificationEntityBuilder;

/**
 * The values of one notification row to insert, filled through beginBuildEntity.
 */
public class NotificationTableInsertAction {
    private final ContentValues mValues = new ContentValues();

    public NotificationEntityBuilder<NotificationTableInsertAction> beginBuildEntity() {
        return new NotificationEntityBuilder<>(this, mValues);
    }

    public ContentValues getValues() {
        return mValues;
    }
}
