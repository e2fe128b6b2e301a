/*
 * Provides a default ConsumerCallback. Each detailed callback logs its request id, producer
 * package, module path and notification id, then forwards to a shorter overload that does nothing,
 * so subclasses can override just the short forms.
 */
package com.vivo.vipc.consumer.api;

import com.vivo.vipc.common.database.api.DatabaseActionCallBackBase;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

import app.pririrex.sdk.VipcLog;

public class ConsumerCallbackBase extends DatabaseActionCallBackBase implements ConsumerCallback {

    private static final String TAG = "ConsumerCallbackBase";

    /**
     * Empty hook; override it to receive new entities together with only the producer package
     * name.
     */
    public void onNewNotification(String actionPkgName, ArrayList<NotificationTableEntity> result) {
        // do nothing
    }

    public void onNotificationUpdated(String actionPkgName, ArrayList<NotificationTableEntity> result) {
        // do nothing
    }

    /**
     * Empty hook; result here is the removed notification's numeric id, not a count or a list.
     */
    public void onNotificationRemoved(String actionPkgName, long result) {

    }

    public ConsumerCallbackBase() {
        // Passes this class's tag up to DatabaseActionCallBackBase.
        super(TAG);
    }

    @Override
    public void onNewNotification(final int requestId, final String actionPkgName,
                                  final String modulePath, final String notificationId,
                                  final ArrayList<NotificationTableEntity> result) {
        VipcLog.logDebug(TAG, "onNewNotification: actionId=" + requestId + ",producerPkgName=" + actionPkgName
                + ",modulePath=" + modulePath + ",notificationId=" + notificationId
                +",entities=" + result);
        // requestId, modulePath and notificationId are dropped here, so a subclass that needs them
        // must override this five-argument method instead.
        onNewNotification(actionPkgName, result);
    }

    @Override
    public void onNotificationRemoved(final int requestId, final String actionPkgName,
                                      final String modulePath, final long notificationId) {
        VipcLog.logDebug(TAG, "onNotificationRemoved: actionId=" + requestId + ",producerPkgName=" + actionPkgName
                + ",modulePath=" + modulePath + ",id=" + notificationId);
        // Forwards the long notificationId as the second argument of the short overload.
        onNotificationRemoved(actionPkgName, notificationId);
    }

    @Override
    public void onNotificationUpdated(final int requestId, final String actionPkgName,
                                      final String modulePath, final String notificationId,
                                      final ArrayList<NotificationTableEntity> result) {
        VipcLog.logDebug(TAG, "onNotificationUpdated: actionId=" + requestId + ",producerPkgName=" + actionPkgName
                + ",modulePath=" + modulePath + ",notificationId=" + notificationId
                +",entities=" + result);
        onNotificationUpdated(actionPkgName, result);
    }
}
