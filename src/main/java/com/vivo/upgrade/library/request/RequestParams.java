/*
 * Reads the target package's name, version and apk path once, at construction, and supplies the
 * form fields that requests share. addBaseParams() adds device and version fields,
 * addNetworkParams() adds timing and connection type, and toQueryString() encodes a map as a form
 * body. The request classes build their maps around these calls, while buildParams() here builds a
 * complete map with origin "2".
 */
package com.vivo.upgrade.library.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.install.DeviceIdentifierUtil;
import com.vivo.upgrade.library.install.DeviceInfoHelper;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.NetworkUtil;
import com.vivo.upgrade.library.install.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RequestParams {
    private Context context;
    private String packageName;
    private String apkPath;
    private int versionCode;
    private String versionName;

    /**
     * packageName is replaced by the installed package's name. versionCode stays -1, and
     * versionName and apkPath stay null, if getPackageInfo() returns null.
     */
    public RequestParams(Context context, String inPackageName) {
        this.versionCode = -1;
        this.context = context;
        this.packageName = inPackageName;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(this.packageName, 0);
            if (pi != null) {
                this.packageName = pi.packageName;
                this.versionCode = pi.versionCode;
                this.versionName = pi.versionName;
                if (pi.applicationInfo != null) {
                    this.apkPath = pi.applicationInfo.sourceDir;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("NetUtil", "parse apk error.", "UTF-8");
            // The exception is unchecked with code 1, so it escapes through any buildParams() that
            // creates this object.
            throw new UpgradeException(1, "parse " + this.packageName + " error. " + e.getMessage());
        }
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getApkPath() {
        return this.apkPath;
    }

    /**
     * Follows the same order as CheckUpgradeRequest.buildParams() but has no SIM-record,
     * package-name or hash fields.
     */
    public final Map buildParams() {
        int sdkversion = Build.VERSION.SDK_INT;
        Map params = new HashMap();
        Map retMap = addBaseParams(params);
        if (DeviceProps.isOverseas()) {
            retMap = DeviceIdentifierUtil.putGaid(DeviceIdentifierUtil.putGuid(retMap, "guid"));
        } else if (sdkversion >= 29) {
            retMap = DeviceIdentifierUtil.putVaid(retMap, "vaid");
        }
        retMap = DeviceIdentifierUtil.putSn(DeviceIdentifierUtil.putImei(retMap, this.context), this.context, "sn");
        retMap = DeviceInfoHelper.addOsInfo(retMap);
        retMap.put("origin", Integer.toString(2));
        retMap.put("locale", Locale.getDefault().getLanguage());
        retMap.put("country", Locale.getDefault().getCountry());
        retMap.put("countrycode", DeviceProps.getRegion());
        return addNetworkParams(retMap);
    }

    /**
     * Mutates and returns the map it is given, so a null map is not accepted here, unlike in
     * addNetworkParams(). deviceType is added only when a context exists and the device is not
     * overseas.
     */
    public final Map addBaseParams(Map paramsMap) {
        paramsMap.put("model", SystemUtils.getProductName());
        paramsMap.put("romVersion", SystemUtils.getBuildVersion());
        paramsMap.put("av", String.valueOf(Build.VERSION.SDK_INT));
        paramsMap.put("an", Build.VERSION.RELEASE);
        paramsMap.put("versionName", this.versionName);
        paramsMap.put("sdkVersion", Integer.toString(10000304));
        paramsMap.put("versionCode", Integer.toString(this.versionCode));
        paramsMap.put("mfr", SystemUtils.getManufacturer());
        if (!(this.context == null || DeviceProps.isOverseas())) {
            paramsMap.put("deviceType", SystemUtils.getDeviceType(this.context));
        }
        return paramsMap;
    }

    /**
     * Accepts null and then starts a new map. "nt" stays null unless the active network is
     * connected and of type 0 (mobile) or type 1 (Wi-Fi); "s" is always "-1".
     */
    public final Map addNetworkParams(Map paramsMap) {
        String netType = null;
        if (paramsMap == null) {
            paramsMap = new HashMap();
        }
        paramsMap.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        if (this.context != null) {
            NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo2(this.context);
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                switch (networkInfo.getType()) {
                    case 0:
                        // For example, extra info "internet" and subtype "LTE" give
                        // "internet_LTE".
                        netType = networkInfo.getExtraInfo() + "_" + networkInfo.getSubtypeName();
                        break;
                    case 1:
                        netType = networkInfo.getTypeName();
                        break;
                    default:
                        break;
                }
            }
        }
        paramsMap.put("nt", netType);
        paramsMap.put("s", "-1");
        return paramsMap;
    }

    /**
     * URL-encodes each key and value in UTF-8 and joins them as key=value pairs separated by &.
     * Order follows the map's iteration, which for a HashMap is unspecified. A null key or value
     * is appended as "null", and an empty map gives "".
     */
    public static String toQueryString(Map params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry e : (Set<Map.Entry>) params.entrySet()) {
                String key = (String) e.getKey();
                String value = (String) e.getValue();
                if (key != null) {
                    key = URLEncoder.encode(key, "UTF-8");
                }
                if (value != null) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
                builder.append("&");
                builder.append(key);
                builder.append("=");
                builder.append(value);
            }
        } catch (UnsupportedEncodingException e2) {
            Logger.error("NetUtil", "not support encoding type", "UTF-8");
        }
        // "&" has no special meaning in the regex, so only the first ampersand, the leading one,
        // is removed.
        return builder.toString().replaceFirst("&", "");
    }
}
