/*
 * Static entry points that check module id, event id and payload with RuleUtil before handing data
 * and simple events to Tracker; invalid calls are logged and dropped without an exception. init
 * records the module id and can load the vcode_ac native library, and isEventEnabled passes a
 * switch query through to Tracker with logging.
 */
package com.vivo.vcode.impl.transfer;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.exception.ExceptionHandlerUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.HashMap;

@Keep
public class NativeTransfer {
    private static final String TAG = RuleUtil.genTag(NativeTransfer.class);
    private static String mModuleId;

    /**
     * size is used only for the legality check and the log; DataEvent gets the whole content
     * array.
     */
    public static void dataEvent(String moduleId, String eventId, String fileName, byte[] content, int size) {
        if (!RuleUtil.isLegalModuleId(moduleId)
                || !RuleUtil.isLegalEventId(eventId)
                || !RuleUtil.isLegalDataSize(content, size)
                || fileName == null) {
            LogUtil.e(TAG, StringUtil.concat("<dataEvent>",
                    "invalid params, moduleId:", moduleId, ", eventId:", eventId,
                    ", fileName:", fileName, ", size:", size, ", data length:",
                    (content != null ? content.length : 0)));
            return;
        }
        Tracker.onDataEvent(new DataEvent(moduleId, eventId, fileName, content));
    }

    /**
     * With loadlib false only the module id is stored.
     */
    public static void init(String moduleId, boolean loadlib) {
        mModuleId = moduleId;
        if (loadlib) {
            try {
                long startTime = SystemClock.elapsedRealtime();
                System.loadLibrary("vcode_ac");
                long endTime = SystemClock.elapsedRealtime();
                LogUtil.i(TAG, StringUtil.concat("load vcode_ac success: ", endTime - startTime, "ms"));
            } catch (Exception | UnsatisfiedLinkError e) {
                LogUtil.e(TAG, "load vcode_ac error, handle it", e);
                ExceptionHandlerUtil.handle(Thread.currentThread(), e);
            }
        }
    }

    public static boolean isEventEnabled(String moduleId, String eventId, boolean defaultResult) {
        boolean isEventEnabled = Tracker.isEventEnabled(moduleId, eventId, defaultResult);
        LogUtil.d(TAG, "<isEventEnabled> " + eventId + " = " + isEventEnabled);
        return isEventEnabled;
    }

    /**
     * @param moduleId module id
     * @param eventId  event id
     * @param params   simple event params
     */
    public static void simpleEvent(String moduleId, String eventId, String params) {

        // An empty or null params string is rejected before parsing.
        if (!RuleUtil.isLegalModuleId(moduleId)
                || !RuleUtil.isLegalEventId(eventId)
                || params == null
                || params.length() < 1) {
            LogUtil.e(TAG, StringUtil.concat("<simpleEvent>", "invalid params, moduleId:",
                    moduleId, ", eventId:", eventId, ", params:", params));
            return;
        }

        // Events whose params parse to null or to an empty map are skipped with a debug log, not
        // sent.
        HashMap<String, String> params_map = RuleUtil.toMap(TAG, params);
        if (params_map != null && params_map.size() > 0) {
            // The event time is the wall clock at this call.
            Tracker.onSingleEvent(new SingleEvent(moduleId, eventId, System.currentTimeMillis(), 0, params_map));
        } else {
            LogUtil.d(TAG, "<simpleEvent>parse map is null, skip ->" + params);
        }

    }
}
