/*
 * Implements each callback here as a single debug-log call that writes the event name followed by
 * every argument as comma-separated name=value pairs, and does nothing else. A subclass can
 * override only the events it cares about while the others keep logging. The callbacks share no
 * state and this code needs no particular order of calls.
 */
package com.vivo.vipc.common.database.api;

import android.net.Uri;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

import app.pririrex.sdk.VipcLog;

/**
 * A simple implementation of {@link DatabaseActionCallBack}. Each
 * method only logs its arguments and can be overridden for your needs.
 */
public class DatabaseActionCallBackBase implements DatabaseActionCallBack {

    /**
     * Fixed tag passed to every VipcLog call in this class.
     */
    private static final String TAG = "DatabaseActionCallBackBase";
    private final String mTag;

    public DatabaseActionCallBackBase() {
        mTag = TAG;
    }

    protected DatabaseActionCallBackBase(String tag) {
        mTag = tag;
    }

    @Override
    public void onProducerAvailable(final int source, final String producerPkgName) {
        VipcLog.logDebug(TAG, "onProducerAvailable: source=" + source + ",producerPkgName=" + producerPkgName);
    }

    @Override
    public void onProducerUnavailable(final int source, final int actionId, final int triggeredReason, final String producerPkgName) {
        VipcLog.logDebug(TAG, "onProducerUnavailable: source=" + source + ",actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName);
    }

    @Override
    public void onRegisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, Uri resultUri) {
        VipcLog.logDebug(TAG, "onRegisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",resultUri=" + resultUri);
    }

    @Override
    public void onUnregisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowDeleted) {
        VipcLog.logDebug(TAG, "onUnregisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowDeleted=" + rowDeleted);
    }

    @Override
    public void onUpdateModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowUpdated) {
        VipcLog.logDebug(TAG, "onUpdateModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowUpdated=" + rowUpdated);
    }

    @Override
    public void onGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, ArrayList<RegisterTableEntity> entities) {
        VipcLog.logDebug(TAG, "onGetModulesDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",entities=" + entities);
    }

    @Override
    public void onInsertNotificationDone(final int actionId, final int triggeredReason, final String producerPkgName, final String modulePath, final String notificationId, final Uri resultUri) {
        VipcLog.logDebug(TAG, "onInsertNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",resultUri=" + resultUri);
    }

    @Override
    public void onDeleteNotificationDone(final int actionId, final int triggeredReason, final String producerPkgName, final String modulePath, final String notificationId, final int rowDeleted) {
        VipcLog.logDebug(TAG, "onDeleteNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",rowDeleted=" + rowDeleted);
    }

    @Override
    public void onUpdateNotificationDone(final int actionId, final int triggeredReason, final String producerPkgName, final String modulePath, final String notificationId, final int rowUpdated) {
        VipcLog.logDebug(TAG, "onUpdateNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",rowUpdated=" + rowUpdated);
    }

    @Override
    public void onGetNotificationsDone(final int actionId, final int triggeredReason, final String producerPkgName, final String modulePath, final String notificationId, final ArrayList<NotificationTableEntity> entities) {
        VipcLog.logDebug(TAG, "onGetNotificationsDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",entities=" + entities);
    }

    @Override
    public void onDatabaseError(final int actionId, final int triggeredReason, final Exception exception, final Error error) {
        VipcLog.logDebug(TAG, "onDatabaseError: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",exception=" + exception + ",error=" + error);
    }
}
