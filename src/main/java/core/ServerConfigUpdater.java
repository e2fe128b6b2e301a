/*
 * Fetches the core switch and the host app id from a server and writes them into CoreConfig's
 * preferences. buildConfigUrl gathers SDK, core, OS, device and app details into query parameters
 * through UrlBuilder. updateConfigFromServer sends one blocking GET, parses the JSON body and
 * stores the first data entry, which is why CoreSdk.syncConfigAsync runs it on its own thread.
 */
package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.util.JsonUtils;
import app.util.SystemPropertyUtils;
import app.util.WebLogger;

import com.vivo.v5.BuildInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端配置更新器，负责与云端同步内核开关等配置。
 *
 */
public final class ServerConfigUpdater {

    /**
     * 构建配置请求URL。
     *
     * @param context 应用上下文
     * @return 完整的配置请求URL
     */
    private static String buildConfigUrl(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", "BC0001");

        // Without a context, only the request code is sent.
        if (context == null) {
            return UrlBuilder.buildUrl("https://kernelapi.example/v1/get.do", params);
        }

        params.put("nSdkVersion", BuildInfo.getSdkVerCode());
        // Uses the cached core version while the core is in use, otherwise the version from the
        // kernel app's metadata; both give -1 when unknown.
        long coreVer = CoreSdk.getCoreVersion();
        if (coreVer < 0L) {
            coreVer = SingularityAppHelper.getCoreVersion();
        }
        params.put("nCoreVersion", coreVer);
        params.put("nAndroidSdkInt", Build.VERSION.SDK_INT);

        String marketName = SystemPropertyUtils.getSystemProperty("ro.vivo.internet.name", "unknown");
        // The first property is preferred. If it is empty or "unknown", the second is tried, and
        // if that also fails the device model is sent.
        if ("unknown".equals(marketName) || TextUtils.isEmpty(marketName)) {
            marketName = SystemPropertyUtils.getSystemProperty("ro.vivo.market.name", "unknown");
            if (TextUtils.isEmpty(marketName) || "unknown".equals(marketName)) {
                marketName = Build.MODEL;
            } else if (!marketName.toLowerCase().contains("vivo")) {
                marketName = "vivo " + marketName;
            }
        } else if (!marketName.toLowerCase().contains("vivo")) {
            marketName = "vivo " + marketName;
        }
        params.put("strMarketName", marketName);
        params.put("strVivoVersion",
                SystemPropertyUtils.getSystemProperty("ro.vivo.product.version", ""));
        params.put("strVivoModel", Build.MODEL);

        String packageName = context.getPackageName();
        params.put("strAppPackage", packageName);
        try {
            // Flags 0 are enough for versionCode; a NameNotFoundException only leaves nAppVersion
            // out of the request.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                params.put("nAppVersion", packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return UrlBuilder.buildUrl("https://kernelapi.example/v1/get.do", params);
    }

    /**
     * 同步从服务端拉取配置并更新本地配置。
     *
     * @return 是否更新成功
     */
    public static boolean updateConfigFromServer() {
        InputStream is = null;
        HttpURLConnection conn = null;
        final int readBufferSize = 16 * 1024;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(buildConfigUrl(CoreSdk.getAppContext()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect timeout is set; reads use the connection's default timeout.
            conn.setConnectTimeout(5000);
            conn.connect();
            // Any status other than 200 skips parsing and falls through to return false at the
            // end.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] bytes = new byte[readBufferSize];
                int readbyteCount;
                // Copies the body in 16 KB chunks until read returns -1 at the end of the stream.
                while ((readbyteCount = is.read(bytes)) != -1) {
                    out.write(bytes, 0, readbyteCount);
                }
                // toString decodes the bytes with the platform default charset.
                String data = out.toString();
                JSONObject jsonObject = new JSONObject(data);
                // getInt throws when retcode is missing or not numeric, and the catch below turns
                // that into false.
                int resultCode = jsonObject.getInt("retcode");
                if (resultCode != 0) {
                    WebLogger.warn("ServerConfigs", "server data error resultCode != 0");
                    return false;
                }

                JSONArray dataArr = jsonObject.getJSONArray("data");
                if (dataArr.length() > 0) {
                    // Only the first entry is used; any later entries are ignored.
                    JSONObject obj = (JSONObject) dataArr.get(0);
                    int appId = JsonUtils.getInt("appId", obj);
                    boolean isOpen = JsonUtils.getBoolean("switch", obj);
                    CoreConfig configHolder = CoreSdk.getConfigHolder();
                    if (configHolder != null) {
                        if (configHolder.prefs != null) {
                            // commit writes synchronously, so both values are stored before true
                            // is returned; resolveCoreState and getHostAppId read these keys.
                            configHolder.prefs.edit()
                                    .putInt("v5_host_app_id", appId).commit();
                        }
                        if (configHolder.prefs != null) {
                            configHolder.prefs.edit()
                                    .putBoolean("v5_core_switch_bool", isOpen).commit();
                        }
                    }
                    WebLogger.debug("ServerConfigs", "updateConfigFromServerSync "
                            + obj.toString());
                    return true;
                } else {
                    WebLogger.warn("ServerConfigs", "server data error data[] is empty!");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect and close run on every path, including the early returns inside the try.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
