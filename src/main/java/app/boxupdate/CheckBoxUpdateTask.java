/*
 * Checks a server for an update package for the box described by a SimpleEarInfo and downloads it
 * off the main thread. doInBackground first calls checkNewVersion, which turns the ear info into a
 * query string, encrypts it with SecurityCipher, posts it and decrypts the reply into an
 * UpdateInfo. It then fetches the zip that the reply names into the app's "box" directory, reusing
 * an existing file whose digest already matches. The result code reaches onPostExecute on the main
 * thread, which records the check time and notifies UpdateCallback. filePath and md5 are written
 * during the background step and read afterwards, so onPostExecute depends on doInBackground
 * having set them.
 */
package app.boxupdate;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import earphone.DeviceInfo;
import earphone.SecurityCipher;
import earphone.Logger;
import earphone.ParamParser;
import earphone.ServerConfig;

import app.util2.TwsLog;
import app.util3.DeviceIdHelper;
import app.util3.FileUtils;
import app.util.json.MacUtils;
import app.util3.PrefsUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.bean.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import http.HttpClientHolder;
import device.DeviceModeUtil;

/**
 * Each instance holds the state of a single run (updateInfo, filePath, md5), which suits
 * AsyncTask, since a task object cannot be executed twice.
 */
public class CheckBoxUpdateTask extends AsyncTask {
    private static final String TAG = "CheckBoxUpdateTask";
    private Context context;
    private SimpleEarInfo earInfo;
    private UpdateCallback callback;
    /**
     * Built with a 10-second connect timeout and used to create both the check call and the
     * download call, which are then run through HttpClientHolder rather than executed directly.
     */
    private OkHttpClient client;

    private String baseUrl;
    private SecurityCipher encoder;
    /**
     * Keeps the check request's Call; the download uses a separate local Call.
     */
    private Call call;
    /**
     * Set to the target file's path in doInBackground before any download, so onPostExecute can
     * pass it on or delete it.
     */
    private String filePath;
    /**
     * The digest string from the server's zip entry; it is compared case-insensitively with the
     * local file's digest.
     */
    private String md5;
    private UpdateInfo updateInfo;

