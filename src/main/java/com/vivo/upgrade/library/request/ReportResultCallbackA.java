/*
 * Parser used by the allowSiUpdate form of ReportRequest. It logs the raw reply and returns it
 * unchanged, and never reads the stored request.
 */
package com.vivo.upgrade.library.request;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.parse.ResultCallback;

final class ReportResultCallbackA implements ResultCallback {
    final ReportRequest request;

    ReportResultCallbackA(ReportRequest request) {
        this.request = request;
    }

    @Override
    public final Object onResult(String response) {
        Logger.debug("EnableDataBuried", "report result: " + response);
        return response;
    }
}
