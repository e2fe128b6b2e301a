/*
 * Builds the check for a newer version of a package. buildParams() gathers device, identifier,
 * SIM-record, locale, hash and network fields, the inherited execute() posts them, and
 * UpgradeInfoParser turns the reply into the object given to the listener. Failures are also sent
 * to the manager singleton's reportUpgradeError() together with the URL reached.
 */
package com.vivo.upgrade.library.request;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.install.DeviceIdentifierUtil;
import com.vivo.upgrade.library.install.DeviceInfoHelper;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.SettingsUtils;
import com.vivo.upgrade.library.install.Sha256Utils;
import com.vivo.upgrade.library.install.SimInfoUtils;
import com.vivo.upgrade.library.install.SystemUtils;
import com.vivo.upgrade.library.parse.UpgradeInfoParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Self-upgrade request.
 */
public class CheckUpgradeRequest extends BaseRequest {
    /**
     * Class.toString() prefixes "class ", so TAG holds that prefix plus the full class name.
     */
    private static final String TAG = CheckUpgradeRequest.class.toString();
    private Context context;
    private String packageName;
    /**
     * Private and set only in the constructor, so supPatch is always sent as "1" and manual as
     * "0".
     */
    private boolean supportPatch;
    private boolean manual;

    public CheckUpgradeRequest(Context context, String inPackageName, ServerUrl url, ResultListener callback) {
        super(url, callback);
        this.supportPatch = true;
        this.manual = false;
        this.context = context;
        this.packageName = inPackageName;
        // Must be set here, because BaseRequest.execute() calls parser whenever a listener exists.
        this.parser = new UpgradeInfoParser();
    }

    @Override
    protected final void onError(UpgradeException e, String reportUrl) {
        VivoUpgradeManager.getInstance().reportUpgradeError(this.context, this.packageName,
                String.valueOf(e.getErrorCode()), e.getMessage(), reportUrl);
    }

    @Override
    protected final Map buildParams() {
        Map retMap;
        RequestParams requestParams = new RequestParams(this.context, this.packageName);
        retMap = requestParams.addBaseParams(new HashMap());
        // Overseas devices get "guid" plus the gaid entry, others on SDK 29 or later get "vaid",
        // and older ones get neither.
        if (DeviceProps.isOverseas()) {
            retMap = DeviceIdentifierUtil.putGaid(DeviceIdentifierUtil.putGuid(retMap, "guid"));
        } else if (Build.VERSION.SDK_INT >= 29) {
            retMap = DeviceIdentifierUtil.putVaid(retMap, "vaid");
        }
        retMap = DeviceIdentifierUtil
                .putSn(DeviceIdentifierUtil.putImei(retMap, this.context), this.context, "sn");
        retMap = DeviceInfoHelper.addOsInfo(retMap);
        ContentResolver cr = this.context.getContentResolver();
        String oldSn1 = SettingsUtils.getSettingString(cr, "sn1");
        String oldSn2 = SettingsUtils.getSettingString(cr, "sn2");
        // The nested conditions reduce to recording SIM info only when both the sn1 and sn2
        // settings are null.
        if ((oldSn1 == null && oldSn2 == null ? false : true) ? false : true) {
            SimInfoUtils.recordSimInfo(this.context);
        }
        long st1 = SimInfoUtils.getSettingLong(this.context, "st1");
        // A stored 0 is sent as "0"; otherwise the value sent is elapsedRealtime() minus the
        // stored value, so 90000 now and 30000 stored gives "60000".
        retMap.put("st1", Long.toString(st1 != 0 ? SystemClock.elapsedRealtime() - st1 : st1));
        retMap.put("sn1", SimInfoUtils.getSettingString(this.context, "sn1"));
        long st2 = SimInfoUtils.getSettingLong(this.context, "st2");
        retMap.put("st2", Long.toString(st2 != 0 ? SystemClock.elapsedRealtime() - st2 : st2));
        retMap.put("sn2", SimInfoUtils.getSettingString(this.context, "sn2"));
        retMap.put("ms", Integer.toString(SettingsUtils.getSettingInt(this.context.getContentResolver(), "ms")));
        retMap.put("pkgName", requestParams.getPackageName());
        retMap.put("origin", Integer.toString(1));
        retMap.put("supPatch", this.supportPatch ? "1" : "0");
        // Empty when the package has no apk path; otherwise Sha256Utils.getFileSha256() runs on
        // that path on every attempt.
        retMap.put("appSha256",
                TextUtils.isEmpty(requestParams.getApkPath()) ? "" : Sha256Utils.getFileSha256(requestParams.getApkPath()));
        retMap.put("manual", this.manual ? "1" : "0");
        retMap.put("locale", Locale.getDefault().getLanguage());
        retMap.put("country", Locale.getDefault().getCountry());
        retMap.put("countrycode", DeviceProps.getRegion());
        retMap.put("build_number", SystemUtils.getBuildNumber());
        // Network fields go last, so "elapsedtime" reflects when the body was built.
        return requestParams.addNetworkParams(retMap);
    }
}
