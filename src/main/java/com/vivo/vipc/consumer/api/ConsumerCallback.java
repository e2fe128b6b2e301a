/*
 * Receives a producer's notification changes. Each call carries a requestId, the acting package
 * and the module path. Additions and updates pass the rows as NotificationTableEntity lists under
 * a String notificationId, while a removal passes only the id, as a long.
 */
package com.vivo.vipc.consumer.api;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

/**
 * Told of a producer's notifications as they are added, updated and removed.
 */
public interface ConsumerCallback {
    void onNewNotification(int requestId, String actionPkgName, String modulePath, String notificationId,
                           ArrayList<NotificationTableEntity> result);

    void onNotificationRemoved(int requestId, String actionPkgName, String modulePath, long notificationId);

    void onNotificationUpdated(int requestId, String actionPkgName, String modulePath, String notificationId,
                               ArrayList<NotificationTableEntity> result);
}
