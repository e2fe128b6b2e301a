/*
 * Handles broadcasts sent to the app; a null intent or an empty action is only logged.
 */
package notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import earphone.Logger;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent || TextUtils.isEmpty(intent.getAction())) {
            Logger.d(true, TAG, "onReceive", "empty intent=" + intent);
        } else {
            String action = intent.getAction();
            Logger.d(true, TAG, "onReceive", "receive action=" + action);
            // The diff-version notification's delete intent carries this action, so swiping it
            // away sets diff_version_notification_showing back to false and lets new-version
            // notifications through again.
            if("com.vivo.DIFF_VERSION_DISSMISS".equals(action)) {
                context.getApplicationContext().getSharedPreferences("update_info", Context.MODE_PRIVATE)
                        .edit().putBoolean("diff_version_notification_showing",
                        false).apply();
            }
        }
    }
}
