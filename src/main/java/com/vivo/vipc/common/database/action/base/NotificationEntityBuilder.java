/*
 * Writes notification column values into a ContentValues shared with an action of type A, then
 * returns to that action, so calls chain from the action to the setters and back through
 * endBuildEntity. The builder keeps no values of its own: each setter writes straight into the
 * shared ContentValues, so setting a column twice keeps only the last value.
 */
package com.vivo.vipc.common.database.action.base;

import android.content.ContentValues;

import com.vivo.vipc.common.database.tables.NotificationTable;

/**
 * Collects the column values of one notification row for an insert or update action;
 * endBuildEntity hands back the action.
 */
public class NotificationEntityBuilder<A> {
    private final A mAction;
    /**
     * Kept as given, not copied, so whoever passed it in sees every value the setters add.
     */
    private final ContentValues mValues;

    public NotificationEntityBuilder(A action, ContentValues values) {
        mAction = action;
        mValues = values;
    }

    public NotificationEntityBuilder<A> setNuwaJsonContent(String content) {
        // Putting a null String stores a null for the column, unlike never calling the setter,
        // which leaves the column out of the values.
        mValues.put(NotificationTable.NUWA_JSON_CONTENT, content);
        return this;
    }

    public NotificationEntityBuilder<A> setDeepLink(String deepLink) {
        mValues.put(NotificationTable.DEEP_LINK, deepLink);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedText0(String text) {
        mValues.put(NotificationTable.RESERVED_TEXT0, text);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedText1(String text) {
        mValues.put(NotificationTable.RESERVED_TEXT1, text);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedText2(String text) {
        mValues.put(NotificationTable.RESERVED_TEXT2, text);
        return this;
    }

    public NotificationEntityBuilder<A> setProducerPkgName(String pkgName) {
        mValues.put(NotificationTable.PRODUCER_PKG_NAME, pkgName);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedInt0(long value) {
        // The reserved int columns take a long, so values beyond the int range are stored as
        // given; setType and setPriority take an int.
        mValues.put(NotificationTable.RESERVED_INT0, value);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedInt1(long value) {
        mValues.put(NotificationTable.RESERVED_INT1, value);
        return this;
    }

    public NotificationEntityBuilder<A> setReservedInt2(long value) {
        mValues.put(NotificationTable.RESERVED_INT2, value);
        return this;
    }

    public NotificationEntityBuilder<A> setBlobData(byte[] data) {
        mValues.put(NotificationTable.BLOB_DATA, data);
        return this;
    }

    public NotificationEntityBuilder<A> setType(int type) {
        mValues.put(NotificationTable.TYPE, type);
        return this;
    }

    public NotificationEntityBuilder<A> setPriority(int priority) {
        mValues.put(NotificationTable.PRIORITY, priority);
        return this;
    }

    public NotificationEntityBuilder<A> setExpiredTime(long time) {
        // The expiry time is stored unchanged; nothing here checks that it lies in the future.
        mValues.put(NotificationTable.EXPIRED_TIME, time);
        return this;
    }

    /**
     * Returns the action passed to the constructor, typed as A, so the chain continues on the
     * action's own methods. It neither finalizes nor copies the values: setters called later on a
     * kept builder still change the same ContentValues.
     */
    public A endBuildEntity() {
        return mAction;
    }
}
