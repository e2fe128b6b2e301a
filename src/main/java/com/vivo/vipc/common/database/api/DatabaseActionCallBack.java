/*
 * Receives the outcomes of register-table and notification-table operations. Each ...Done method
 * reports one operation by its actionId and triggeredReason, together with the keys it worked on
 * (type, package, module path or notification id). Its result comes as a uri, a row count or a
 * list of entities. onDatabaseError reports a failed operation under the same actionId and
 * triggeredReason, with the Exception and Error it carries.
 */
package com.vivo.vipc.common.database.api;

import android.net.Uri;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

/**
 * Told the outcome of the register and notification table actions.
 */
public interface DatabaseActionCallBack {
    void onProducerAvailable(int source, String producerPkgName);

    /**
     * Unlike onProducerAvailable, this carries the actionId and triggeredReason of the operation
     * that found the producer gone.
     */
    void onProducerUnavailable(int source, int actionId, int triggeredReason, String producerPkgName);

    void onRegisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, Uri resultUri);

    void onUnregisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowDeleted);

    void onUpdateModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowUpdated);

    /**
     * Register-table reads arrive as a list of RegisterTableEntity; notification reads below use
     * NotificationTableEntity.
     */
    void onGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, ArrayList<RegisterTableEntity> entities);

    void onInsertNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, Uri resultUri);

    void onDeleteNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowDeleted);

    void onUpdateNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowUpdated);

    void onGetNotificationsDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> entities);

    void onDatabaseError(int actionId, int triggeredReason, Exception exception, Error error);
}
