/*
 * Turns the upgrade query's JSON response into a DownloadInfo; as a ResultCallback, onResult
 * returns the parsed object. retcode is reused to report the outcome: 300 when the server's
 * retcode is non-zero, 200 when there is no data object, and 210 once the data fields are being
 * read. A parse exception is logged and the partly filled object is returned, so callers must
 * check retcode rather than expect an exception.
 */
package com.vivo.upgrade.library.parse;

import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.install.JsonUtils;

import org.json.JSONObject;

public final class UpgradeInfoParser implements ResultCallback {

    private static DownloadInfo parseUpgradeInfo(String retJson) {

        DownloadInfo result = new DownloadInfo();

        try {
            JSONObject jsonObject = new JSONObject(retJson);
            result.retcode = JsonUtils.getInt("retcode", jsonObject);
            result.message = JsonUtils.getString("message", jsonObject);

            // 检测服务器请求状态
            Logger.debug("JsonParseManager", "praseQueryUpgradeData", "state>>", result.retcode);
            // The server's own code is overwritten, so callers see 300 for any non-zero value and
            // never the original.
            if (result.retcode != 0) {
                // 服务器返回错误
                result.retcode = 300;
                Logger.error("JsonParseManager", "praseQueryUpgradeData", "server failed");
                return result;
            }

            // 解析json
            JSONObject dataObject = JsonUtils.getJsonObject("data", jsonObject);
            if (null == dataObject) {
                // 没有 data 字段
                result.retcode = 200;
                return result;
            }

            // 解析数据
            result.retcode = 210;

            result.packageName = JsonUtils.getString("pkgName", dataObject);
            // The APK name is always the package name.
            result.apkName = result.packageName;
            result.newVerCode = JsonUtils.getInt("versionCode", dataObject);
            result.newVerName = JsonUtils.getString("versionName", dataObject);
            result.downloadUrl = JsonUtils.getString("downloadUrl", dataObject);
            result.apkSize = JsonUtils.getInt("apkSize", dataObject);
            // The md5 field holds the server's apkSha256 value; ApkInstallTask compares file
            // SHA-256 digests against it.
            result.md5 = JsonUtils.getString("apkSha256", dataObject);
            result.level = JsonUtils.getInt("level", dataObject);
            result.allowSiUpdate = JsonUtils.getInt("allowSiUpdate", dataObject);
            result.updateContent = JsonUtils.getString("notifyContent", dataObject);

            result.protocolCode = JsonUtils.getLong("protocolCode", dataObject);
            result.protocolContent = JsonUtils.getString("protocolContent", dataObject);
            result.protocolTitle = JsonUtils.getString("protocolTitle", dataObject);
            result.protocolUrl = JsonUtils.getString("protocolUrl", dataObject);
        } catch (Exception e) {
            // When the JSON itself cannot be parsed, the exception happens before retcode is
            // assigned, so it keeps whatever value DownloadInfo was created with.
            Logger.error("JsonParseManager", "parse upgrade info error. " + e.getMessage());
        }

        return result;
    }

    @Override
    public final Object onResult(String retJson) {
        return parseUpgradeInfo(retJson);
    }
}
