/*
 * Checks a server for a newer earphone update package on a background thread and passes the
 * outcome to an UpdateCallback. onPreExecute signals the start, then doInBackground calls
 * checkNewVersion, which builds a device and earphone query, encrypts and posts it, then decrypts,
 * repairs and parses the JSON reply. doInBackground then fetches the upgrade log text into
 * file-backed preferences. Exceptions in the main request become error codes through
 * publishProgress and onProgressUpdate. onPostExecute runs on the UI thread: it records
 * timestamps, saves a valid result, looks for an already downloaded package with a matching hash,
 * reports the version and chooses which callback method fires.
 */
package app.update;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.language.LanguageHelper;
import app.util2.TwsLog;
import app.util3.DeviceIdHelper;
import app.util3.FileUtils;
import app.util3.PrefsUtils;

import earphone.DeviceInfo;
import earphone.EarphoneReporter;
import earphone.ParamParser;
import earphone.SecurityCipher;
import earphone.ServerConfig;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.bean.Zip;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import http.HttpClientHolder;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import device.DeviceModeUtil;

public class CheckUpdateTask extends AsyncTask<String, Integer, UpdateInfo> {
    private Context context;
    private SimpleEarInfo earInfo;
    /**
     * Holds the most recent main check call. logCall below is replaced when the fallback log
     * request is made.
     */
    private Call call;
    private Call logCall;
    private SecurityCipher crypto;
    private String logUrl;
    private UpdateCallback callback;
    private int purpose = 0;
    private String serverUrl;
    private VivoAdapterService adapterService;
    private OkHttpClient httpClient;
    private int previousStatus = -1;
    private int currentStatus = -1;
    private boolean errorReported = false;

