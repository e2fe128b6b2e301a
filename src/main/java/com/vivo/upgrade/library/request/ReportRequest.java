/*
 * Posts a report whose fields come from constructor arguments and from setters, with extra fields
 * chosen by origin. buildParams() reads the fields at send time, so setters must run before
 * execute(). ReportRequestBase passes a null listener, so unless one is set, execute() neither
 * calls the parser nor reports the result.
 */
package com.vivo.upgrade.library.request;

import android.content.Context;
import android.os.Build;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.install.DeviceIdentifierUtil;
import com.vivo.upgrade.library.install.DeviceInfoHelper;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.SystemUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ReportRequest extends ReportRequestBase {
    private Context context;
    private String packageName;
    private boolean manual;
    private int targetVerCode;
    private int level;
    private int origin;
    private int option;
    private int allowSiUpdate;
    private String failedType;
    private String reason;
    private String requestUrl;
    private String downloadUrl;
    private String wlanUpgrade;

    public ReportRequest(
            Context context, String inPackageName, ServerUrl url, int level, int origin, int targetVerCode,
            int option) {
        super(url);
        // Defaults first. The arguments below replace every default except manual, allowSiUpdate
        // and wlanUpgrade.
        this.manual = false;
        this.level = -1;
        this.origin = -1;
        this.targetVerCode = -1;
        this.option = 0;
        this.allowSiUpdate = 0;
        this.wlanUpgrade = "";
        this.context = context;
        this.packageName = inPackageName;
        this.level = level;
        this.origin = origin;
        this.targetVerCode = targetVerCode;
        this.option = option;
        // This constructor uses ReportResultCallbackB and the other uses ReportResultCallbackA.
        this.parser = new ReportResultCallbackB(this);
    }

    /**
     * Fixes origin at 134, so buildParams() sends allowSiUpdate; option is 0 and is not sent.
     */
    public ReportRequest(
            Context context, String inPackageName, ServerUrl url, int level, int targetVerCode, int allowSiUpdate) {
        super(url);
        this.manual = false;
        this.level = -1;
        this.origin = -1;
        this.targetVerCode = -1;
        this.option = 0;
        this.allowSiUpdate = 0;
        this.wlanUpgrade = "";
        this.context = context;
        this.packageName = inPackageName;
        this.level = level;
        this.origin = 134;
        this.targetVerCode = targetVerCode;
        this.option = 0;
        this.allowSiUpdate = allowSiUpdate;
        this.parser = new ReportResultCallbackA(this);
    }

    @Override
    public final void setWlanUpgrade(String wlanUpgrade) {
        this.wlanUpgrade = wlanUpgrade;
    }

    @Override
    public final ReportRequestBase setFailedType(String failedType) {
        // Each of these four setters stores its value for buildParams() and then returns the
        // base's result, which is this, so calls can be chained. failedType and reason are sent
        // for origins 105, 106 and 107.
        this.failedType = failedType;
        return super.setFailedType(failedType);
    }

    @Override
    public final ReportRequestBase setReason(String reason) {
        this.reason = reason;
        return super.setReason(reason);
    }

    @Override
    public final ReportRequestBase setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return super.setRequestUrl(requestUrl);
    }

    @Override
    public final ReportRequestBase setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return super.setDownloadUrl(downloadUrl);
    }

    @Override
    protected final Map buildParams() {
        Map retMap;
        Map result = new HashMap();
        RequestParams requestParams = new RequestParams(this.context, this.packageName);
        result = requestParams.addBaseParams(result);
        result.put("product", SystemUtils.getModel());
        if (DeviceProps.isOverseas()) {
            retMap = DeviceIdentifierUtil.putGaid(DeviceIdentifierUtil.putGuid(result, "guid"));
        } else if (Build.VERSION.SDK_INT < 29) {
            retMap = result;
        } else if (VivoUpgradeManager.getInstance().identifier != null) {
            result.put("vaid", VivoUpgradeManager.getInstance().identifier.getVaid());
            result.put("oaid", VivoUpgradeManager.getInstance().identifier.getOaid());
            result.put("aaid", VivoUpgradeManager.getInstance().identifier.getAaid());
            retMap = result;
        } else {
            Logger.debug("DeviceIdentifierUtil", "mAdapterAndroidQ is null!");
            retMap = result;
        }
        retMap = DeviceIdentifierUtil
                .putSn(DeviceIdentifierUtil.putImei(retMap, this.context), this.context, "dsn");
        retMap = DeviceInfoHelper.addOsInfo(retMap);
        retMap.put("pkgName", requestParams.getPackageName());
        retMap.put("targetVerCode", Integer.toString(this.targetVerCode));
        retMap.put("manual", this.manual ? "1" : "0");
        // Only origin 116 sends option, and only origin 134 sends allowSiUpdate.
        if (this.origin == 116) {
            retMap.put("option", Integer.toString(this.option));
        }
        if (this.origin == 134) {
            retMap.put("allowSiUpdate", Integer.toString(this.allowSiUpdate));
        }
        retMap.put("origin", Integer.toString(this.origin));
        retMap.put("level", Integer.toString(this.level));
        retMap.put("locale", Locale.getDefault().getLanguage());
        retMap.put("country", Locale.getDefault().getCountry());
        retMap.put("countrycode", DeviceProps.getRegion());
        // At most one branch applies. request_url is sent only for 105 and download_url only for
        // 106. A setter value that was never set stays null, and toQueryString() writes it as the
        // text "null".
        if (this.origin == 14) {
            retMap.put("wlanUpgrade", this.wlanUpgrade);
        } else if (this.origin == 105) {
            retMap.put("failed_type", this.failedType);
            retMap.put("reason", this.reason);
            retMap.put("request_url", this.requestUrl);
        } else if (this.origin == 106) {
            retMap.put("failed_type", this.failedType);
            retMap.put("reason", this.reason);
            retMap.put("download_url", this.downloadUrl);
        } else if (this.origin == 107) {
            retMap.put("failed_type", this.failedType);
            retMap.put("reason", this.reason);
        }
        return requestParams.addNetworkParams(retMap);
    }
}
