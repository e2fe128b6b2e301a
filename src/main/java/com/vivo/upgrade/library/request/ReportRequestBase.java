/*
 * Base for report requests. It passes a null listener to BaseRequest and supplies chainable
 * setters that do nothing and return this, which ReportRequest overrides to keep the values.
 * create() builds the origin-and-option form of ReportRequest.
 */
package com.vivo.upgrade.library.request;

import android.content.Context;

public abstract class ReportRequestBase extends BaseRequest {
    public abstract void setWlanUpgrade(String wlanUpgrade);

    public ReportRequestBase(ServerUrl url) {
        super(url, null);
    }

    /**
     * Only the origin-and-option constructor is reachable here; the allowSiUpdate form has to be
     * constructed directly.
     */
    public static ReportRequestBase create(
            Context context, String pkgName, ServerUrl url, int level, int origin, int versionCode, int option) {
        return new ReportRequest(context, pkgName, url, level, origin, versionCode, option);
    }

    public ReportRequestBase setFailedType(String failedType) {
        return this;
    }

    public ReportRequestBase setReason(String reason) {
        return this;
    }

    public ReportRequestBase setRequestUrl(String requestUrl) {
        return this;
    }

    public ReportRequestBase setDownloadUrl(String downloadUrl) {
        return this;
    }
}