    /**
     * Reads the server URL, the cipher and the adapter service once, at construction. A later
     * change to ServerConfig does not affect a task that already exists.
     */
    public CheckUpdateTask(Context context, SimpleEarInfo earInfo, UpdateCallback callback) {
        this.context = context;
        this.earInfo = earInfo;
        this.callback = callback;
        this.serverUrl = ServerConfig.getServerUrl();
        this.crypto = SecurityCipher.getInstance();
        this.adapterService = VivoAdapterService.getInstance();
        //重试拦截器
        Interceptor interceptor = new RetryInterceptor(3);
        // Every call built from this client gets a 5-second connect timeout and a RetryInterceptor
        // with maxRetries 3. A request can therefore be attempted up to three times before its
        // failure reaches checkNewVersion or doInBackground.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * True only when retcode is 0 and data, redirect and the data's zip are all non-null. The
     * zip's own fields are checked by isValidZip.
     */
    private boolean isValidUpdateInfo(UpdateInfo updateInfo) {
        boolean flag = updateInfo != null && updateInfo.getRetcode() == 0 && updateInfo.getData() != null && updateInfo.getRedirect() != null && updateInfo.getData().getZip() != null;
        TwsLog.debug("CheckUpdateTask->", "isValidZip ret:" + flag);
        return flag;
    }


    /**
     * Requires url, md5 and len to be non-null and non-empty. Here equalsIgnoreCase with the empty
     * string serves as the emptiness test.
     */
    private boolean isValidZip(Zip zip) {
        boolean flag = zip != null && zip.getUrl() != null && zip.getMd5() != null && zip.getLen() != null && !zip.getUrl().equalsIgnoreCase("") && !zip.getLen().equalsIgnoreCase("") && !zip.getMd5().equalsIgnoreCase("");
        TwsLog.debug("CheckUpdateTask->", "isValidZip ret:" + flag);
        return flag;
    }


    /**
     * Rejects a null ear info. Otherwise it accepts one whose project is non-empty and where at
     * least one of mac1 or mac2 is non-empty.
     */
    private boolean isValidEarInfo(SimpleEarInfo simpleEarInfo) {
        boolean flag = false;
        if (simpleEarInfo != null) {
            boolean isProjectEmpty = TextUtils.isEmpty(simpleEarInfo.getProject());
            boolean isMacEmpty = TextUtils.isEmpty(simpleEarInfo.getMac1()) && TextUtils.isEmpty(simpleEarInfo.getMac2());
            if (!isProjectEmpty && !isMacEmpty) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Builds the query-string form that checkNewVersion parses back into a map before encrypting.
     * vercode is the lower of the two bud versions, so left 12 and right 10 send vercode=10.
     */
    private String buildPostParams() {
        String str;
        if (DeviceModeUtil.useDeviceIdHelper()) {
            str = String.format("imei=%s&vercode=%s&device=%s&mac1=%s&mac2=%s&lang=%s&cy=%s", DeviceIdHelper.getDeviceId(this.context), Integer.valueOf(Math.min(this.earInfo.getLeftVersion(), this.earInfo.getRightVersion())), this.earInfo.getProject(), this.earInfo.getMac1(), this.earInfo.getMac2(), getPurpose(), DeviceInfo.getCountryCode(this.context));
        } else {
            // The updater system property is tried first, and the IMEI of slot 0 is read from
            // TelephonyManager only when that property is empty. If the read throws, the id stays
            // the empty string and the query is still built.
            String DeviceIdStr = DeviceInfo.getProperty("persist.sys.updater.imei", "");
            if (TextUtils.isEmpty(DeviceIdStr)) {
                Context ctx = this.context;
                if (ctx != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        DeviceIdStr = telephonyManager.getImei(0);
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("CheckUpdateTask->", "get imei error", e);
                    }
                }
            }
            str = String.format("imei=%s&vercode=%s&device=%s&mac1=%s&mac2=%s&lang=%s&cy=%s", DeviceIdStr, Integer.valueOf(Math.min(this.earInfo.getLeftVersion(), this.earInfo.getRightVersion())), this.earInfo.getProject(), this.earInfo.getMac1(), this.earInfo.getMac2(), getPurpose(), DeviceInfo.getCountryCode(this.context));
        }
        return str;
    }

    /**
     * Maps exceptions to the codes that onProgressUpdate passes on to onCheckError: 1 for a socket
     * timeout, 2 for a TLS handshake failure and 0 for anything else.
     */
    private int errorTypeOf(Exception exception) {
        if (exception instanceof SocketTimeoutException) {
            return 1;
        }
        return exception instanceof SSLHandshakeException ? 2 : 0;
    }

    /**
     * Succeeds only when PrefsUtils.saveUpdateInfo stores the result. A false return sends
     * onPostExecute to error code 4.
     */
    private boolean checkResult(UpdateInfo updateInfo) {
        if (PrefsUtils.saveUpdateInfo(this.context, updateInfo)) {
            return true;
        }
        TwsLog.debug("CheckUpdateTask->", "===========checkResult return false\r\n");
        return false;
    }

    /**
     * Builds a log summary in which the file name is the last '/' segment of the zip URL, so a URL
     * ending in a/b/fw.zip gives fileName:fw.zip. A null anywhere along the chain is caught, and
     * whatever is still unset stays "null".
     */
    public static String describeUpdate(UpdateInfo updateInfo) {
        String fileName = "null";
        String version = "null";
        try {
            version = updateInfo.getData().getVersion();
            String[] split = updateInfo.getData().getZip().getUrl().split("/");
            fileName = split[split.length - 1];
        } catch (Exception unused) {
        }
        return "version:" + version + ", fileName:" + fileName;
    }

    /**
     * Skips reporting when no adapter service instance was available at construction. Ear models 6
     * and above go to reportUpdateEvent, lower ones to reportEarEdition.
     */
    private void reportResult(String str) {
        if (this.adapterService == null) {
            TwsLog.debug("CheckUpdateTask->", "reportCheckUpdateResult failed, cause no legal device, " + this.adapterService);
            return;
        }
        if (this.earInfo.getEarModel() >= 6) {
            EarphoneReporter.reportUpdateEvent(this.earInfo, str);
            return;
        }
        EarphoneReporter.reportEarEdition(this.earInfo, str);
    }

    // 该方法运行在工作线程
    @Override
    protected UpdateInfo doInBackground(String... strArr) {
        SimpleEarInfo simpleEarInfo = this.earInfo;
        TwsLog.debug("CheckUpdateTask->", simpleEarInfo != null ? simpleEarInfo.toString() : "earInfo is null");
        UpdateInfo checkNewVersion = checkNewVersion();
        // A null here means the check itself failed, and onPostExecute turns that into an error or
        // an empty result.
        if (checkNewVersion == null) {
            return null;
        }
        // A reply with a non-zero retcode or missing required fields skips the log fetch and goes
        // straight to onPostExecute.
        if (checkNewVersion.getRetcode() != 0 || !isValidUpdateInfo(checkNewVersion)) {
            return checkNewVersion;
        }
        // The log path is relative to the redirect base returned in the same reply.
        logUrl = checkNewVersion.getRedirect() + checkNewVersion.getData().getLog();
        if (logUrl == null || "".equalsIgnoreCase(logUrl)) {
            return checkNewVersion;
        }
        Response logResponse = null;
        Response logDefResponse = null;

        try {
            TwsLog.info("CheckUpdateTask->", "doInBackground: mLogUrl = " + logUrl);
            Request request = new Request.Builder().url(logUrl).build();
            logCall = httpClient.newCall(request);
            logResponse = HttpClientHolder.getInstance(this.context).execute(logCall);
            String logText = null;
            // The body is read once into logText because an OkHttp response body can be consumed
            // only once.
            if (logResponse != null && logResponse.isSuccessful() && logResponse.body() != null) {
                logText = logResponse.body().string();
            }
            if (logResponse != null && logResponse.isSuccessful() && logResponse.body() != null && logText != null) {
                PrefsUtils.putStringToFile(this.context, "upgrade_log_info", logText, "update_info");
            } else if (checkNewVersion.getData().getLogDef() != null) {
                // fall back to the default log
                logUrl = checkNewVersion.getRedirect() + checkNewVersion.getData().getLogDef();
                // Reached when the primary log failed and a logDef path exists. The same request
                // is repeated against redirect plus logDef. If logDef is null, the previously
                // stored log is left untouched.
                Request defRequest = new Request.Builder().url(this.logUrl).build();
                logCall = httpClient.newCall(defRequest);
                logDefResponse = HttpClientHolder.getInstance(this.context).execute(logCall);
                String defaultLogText = null;
                if (logDefResponse != null && logDefResponse.isSuccessful() && logDefResponse.body() != null) {
                    defaultLogText = logDefResponse.body().string();
                }
                if (logDefResponse != null && logDefResponse.isSuccessful() && logDefResponse.body() != null && defaultLogText != null) {
                    PrefsUtils.putStringToFile(this.context, "upgrade_log_info", defaultLogText, "update_info");
                } else {
                    // When the default log also fails, the stored log is removed so that no text
                    // from an earlier check stays alongside this result.
                    PrefsUtils.removePref(this.context, "upgrade_log_info", "update_info");
                }
            }
        } catch (IOException e) {
            // Failures while fetching the log are swallowed, and the update info below is returned
            // in every case.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each response is closed with its own catch, so a failure while closing one does not
            // prevent closing the other.
            if (logResponse != null) {
                try {
                    logResponse.close();
                } catch (Exception e) {
                    TwsLog.debugFormat("CheckUpdateTask->", "doInBackground", "close logResponse EXCEPTION!!!", e);
                }
            }
            if (logDefResponse != null) {
                try {
                    logDefResponse.close();
                } catch (Exception e) {
                    TwsLog.debugFormat("CheckUpdateTask->", "doInBackground", "close logDefResponse EXCEPTION!!!", e);
                }
            }
        }
        return checkNewVersion;
    }

    /**
     * Runs on the worker thread. It returns null when the ear info is invalid, the form is empty,
     * encryption yields null, the server URL is empty, parsing gives nothing, or any exception is
     * thrown.
     */
    UpdateInfo checkNewVersion() {
        TwsLog.debug("CheckUpdateTask->", "checkNewVersion begin");
        if (!isValidEarInfo(this.earInfo)) {
            return null;
        }
        Response response = null;
        String form = buildPostParams();
        if (TextUtils.isEmpty(form)) {
            return null;
        }
        try {
            TwsLog.info("CheckUpdateTask->", "checkNewVersion begin");
            MediaType mediaType = MediaType.parse("application/octet-stream");
            Map<String, String> params = ParamParser.parseQuery(form);
            byte[] postData = this.crypto.encryptParams(params, 3);
            // A null from encryptParams ends the check before any request. Otherwise the encrypted
            // bytes become the raw octet-stream body.
            if (postData == null) {
                TwsLog.debug("CheckUpdateTask->", "checkNewVersion error: postData is null");
                return null;
            }
            TwsLog.info("CheckUpdateTask->", "checkNewVersion: postData = " + new String(postData, "UTF-8"));
            RequestBody requestBody = RequestBody.create(mediaType, postData);
            String updateUrl = this.serverUrl + "/ptsou/api2.do";
            // An empty configured server URL ends the check with null before any request is made.
            // onPostExecute then reports a null result instead of error 3.
            if (TextUtils.isEmpty(serverUrl)) {
                return null;
            }
            TwsLog.info("CheckUpdateTask->", "requestUrl: " + updateUrl);
            Request request = new Request.Builder().url(updateUrl)
                    .header("Cache-Control", "no-cache").post(requestBody)
                    .build();
            call = httpClient.newCall(request);
            response = HttpClientHolder.getInstance(this.context).execute(call);
            // The reply is URL-decoded, then decrypted, then passed through fixJson before Gson
            // parses it.
            String decode = URLDecoder.decode(response.body().string(), "UTF-8");
            TwsLog.info("CheckUpdateTask->", "checkNewVersion: infoEncode = " + decode);
            String fixJsonFormat = fixJson(this.crypto.decryptResponse(decode));
            TwsLog.info("CheckUpdateTask->", "checkNewVersion: infoLocal3 empty = " + TextUtils.isEmpty(fixJsonFormat));
            UpdateInfo parseUpdateInfo = parseUpdateInfo(fixJsonFormat);
            if (parseUpdateInfo == null) {
                TwsLog.debug("CheckUpdateTask->", "checkNewVersion updateInfo is null");
                return null;
            }
            TwsLog.info("CheckUpdateTask->", "checkNewVersion " + describeUpdate(parseUpdateInfo));
            return parseUpdateInfo;
        } catch (Exception exception) {
            // Runs onProgressUpdate on the UI thread with the error type. Because null is returned
            // afterwards, onPostExecute also sends error 3 when a server URL is set, so a timeout
            // produces onCheckError 1 followed by onCheckError 3.
            publishProgress(Integer.valueOf(errorTypeOf(exception)));
            exception.printStackTrace();
            TwsLog.debug("CheckUpdateTask->", "checkNewVersion Exception !!!");
            return null;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    TwsLog.debugFormat("CheckUpdateTask->", "checkNewVersion", "close response Exception !!!", e);
                }
            }
        }
    }