    public CheckBoxUpdateTask(Context context, SimpleEarInfo earInfo, UpdateCallback callback) {
        this.context = context;
        this.earInfo = earInfo;
        this.callback = callback;
        this.client = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).build();
        this.encoder = SecurityCipher.getInstance();
        this.baseUrl = ServerConfig.getServerUrl();
    }

    /**
     * Returns null for every failure: invalid ear info, an empty query, a failed encryption, a
     * missing response body, an undecryptable or unparsable reply, or any exception. The response
     * is closed in finally on every path, including early returns.
     */
    private UpdateInfo checkNewVersion() {
        Logger.log(true, TAG, "checkNewVersion begin");
        if (!isValidEarInfo(earInfo)) {
            Logger.log(true, TAG, "earinfo is illegal");
            return null;
        }
        String postParam = buildPostParam();
        if (TextUtils.isEmpty(postParam)) {
            Logger.log(true, TAG, "postParam is empty " + postParam);
            return null;
        }
        Logger.log(true, TAG, "checkNewVersion: postParam length = " + postParam.length());

        Response response = null;
        try {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            // The query string is split back into a map because the cipher encrypts key/value
            // pairs, and it is called with mode 3.
            Map<String, String> paramMap = ParamParser.parseQuery(postParam);
            byte[] encryptParams = this.encoder.encryptParams(paramMap, 3);
            if (encryptParams == null) {
                Logger.log(true, TAG, "postData is empty ");
                return null;
            }
            Logger.log(true, TAG, "checkNewVersion: postData = " + new String(encryptParams, "UTF-8"));

            RequestBody requestBody = RequestBody.create(mediaType, encryptParams);
            String url = this.baseUrl + "/ptsou/api2.do";

            Request request = new Request.Builder().url(url).header("Cache-Control", "no-cache").post(requestBody).build();

            this.call = this.client.newCall(request);
            response = HttpClientHolder.getInstance(this.context).execute(this.call);
            if (response == null || response.body() == null) {
                Logger.log(true, TAG, "request body is null");
                return null;
            }

            String bodyString = response.body().string();
            // The body arrives URL-encoded and is decoded before it is decrypted; the decrypted
            // text is JSON for parseUpdateInfo.
            String infoEncode = URLDecoder.decode(bodyString, "UTF-8");
            Logger.log(true, TAG, "checkNewVersion: infoEncode = " + infoEncode);

            String infoLocal = this.encoder.decryptResponse(infoEncode);
            Logger.log(true, TAG, "checkNewVersion: infoLocal empty = " + TextUtils.isEmpty(infoLocal));

            UpdateInfo updateInfo = parseUpdateInfo(infoLocal);
            if (updateInfo == null) {
                Logger.log(true, TAG, "checkNewVersion updateInfo is null");
                return null;
            }
            return updateInfo;
        } catch (Exception e) {
            Logger.logError(true, TAG, "checkNewVersion", "checkNewVersion Exception !!!", e);
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e2) {
                    Logger.logError(true, TAG, "checkNewVersion", "close response Exception !!!", e2);
                }
            }
        }
        return null;
    }

    /**
     * Checks for a box update and downloads it.
     * Returns 0 on success, 1 for invalid update info, 17 on md5 mismatch,
     * 18 on download failure, 20 when the file stream cannot be closed and 21 when no file was written.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        SimpleEarInfo info = this.earInfo;
        Logger.log(true, TAG, info != null ? info.toString() : "earInfo is null");
        // Stores the result in the updateInfo field as well as checking it. A null result from
        // checkNewVersion fails validation here, so every check failure is reported as code 1.
        if (!isValidUpdateInfo(updateInfo = checkNewVersion())) {
            if (this.earInfo != null) {
                Logger.log(true, TAG, "update info is illegal for box " + MacUtils.maskMac(this.earInfo.getMac1())
                        + " " + MacUtils.maskMac(this.earInfo.getMac2()));
            }
            return 1;
        }
        Zip zip = updateInfo.getData().getZip();
        // earInfo cannot be null at this point, because checkNewVersion only returns data after
        // isValidEarInfo has accepted it; any invalid zip therefore returns 1.
        if (!isValidZip(zip) && this.earInfo != null) {
            Logger.log(true, TAG, "zip info is illegal for box " + MacUtils.maskMac(this.earInfo.getMac1())
                    + " " + MacUtils.maskMac(this.earInfo.getMac2()));
            return 1;
        }
        String url = zip.getUrl();
        md5 = zip.getMd5();
        // The file is named after the last path segment of the zip URL, for example
        // "pkg/box_v2.bin" gives "box_v2.bin".
        String[] parts = url.split("/");
        String fileName = parts[parts.length - 1];
        long startTime = System.currentTimeMillis();
        // The zip URL is relative and is appended directly to the redirect prefix from the reply,
        // with no separator added.
        String downloadUrl = updateInfo.getRedirect() + url;
        Logger.log(true, TAG, "Download URL = " + downloadUrl);
        try {
            String boxDir = context.getFilesDir().getAbsolutePath() + "/box";
            File dir = new File(boxDir);
            if (!dir.exists() || !dir.isDirectory()) {
                // mkdir creates only the single "box" level, since getFilesDir already exists.
                dir.mkdir();
            }
            File file = new File(boxDir + "/" + fileName);
            filePath = file.getPath();
            // A file left by an earlier run is reused when its digest matches, which skips the
            // network; a mismatching file is deleted before downloading again.
            if (file.exists()) {
                String localMd5 = FileUtils.computeSha256(filePath);
                if (md5.equalsIgnoreCase(localMd5)) {
                    Logger.log(true, TAG, "use loacl file, download box update spend:"
                            + (System.currentTimeMillis() - startTime) + "ms");
                    PrefsUtils.putStringToFile(context, "update_file_path", filePath, "update_info_box");
                    PrefsUtils.putBooleanToFile(context, "has_download_complete", true, "update_info_box");
                    PrefsUtils.putLongToFile(context, "time_stamp_of_download_complete", System.currentTimeMillis(),
                            "update_info_box");
                    return 0;
                }
                file.delete();
            }
            // Removes every other entry in the box directory, so only the current package's file
            // can remain there.
            deleteOldBinFilesExcept(filePath, fileName);
            Request request = new Request.Builder().url(downloadUrl).get().build();
            // Opening the stream creates or truncates the file before the request is sent. If the
            // body is null, an empty file therefore stays behind, fails the digest check and
            // yields 17.
            FileOutputStream fileStream = new FileOutputStream(file);
            BufferedOutputStream outputStream = new BufferedOutputStream(fileStream);
            Call downloadCall = client.newCall(request);
            // If execute returns null or throws, the resulting exception is handled by the outer
            // catch and the task returns 18.
            ResponseBody body = HttpClientHolder.getInstance(context).execute(downloadCall).body();
            BufferedInputStream inputStream = null;
            try {
                if (body != null) {
                    inputStream = new BufferedInputStream(body.byteStream());
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                }
            } catch (Exception e) {
                Logger.logError(true, TAG, "doInBackground", "save upgrade failed", e);
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    TwsLog.error(TAG, "close file stream exception", e);
                    // A failed close returns 20 from inside finally, before the input stream is
                    // closed and before the digest check.
                    return 20;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TwsLog.error(TAG, "close bufferedInputStream exception", e);
                    }
                }
            }
            if (file.exists()) {
                String downloadedMd5 = FileUtils.computeSha256(filePath);
                if (!md5.equalsIgnoreCase(downloadedMd5)) {
                    file.delete();
                    return 17;
                }
                Logger.log(true, TAG,
                        "download box update spend:" + (System.currentTimeMillis() - startTime) + "ms");
                // The same three entries as the reuse path are written to the "update_info_box"
                // preferences: path, completion flag and completion time.
                PrefsUtils.putStringToFile(context, "update_file_path", filePath, "update_info_box");
                PrefsUtils.putBooleanToFile(context, "has_download_complete", true, "update_info_box");
                PrefsUtils.putLongToFile(context, "time_stamp_of_download_complete", System.currentTimeMillis(),
                        "update_info_box");
                return 0;
            }
            return 21;
        } catch (Exception e) {
            Logger.logError(true, TAG, "doInBackground", "download failed ", e);
            return 18;
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        // A null result returns early without recording time_stamp_of_last_check.
        if (obj == null) {
            Logger.log(true, TAG, "onPostExecute passed a null value");
            return;
        }
        int intValue = ((Integer) obj).intValue();
        PrefsUtils.putLongToFile(this.context, "time_stamp_of_last_check", System.currentTimeMillis(), "update_info_box");
        Logger.log(true, TAG, "downloaded flag = " + intValue + " timestamp " + System.currentTimeMillis());
        // On cancellation the partially or fully written file is deleted, and code 22 is reported
        // whatever doInBackground returned.
        if (isCancelled()) {
            if (!TextUtils.isEmpty(this.filePath)) {
                File file = new File(this.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            UpdateCallback updateCallback = this.callback;
            if (updateCallback != null) {
                updateCallback.onError(22);
            }
        } else if (intValue == 0) {
            UpdateCallback updateCallback2 = this.callback;
            if (updateCallback2 != null) {
                updateCallback2.onDownloadComplete(this.filePath, this.md5);
            }
        } else {
            UpdateCallback updateCallback3 = this.callback;
            if (updateCallback3 != null) {
                updateCallback3.onError(intValue);
            }
        }
    }

    /**
     * Deletes every entry in savePath's parent whose name differs from fileName. Any exception,
     * including one from a null directory listing, is logged and swallowed, so the download still
     * proceeds.
     */
    private void deleteOldBinFilesExcept(String savePath, String fileName) {
        try {
            File parentFile = new File(savePath).getParentFile();
            if (parentFile != null && parentFile.exists()) {
                File[] listFiles = parentFile.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    String name = listFiles[i].getName();
                    if (!TextUtils.isEmpty(name) && !name.equals(fileName)) {
                        listFiles[i].delete();
                        Logger.log(true, TAG, "deleteOldBinFileExcept " + name);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(true, TAG, "deleteOldBinFileExcept", "deleteOldBinFileExcept " + fileName, e);
        }
    }

    /** Inserts a '0' between each digit of the version number. */
    private String encodeVersion(int i) {
        // For example, 123 becomes "102030" in the builder and "10203" after the trailing "0" is
        // cut; a single digit such as 7 stays "7".
        String num = Integer.toString(i);
        StringBuilder sb = new StringBuilder();
        for (char digit : num.toCharArray()) {
            sb.append(digit);
            sb.append("0");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Returns null only when context is null. Both branches use the same format and fields and
     * differ only in where the first "imei" value comes from.
     */
    private String buildPostParam() {
        String format;
        if (this.context == null) {
            return null;
        }
        Object[] formatArgs;
        if (DeviceModeUtil.shouldUseDeviceId()) {
            format = "imei=%s&vercode=%s&device=%s&mac1=%s&mac2=%s&lang=%s&cy=%s&thirdVer=%s";
            Object[] deviceIdArgs = new Object[8];
            // In device-ID mode the identifier comes from DeviceIdHelper instead of the telephony
            // service.
            deviceIdArgs[0] = DeviceIdHelper.getDeviceId(this.context);
            deviceIdArgs[1] = encodeVersion(this.earInfo.getCaseVersion());
            deviceIdArgs[2] = this.earInfo.getProject();
            deviceIdArgs[3] = this.earInfo.getMac1();
            deviceIdArgs[4] = this.earInfo.getMac2();
            deviceIdArgs[5] = getLocale();
            deviceIdArgs[6] = DeviceInfo.getCountryCode(this.context);
            SimpleEarInfo simpleEarInfo = this.earInfo;
            // thirdVer is the lower of the two earbud versions, for example left 300 and right 298
            // send 298; 65535 is used only when earInfo is null.
            deviceIdArgs[7] = Integer.valueOf(simpleEarInfo != null ? Math.min(simpleEarInfo.getLeftVersion(), this.earInfo.getRightVersion()) : 65535);
            formatArgs = deviceIdArgs;
        } else {
            // The system property is tried first, and the telephony service only when that
            // property is empty. If getImei throws, the error is logged and the value stays empty,
            // so it is sent as an empty field.
            String imei = DeviceInfo.getProperty("persist.sys.updater.imei", "");
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    imei = telephonyManager.getImei(0);
                } catch (Exception e) {
                    TwsLog.error(TAG, "get imei error", e);
                }
            }
            format = "imei=%s&vercode=%s&device=%s&mac1=%s&mac2=%s&lang=%s&cy=%s&thirdVer=%s";
            Object[] imeiArgs = new Object[8];
            imeiArgs[0] = imei;
            imeiArgs[1] = encodeVersion(this.earInfo.getCaseVersion());
            imeiArgs[2] = this.earInfo.getProject();
            imeiArgs[3] = this.earInfo.getMac1();
            imeiArgs[4] = this.earInfo.getMac2();
            imeiArgs[5] = getLocale();
            imeiArgs[6] = DeviceInfo.getCountryCode(this.context);
            SimpleEarInfo simpleEarInfo2 = this.earInfo;
            imeiArgs[7] = Integer.valueOf(simpleEarInfo2 != null ? Math.min(simpleEarInfo2.getLeftVersion(), this.earInfo.getRightVersion()) : 65535);
            formatArgs = imeiArgs;
        }
        return String.format(format, formatArgs);
    }

    public static String getLocale() {
        String locale = Locale.getDefault().toString();
        // Falls back to DeviceInfo.getLanguage only when the default locale's string form is
        // empty; otherwise values such as "en_US" are sent as-is.
        return (locale == null || locale.length() == 0) ? DeviceInfo.getLanguage() : locale;
    }

    private boolean isValidEarInfo(SimpleEarInfo simpleEarInfo) {
        // Requires a non-empty project, a case version from 1 to 254, at least one earbud version
        // from 1 to 65534, and at least one non-empty MAC address.
        return simpleEarInfo != null && !TextUtils.isEmpty(simpleEarInfo.getProject()) && simpleEarInfo.getCaseVersion() > 0 && simpleEarInfo.getCaseVersion() < 255 && ((simpleEarInfo.getLeftVersion() > 0 && simpleEarInfo.getLeftVersion() < 65535) || (simpleEarInfo.getRightVersion() > 0 && simpleEarInfo.getRightVersion() < 65535)) && (!TextUtils.isEmpty(simpleEarInfo.getMac1()) || !TextUtils.isEmpty(simpleEarInfo.getMac2()));
    }

    private boolean isValidUpdateInfo(UpdateInfo updateInfo2) {
        boolean valid = false;
        // Valid only when retcode is 0 and both data and redirect are present; whether the zip
        // entry exists is checked separately by isValidZip.
        if (updateInfo2 != null && updateInfo2.getRetcode().intValue() == 0 && updateInfo2.getData() != null && updateInfo2.getRedirect() != null) {
            valid = true;
        }
        Logger.log(true, TAG, "isValidUpdateInfo ret:" + valid);
        return valid;
    }

    private boolean isValidZip(Zip zip) {
        // All of url, md5 and len must be non-empty strings.
        boolean valid = zip != null && !TextUtils.isEmpty(zip.getUrl()) && !TextUtils.isEmpty(zip.getMd5()) && !TextUtils.isEmpty(zip.getLen());
        Logger.log(true, TAG, "isValidZip ret:" + valid);
        return valid;
    }

    /**
     * Returns null for empty input or malformed JSON; parse errors are logged at info level only.
     */
    private UpdateInfo parseUpdateInfo(String str) {
        UpdateInfo updateInfo2 = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                updateInfo2 = new Gson().fromJson(str, UpdateInfo.class);
            } catch (Exception e) {
                TwsLog.info(TAG, "error parse gson");
            }
        }
        return updateInfo2;
    }

    /**
     * Called on the main thread from onPostExecute. onDownloadComplete receives the saved path and
     * the server's digest, and onError receives a doInBackground code or 22 on cancellation.
     */
    public interface UpdateCallback {
        void onDownloadComplete(String updateFilePath, String md5);

        void onError(int status);
    }
}
