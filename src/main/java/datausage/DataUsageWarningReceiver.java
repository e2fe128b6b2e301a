/*
 * Listens for a data-usage-excess broadcast, logs and reports it, then reacts according to the
 * broadcast's type extra. A type of 1 force-stops the app, and any other type hands over to
 * NetworkControl to apply restrictions. If the receiver was never registered, the failure from
 * unregister is only logged.
 */
package datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.FFPMUtil;

import app.util2.SystemReflect;
import app.util2.TwsLog;

public class DataUsageWarningReceiver extends BroadcastReceiver {

    private static final String TAG = "DataUsageWarningReceiver";

    private static final String ACTION_DATA_USAGE_EXCESS = "com.iqoo.secure.action.DATA_USAGE_EXCESS";

    private static final String PERMISSION_DATA_USAGE_EXCESS_WARNING = "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING";

    /**
     * 注册流量 receiver
     * @param context application context
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_DATA_USAGE_EXCESS);
        // Passing the permission means only senders holding it can deliver this action, and the
        // null handler runs onReceive on the main thread.
        context.registerReceiver(this,
                filter,
                PERMISSION_DATA_USAGE_EXCESS_WARNING,
                null);
    }

    /**
     * 反注册流量 receiver
     * @param context application context
     */
    public void unregister(Context context) {
        // unregisterReceiver throws if this receiver is not registered, so the failure is logged
        // instead of propagated.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            TwsLog.warnWithThrowable(TAG, "unregisterDataUsageReceiver failed", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) return;

        String action = intent.getAction();
        if (ACTION_DATA_USAGE_EXCESS.equals(action)) {
            // Missing extras read as 0, so a broadcast without a type extra takes the restriction
            // branch below.
            long curUsage = intent.getLongExtra("cur_usage", 0);
            long threshold = intent.getLongExtra("threshold", 0);
            int type = intent.getIntExtra("type", 0);

            TwsLog.warn(TAG, "DATA_USAGE_EXCESS : curUsage=" + curUsage + ", threshold=" + threshold + ", type=" + type);

            if (type == 1) {
                FFPMUtil.reportFfpmData("10097_9", 1, 1, "curUsage=" + curUsage + ", threshold=" + threshold);
                SystemReflect.forceStopApp(context);
            } else {
                FFPMUtil.reportFfpmData("10097_8", 3, 0, "curUsage=" + curUsage + ", threshold=" + threshold);
                NetworkControl.getInstance(context).applyRestrictions();
            }
        }
    }
}
