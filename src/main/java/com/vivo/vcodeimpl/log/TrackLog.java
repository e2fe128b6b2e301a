/*
 * Debug log gated by TestUtil.isLogSensitiveTestMode; outside that mode the message is discarded.
 */
package com.vivo.vcodeimpl.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Logs event content, which may be sensitive: only in the sensitive-log test mode.
 */
public final class TrackLog {
    private TrackLog() {
    }

    public static void log(String tag, String msg) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(tag, msg);
        }
    }
}
