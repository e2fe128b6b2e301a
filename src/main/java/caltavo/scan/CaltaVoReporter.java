/*
 * Sends a result code to FFPMUtil, picking one of two fixed argument sets by the feedback flag.
 */
package caltavo.scan;

import app.core.FFPMUtil;

public final class CaltaVoReporter {

    public static void reportResult(String info, boolean isFeedback) {
        if (isFeedback) {
            FFPMUtil.reportFfpm(5, 0, "10097_10", info);
        } else {
            FFPMUtil.reportFfpm(1, 1, "10097_11", info);
        }
    }
}
