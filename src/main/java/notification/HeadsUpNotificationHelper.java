/*
 * Supplies BaseNotificationHelper's hooks for a high-importance channel with lights on and
 * vibration off; TwsNotificationManager routes to it by passing this exact channel id string.
 */
package notification;

import android.app.NotificationManager;

public class HeadsUpNotificationHelper extends BaseNotificationHelper {
    @Override
    public String getChannelId() {
        return "com.vivo.tws.notification.headsup";
    }

    @Override
    protected boolean isLightsEnabled() {
        return true;
    }

    @Override
    protected boolean isVibrationEnabled() {
        return false;
    }

    @Override
    protected String getChannelName() {
        return "heads-up";
    }

    @Override
    protected int getChannelImportance() {
        return NotificationManager.IMPORTANCE_HIGH;
    }
}
