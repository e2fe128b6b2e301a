/*
 * Supplies BaseNotificationHelper's hooks for a low-importance channel with lights and vibration
 * off; TwsNotificationManager sends non-zero progress updates here by this exact channel id
 * string.
 */
package notification;

import android.app.NotificationManager;

public class SilentNotificationHelper extends BaseNotificationHelper {
    @Override
    public String getChannelId() {
        return "com.vivo.tws.notification.silent";
    }

    @Override
    protected boolean isLightsEnabled() {
        return false;
    }

    @Override
    protected boolean isVibrationEnabled() {
        return false;
    }

    @Override
    protected String getChannelName() {
        return "silent";
    }

    @Override
    protected int getChannelImportance() {
        return NotificationManager.IMPORTANCE_LOW;
    }
}