    /**
     * Turns a reply whose zip is an embedded JSON string into a nested object. Every backslash
     * character is removed, one leading and one trailing quote are stripped, and then the quotes
     * around the zip object are dropped. For example,
     * "{\"zip\":\"{\"url\":\"u\"}\",\"log\":\"l\"}" becomes {"zip":{"url":"u"},"log":"l"}. The
     * closing replacement only matches when log directly follows zip.
     */
    private String fixJson(String str) {
        if (str == null) {
            return null;
        }
        String json = str.replaceAll("\\\\", "");
        if (json.startsWith("\"")) {
            json = json.substring(1);
        }
        if (json.endsWith("\"")) {
            json = json.substring(0, json.length() - 1);
        }
        json.indexOf("zip");
        json.indexOf("log");
        return json.replace("\"zip\":\"{", "\"zip\":{").replace("}\",\"log\"", "},\"log\"");
    }


    /**
     * Null or empty input yields null without calling Gson.
     */
    private UpdateInfo parseUpdateInfo(String str) {
        return TextUtils.isEmpty(str) ? null : new Gson().fromJson(str, UpdateInfo.class);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground and tells the callback that the check for
        // this ear info has begun.
        this.callback.onCheckStart(this.earInfo);
    }

    @Override
    protected void onProgressUpdate(Integer... numArr) {
        super.onProgressUpdate(numArr);
        // Forwards the type from errorTypeOf unchanged to onCheckError. Values other than 0, 1 and
        // 2 fire nothing.
        int intValue = numArr[0].intValue();
        if (intValue != 0) {
            if (intValue != 1) {
                if (intValue == 2) {
                    if (!this.errorReported) {
                        TwsLog.debug("CheckUpdateTask->", "http_certificate_error");
                        this.errorReported = false;
                    }
                    this.callback.onCheckError(this.earInfo, 2);
                }
            } else {
                if (!this.errorReported) {
                    TwsLog.debug("CheckUpdateTask->", "http_timeout_error");
                    this.errorReported = false;
                }
                this.callback.onCheckError(this.earInfo, 1);
            }
        } else {
            if (!this.errorReported) {
                TwsLog.debug("CheckUpdateTask->", "http_unkown_error");
                this.errorReported = false;
            }
            this.callback.onCheckError(this.earInfo, 0);
        }
    }

