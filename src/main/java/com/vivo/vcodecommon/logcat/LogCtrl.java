/*
 * Holds a process-wide switch that decides whether the debug and verbose calls in LogUtil reach
 * the log. The switch starts from DeviceUtil.IS_LOG_ENABLED, and init registers a broadcast
 * receiver that updates it. The action the receiver listens for is chosen by the chipset flags in
 * DeviceUtil. Until init runs with a non-null context, the switch keeps its starting value.
 */
package com.vivo.vcodecommon.logcat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.RuleUtil;

import vivo.util.VLog;

public class LogCtrl {

    private static final String TAG = RuleUtil.genTag(LogCtrl.class);

    /**
     * Written from onReceive and read by logging callers on any thread; volatile makes each update
     * visible to them without locking.
     */
    private static volatile boolean sLogEnabled = DeviceUtil.IS_LOG_ENABLED;

    /**
     * Initialize.
     *
     * @param context context
     */
    public static void init(Context context) {
        if (context != null) {
            observeLogSwitch(context);
        }
    }

    /**
     * VCodeLog switch.
     *
     * @return true - open, false - close
     */
    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    private static void observeLogSwitch(Context context) {
        String action;
        if (DeviceUtil.IS_MTK) {
            action = "com.mediatek.mtklogger.intent.action.LOG_STATE_CHANGED";

        } else if (DeviceUtil.IS_QCOM) {
            action = "android.vivo.bbklog.action.CHANGED";

        } else {
            // With neither chipset flag set, no receiver is registered and the switch stays at its
            // starting value.
            VLog.e(TAG, "are you kidding me? a new solution?");
            return;
        }

        IntentFilter intentFilter = new IntentFilter(action);
        context.registerReceiver(new BroadcastReceiver() {
            // QCOM reports a string status, MTK reports an int state.
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    // An "adblog_status" of "on" turns logging on; any other value, or a missing
                    // extra (null), turns it off.
                    if (DeviceUtil.IS_QCOM) {
                        String stringExtra = intent.getStringExtra("adblog_status");
                        VLog.d(TAG, "status: " + stringExtra);
                        sLogEnabled = "on".equals(stringExtra);

                    } else {
                        // A missing extra defaults to 0, which turns logging off; for example, a
                        // state of 1 turns it on.
                        int newState = intent.getIntExtra("log_new_state", 0);
                        VLog.d(TAG, "log_new_state: " + newState);
                        sLogEnabled = newState > 0;
                    }

                    VLog.i(TAG, "log switch: " + sLogEnabled);
                }
            }
        }, intentFilter);
    }
}
