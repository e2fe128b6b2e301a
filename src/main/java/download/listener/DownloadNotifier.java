/*
 * Shows, updates or cancels one download notification by task id, or cancels all, each given a
 * Context.
 */
package download.listener;

import android.content.Context;

public interface DownloadNotifier {
    void showNotification(Context context, long taskId);
    void cancelNotification(Context context, long taskId);
    void updateNotification(Context context, long taskId);
    void cancelAllNotifications(Context context);
}