    /**
     * Supplies the lang value of the post query, as matched by LanguageHelper for this context.
     */
    public String getPurpose() {
        return LanguageHelper.getMatchLanguage(this.context);
    }

    @Override
    protected void onPostExecute(UpdateInfo updateInfo) {
        super.onPostExecute(updateInfo);
        Zip zip;
        // The last-check time is written on every completion, whatever the outcome.
        PrefsUtils.putLongToFile(this.context, "time_stamp_of_last_check", System.currentTimeMillis(), "update_info");

        if (isValidUpdateInfo(updateInfo)) {
            zip = updateInfo.getData().getZip();
        } else {
            zip = null;
        }
        // A null result means no reply was parsed. With no server URL configured this counts as no
        // update, otherwise it is error 3.
        if (this.callback != null && updateInfo == null) {
            if (TextUtils.isEmpty(this.serverUrl)) {
                this.callback.onCheckResult(this.earInfo, null);
            } else {
                this.callback.onCheckError(this.earInfo, 3);
            }
        } else if (!isValidUpdateInfo(updateInfo) || !isValidZip(zip)) {
            // For an invalid reply, retcode 200 is reported as no update and 20000 as error 6,
            // while other codes fire no callback. In each case the stored flags then mark the
            // device as up to date.
            if (updateInfo.getRetcode() == 200) {
                this.callback.onCheckResult(this.earInfo, null);
            } else if (updateInfo.getRetcode() == 20000) {
                this.callback.onCheckError(this.earInfo, 6);
            }
            PrefsUtils.putBooleanToFile(this.context, "has_new_version", false, "update_info");
            PrefsUtils.putUpdaterBoolean(this.context, "is_latest_version", true);
        } else if (checkResult(updateInfo)) {
            TwsLog.debug("CheckUpdateTask->", "Check success and Have new Version !!!");
            String absolutePath = this.context.getFilesDir().getAbsolutePath();
            // The package is looked for in the app files directory under the last segment of its
            // URL, so a/b/fw.zip maps to filesDir/fw.zip.
            String[] split = zip.getUrl().split("/");
            String str = absolutePath + "/" + split[split.length - 1];
            boolean b = true;
            // The stored file path is set only when that file exists and FileUtils.computeSha256
            // of it matches the zip's md5 field, ignoring case. Otherwise b records that no
            // reusable file was found.
            if ((new File(str).exists() && zip.getMd5().equalsIgnoreCase(FileUtils.computeSha256(str))) == true) {
                PrefsUtils.putStringToFile(this.context, "update_file_path", str, "update_info");
            } else {
                b = false;
            }
            reportResult(updateInfo.getData().getVersion());
            PrefsUtils.putBooleanToFile(this.context, "has_new_version", true, "update_info");
            TwsLog.debug("CheckUpdateTask->", "onPostExecute: isZipExists = " + b + " mPurpose = " + this.purpose);
            PrefsUtils.putLongToFile(this.context, "time_stamp_of_find_version", System.currentTimeMillis(), "update_info");
            // The whole reply is serialized with Gson into update_info under update_info_json
            // before the callback receives it.
            PrefsUtils.putStringToFile(this.context, "update_info_json", new Gson().toJson(updateInfo), "update_info");
            this.callback.onCheckResult(this.earInfo, updateInfo);
        } else {
            TwsLog.debug("CheckUpdateTask->", "save fail");
            // A failed save clears the new-version flag and reports error 4.
            PrefsUtils.putBooleanToFile(this.context, "has_new_version", false, "update_info");
            this.callback.onCheckError(this.earInfo, 4);
        }
    }
}
