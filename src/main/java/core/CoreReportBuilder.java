/*
 * Builds a flat JSON report of the core's load state from CoreSdk's context,
 * SingularityAppHelper's version and V5Loader's status; when there is no context it fills fixed
 * placeholder values instead.
 */
package core;

import android.content.Context;
import android.os.Build;

import app.util.WebLogger;

import com.vivo.v5.webkit.V5Loader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报信息构建器。
 */
final class CoreReportBuilder {

    /**
     * 构建 V5Core加载信息上报数据.
     */
    protected static JSONObject buildReportInfo() {
        JSONObject reportObj = new JSONObject();
        try {
            Context context = CoreSdk.getAppContext();
            if (context == null) {
                // ExtraMark 1 together with CoreVersion -2 marks a report built before
                // CoreSdk.init set a context.
                reportObj.put("ExtraMark", 1);
                reportObj.put("CoreVersion", -2);
                reportObj.put("CoreCommitId", "");
                reportObj.put("CoreType", -1);
                reportObj.put("LoadResult", -1);
                reportObj.put("AppPackage", "");
                reportObj.put("DeviceModel", Build.MODEL);
                reportObj.put("OsVersion", Build.VERSION.RELEASE);
            } else {
                reportObj.put("ExtraMark", 0);
                reportObj.put("CoreVersion", SingularityAppHelper.getCoreVersion());
                reportObj.put("CoreCommitId", "");
                // CoreType is 0 when V5Loader reports the core in use, otherwise 1.
                reportObj.put("CoreType", V5Loader.useV5() ? 0 : 1);
                reportObj.put("LoadResult", V5Loader.getErrorCode());
                // split takes a regex, so the dot is escaped; "com.example.app" gives
                // ["com","example","app"], and "app" is reported.
                String[] splits = context.getPackageName().split("\\.");
                if (splits.length > 0) {
                    reportObj.put("AppPackage", splits[splits.length - 1]);
                } else {
                    reportObj.put("AppPackage", context.getPackageName());
                }
                reportObj.put("DeviceModel", Build.MODEL);
                reportObj.put("OsVersion", Build.VERSION.RELEASE);
            }
        } catch (JSONException e) {
            // The object may be only partly filled here, but it is still returned and is never
            // null.
            WebLogger.warn("SDKReports", e.getMessage());
            e.printStackTrace();
        }
        return reportObj;
    }
}
