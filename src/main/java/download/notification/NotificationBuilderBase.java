/*
 * Base for notification builders: subclasses supply title, text, channel, color, priority and
 * similar values through abstract getters, while extras and bitmaps default to null. createBuilder
 * picks a Notification.Builder constructor by platform version and the channel getters, passing
 * the shared context field, which a subclass must set first.
 */
package download.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

abstract class NotificationBuilderBase {

    /**
     * Passed to every Notification.Builder constructor in createBuilder; nothing here assigns it,
     * so subclasses must.
     */
    protected Context context;
    protected Resources resources;

    public abstract int getActionIcon(int position);

    public abstract String getActionTitle(int action);

    public Bitmap getAvatar() {
        return null;
    }

    public Bitmap getBigPicture() {
        return null;
    }

    public abstract String getChannelId();

    public abstract String[] getChannelIds();

    public abstract int getColor();

    public abstract String getContentInfo();

    public abstract int getDefaults();

    public Bundle getExtras() {
        return null;
    }

    public Bitmap getLargeIcon() {
        return null;
    }

    public Bundle getMetaData() {
        return null;
    }

    public Bundle getActionExtras() {
        return null;
    }

    public abstract int getNotificationId();

    public abstract int getNumber();

    public abstract int getPriority();

    public abstract String getSubText();

    public abstract String getText();

    public Bitmap getThumbnail() {
        return null;
    }

    public abstract String getTicker();

    public abstract String getTitle();

    public abstract int getTimeout();

    public Bundle getWearExtras() {
        return null;
    }

    protected final Notification.Builder createBuilder(int number) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] channelIds = getChannelIds();
            String channelId = getChannelId();
            // With exactly two ids, number 1 takes channelIds[1] and any other number, such as 0
            // or 3, takes channelIds[0]; an array of any other length falls through to
            // getChannelId.
            if (channelIds != null && 2 == channelIds.length) {
                if (1 == number) {
                    builder = new Notification.Builder(context, channelIds[1]);
                } else {
                    builder = new Notification.Builder(context, channelIds[0]);
                }
            } else if (channelId != null) {
                builder = new Notification.Builder(context, channelId);
            } else {
                // With no channel id from either getter, uses the constructor that takes no
                // channel.
                builder = new Notification.Builder(context);
            }
        } else {
            // Below O, number and both channel getters are ignored.
            builder = new Notification.Builder(context);
        }
        return builder;
    }
}
