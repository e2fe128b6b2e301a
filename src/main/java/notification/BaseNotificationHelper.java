/*
 * Posts Android notifications on one channel per subclass. init stores the context and the system
 * NotificationManager and, on API 26 and up, registers a channel built from the abstract hooks.
 * showNotification then reads title, message, flags and intents from a string-keyed map and posts
 * under the given id. init must run first, or both fields are still null. release does nothing
 * unless a subclass overrides it.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import app.resources.DrawableResources;
import app.util2.TwsLog;

import java.util.HashMap;

public abstract class BaseNotificationHelper implements NotificationHelper {
    protected Context context;
    protected NotificationManager notificationManager;

    @Override
    public void showNotification(int id, HashMap<String, Object> args) {
        Notification.Builder builder;
        // From API 26 a builder must name a channel, so this uses the same getChannelId value that
        // init registered; older versions use the channel-less constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TwsLog.debug("BaseNotificationHelper", "notify is adapting android " +
                    "VERSION_CODES.O");
            Bundle bundle = new Bundle();
            // Puts the app icon resource into the builder extras under a summary-icon key.
            bundle.putInt("vivo.summaryIconRes", DrawableResources.ic_app_icon);
            builder = new Notification.Builder(context, getChannelId());
            builder.setExtras(bundle);
        } else {
            builder = new Notification.Builder(context);
        }

        // Missing keys fall back to an empty title and message and auto-cancel on. Present values
        // are cast, so a wrong type throws ClassCastException instead of using the default. The
        // message also feeds BigTextStyle so long text can expand.
        builder.setSmallIcon(DrawableResources.ic_vivo_earphone_top)
                .setContentTitle((CharSequence) args.getOrDefault("title", ""))
                .setContentText((CharSequence) args.getOrDefault("message", ""))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel((boolean) args.getOrDefault("auto_cancel", true))
                .setStyle(new Notification.BigTextStyle().bigText((CharSequence) args.getOrDefault("message", "")));

        // With neither progress key set this is setProgress(0, 0, false), which shows no bar; none
        // of TwsNotificationManager's callers put these keys.
        builder.setProgress((int) args.getOrDefault("max_progress", 0),
                (int) args.getOrDefault("progress", 0), false);

        // Key presence decides, not the value: a key mapped to null still calls
        // setContentIntent(null).
        if (args.containsKey("content_intent")) {
            builder.setContentIntent(((PendingIntent) args.getOrDefault("content_intent",
                    null)));
        }

        if (args.containsKey("delete_intent")) {
            builder.setDeleteIntent(((PendingIntent) args.getOrDefault("delete_intent",
                    null)));
        }

        notificationManager.notify(id, builder.build());
    }

    @Override
    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Recreating an existing channel id only updates its name and description, so changed
        // importance, lights or vibration do not reach channels already created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(this.getChannelId(),
                    getChannelName(),
                    getChannelImportance());
            // 开启指示灯，如果设备有的话。
            notificationChannel.enableLights(isLightsEnabled());
            // 设置指示灯颜色
            notificationChannel.setLightColor(Color.RED);
            // 开启震动
            notificationChannel.enableVibration(isVibrationEnabled());
            notificationChannel.setShowBadge(true);// 是否显示小红点
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void release() {
        //default release method, can be overrided if needed
    }

    protected abstract boolean isLightsEnabled();

    protected abstract boolean isVibrationEnabled();

    protected abstract String getChannelName();

    protected abstract int getChannelImportance();
}
