/*
 * Contract for per-channel posters, keyed by getChannelId; call init before showNotification.
 */
package notification;

import android.content.Context;

import java.util.HashMap;

public interface NotificationHelper {
    String getChannelId();

    void showNotification(int id, HashMap<String, Object> args);

    void init(Context context);

    void release();
}
