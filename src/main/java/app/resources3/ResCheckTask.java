/*
 * Checks the server for a newer version of one resource package and starts its download when
 * needed. In mode 1 the package is the one named "model_" plus resModel; otherwise it is the
 * shared "tws_config" file. doInBackground calls checkNewVersion, which builds a query from the
 * saved version code, encrypts it with SecurityCipher, posts it, then URL-decodes, decrypts,
 * repairs and parses the reply into a ResBean. That bean is then checked for shape, file format,
 * size and against what is already stored, and a DownloadManager job is started only when every
 * check lets it through.
 */
package app.resources3;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import earphone.ParamParser;
import earphone.ServerConfig;
import earphone.DeviceInfo;
import earphone.EarphoneReporter;
import earphone.SecurityCipher;
import earphone.ZipUtils;

import earphone.download.DownloadTriggerManager;
import earphone.download.ResManageUtils;
import earphone.download.ResPrefsUtils;

import com.google.gson.Gson;
import com.vivo.ic.dm.DownloadManager;
import com.vivo.service.resdownload.data.ResBean;
import com.vivo.service.resdownload.data.ResListBean;
import com.vivo.service.resdownload.data.ResSavedInfo;
import com.vivo.tws.bean.TwsConfig;

import java.io.File;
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

import app.util2.TwsLog;
import app.util3.FileUtils;
import app.util3.SystemPropUtils;
import app.util3.VerifyKeyUtils;
import earphone.Logger;

public class ResCheckTask extends AsyncTask<String, Integer, ResBean> {

    private static final String TAG = "CheckResTask";

    private Context context;
    private String baseUrl;
    private SecurityCipher settings;
    private OkHttpClient httpClient;
    private Call call;
    /**
     * Stays -1 with the two-argument constructor, so a mode 1 task built that way asks for
     * "model_-1" and looks up saved data under -1.
     */
    private int resModel = -1;
    /**
     * 1 selects the per-model path. buildRequestParams and checkNewVersion treat any other value
     * as the config path, but doInBackground takes its config branch only for 2.
     */
    public int mode = 1;

    public ResCheckTask(Context context, int mode) {
        this.context = context;
        baseUrl = ServerConfig.getServerUrl();
        settings = SecurityCipher.getInstance();
        this.mode = mode;
        // Only the connect timeout is set; the builder's defaults apply to reads and writes.
        httpClient = new OkHttpClient
                .Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    public ResCheckTask(Context context, int mode, int ereModel) {
        this(context, mode);
        this.resModel = ereModel;
    }

    /**
     * The version code comes from the saved record for this model or for the config, and is 0 when
     * nothing is saved. For example, mode 1 with resModel 5 and a saved vercode of 12 gives
     * "...&vercode=12&device=model_5&...".
     */
    private String buildRequestParams() {
        int vercode;
        ResSavedInfo resSavedInfo;
        if (mode == 1) {
            resSavedInfo = ResPrefsUtils.findDownloadResByEar(context, resModel);
        } else {
            resSavedInfo = ResPrefsUtils.getDownloadConfig(context);
        }
        if (resSavedInfo == null) {
            vercode = 0;
        } else {
            vercode = resSavedInfo.getVercode();
        }
        String deviceName;
        if (mode == 1) {
            deviceName = "model_" + resModel;
        } else {
            deviceName = "tws_config";
        }

        // The values are not URL-encoded here; ParamParser.parseQuery later splits this string
        // back into a map before encryption.
        return String.format(
                "imei=%s&vercode=%s&device=%s&lang=%s&cy=%s&thirdVer=%s&onlyFull=1", SystemPropUtils.getImei(context), vercode, deviceName,
                getLanguage(), DeviceInfo.getCountryCode(context), 9012206);
    }

    /**
     * get language
     *
     * @return language
     */
    public static String getLanguage() {
        // Locale.toString gives forms such as "en_US"; DeviceInfo.getLanguage is used only when
        // that string is empty.
        String language = Locale.getDefault().toString();
        if (language == null || language.length() == 0) {
            language = DeviceInfo.getLanguage();
        }
        return language;
    }

    /**
     * Repairs decrypted text in which the "zip" object arrives as a quoted, escaped string. It
     * removes every backslash and one outer quote at each end, then unquotes the zip value where
     * it ends before "log". Null input returns null.
     */
    private String fixJson(String info) {
        if (info == null) return null;
        String tmp = info.replaceAll("\\\\", "");
        if (tmp.startsWith("\"")) {
            tmp = tmp.substring(1);
        }

        if (tmp.endsWith("\"")) {
            tmp = tmp.substring(0, tmp.length() - 1);
        }

        // Example: "{\"zip\":\"{\"url\":\"a\"}\",\"log\":1}" loses its backslashes and outer
        // quotes to become {"zip":"{"url":"a"}","log":1}, and these two replacements turn it into
        // {"zip":{"url":"a"},"log":1}.
        tmp = tmp.replace("\"zip\":\"{", "\"zip\":{");
        tmp = tmp.replace("}\",\"log\"", "},\"log\"");

        return tmp;
    }

    /*
        Requires no exception
     */
    private boolean isValidResBean(ResBean resBean) {
        // Rejects a null bean, a nonzero retcode, or a missing data, redirect or zip. The redirect
        // is needed later as the prefix of the download uri.
        boolean ret = true;
        if (resBean == null
                || resBean.getRetcode() != 0
                || resBean.getData() == null
                || resBean.getRedirect() == null || resBean.getData().getZip() == null) {
            ret = false;
        }
        Logger.log(false, TAG, "isValidZip ret:" + ret);
        return ret;
    }

    /*
        Requires no exception
     */
    private boolean isValidZip(ResListBean.Zip zip) {
        // url, md5 and len must each be non-null and non-empty; len is later parsed as a long and
        // md5 is used for the file hash check.
        boolean ret = true;
        if (zip == null
                || zip.getUrl() == null
                || zip.getMd5() == null
                || zip.getLen() == null
                || zip.getUrl().equalsIgnoreCase("")
                || zip.getLen().equalsIgnoreCase("")
                || zip.getMd5().equalsIgnoreCase("")) {
            ret = false;
        }
        Logger.log(false, TAG, "isValidZip ret:" + ret);
        return ret;

    }

    /**
     * Returns null for empty input or for JSON that Gson cannot parse. The exception is only
     * logged, and checkNewVersion passes the null on.
     */
    private ResBean parseResBean(String info) {
        ResBean resBean = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                Gson gson = new Gson();
                resBean = gson.fromJson(info, ResBean.class);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "resolveUpdateInfo", e);
            }
        }
        return resBean;
    }

    /**
     * Returns null when the request, decoding, decryption or parsing throws, and no check time is
     * stored in that case. Once a body has been read, the model or config check time is saved even
     * if parsing yields null.
     */
    ResBean checkNewVersion() {
        TwsLog.debug(TAG, "checkNewVersion begin");
        String params = buildRequestParams();
        if (TextUtils.isEmpty(params)) {
            return null;
        }

        try {
            Logger.log(false, TAG, "checkNewVersion begin[" + params + "]");
            MediaType MEDIA_TYPE_BINARY = MediaType.parse("application/octet-stream");
            Map<String, String> raw = ParamParser.parseQuery(params);
            byte[] postData = settings.encryptParams(raw, 3);
            TwsLog.debug(TAG, "checkNewVersion: postData = " + new String(postData, "UTF-8"));
            RequestBody body = RequestBody.create(MEDIA_TYPE_BINARY, postData);
            String requestUrl = baseUrl + "/ptsou/api2.do";

            Logger.log(false, TAG, "requestUrl " + requestUrl);

            Request request = new Request.Builder()
                    .url(requestUrl)
                    .header("Cache-Control", "no-cache")
                    .post(body)
                    .build();
            // The call is kept in a field; this method runs it synchronously on the background
            // thread.
            call = httpClient.newCall(request);
            Response response = call.execute();
            String infoEncoded = response.body().string();
            // The body is URL-decoded before decryption, so decryptResponse receives the decoded
            // text.
            String infoDecoded = URLDecoder.decode(infoEncoded, "UTF-8");
            TwsLog.debug(TAG, "checkNewVersion: infoEncode = " + infoDecoded);
            String infoLocal2 = settings.decryptResponse(infoDecoded);
            String infoLocal3 = fixJson(infoLocal2);

            Logger.log(false, TAG, "checkNewVersion: infoLocal2 = " + infoLocal2);
            Logger.log(false, TAG, "checkNewVersion: infoLocal3 = " + infoLocal3);

            ResBean entity = parseResBean(infoLocal3);
            if (mode == 1) {
                ResPrefsUtils.saveDeviceConnectTime(context, resModel);
            } else {
                ResPrefsUtils.saveConfigCheckTime(context);
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(false, TAG, "checkNewVersion Exception !!!");
            return null;
        }
    }

    @Override
    protected ResBean doInBackground(String... strings) {
        ResBean entity = checkNewVersion();
        if (entity == null) {
            return null;
        }
        // A valid bean is required before anything is downloaded; otherwise the parsed bean is
        // returned unchanged.
        if (entity.getRetcode() == 0 && isValidResBean(entity)) {
            ResListBean.Zip zip = entity.getData().getZip();
            // A bean whose zip lacks url, md5 or len is returned without starting a download.
            if (!isValidZip(entity.getData().getZip())) {
                return entity;
            }

            String url = zip.getUrl();
            // The name keeps its leading slash: a url ending "a/b/res.zip" gives "/res.zip", which
            // is checked for its extension and then appended to the cache path.
            String fileName = url.substring(url.lastIndexOf("/"));
            // Config path: only a ".json" file is accepted. A download is skipped when the saved
            // config has the same vercode and its file still matches the zip's md5 field under
            // verifyFileSha256.
            if (mode == 2) {
                if (!fileName.endsWith(".json")) {
                    TwsLog.debug(TAG, "tws_config abnormal file format");
                    return entity;
                }

                ResSavedInfo info = ResPrefsUtils.getDownloadConfig(context);
                if (info != null
                        && info.getVercode() == entity.getData().getVercode()
                        && !TextUtils.isEmpty(info.getSavePath())) {
                    File file = new File(info.getSavePath());
                    if (file.exists() && FileUtils.verifyFileSha256(file, zip.getMd5())) {
                        TwsLog.debug(TAG, "tws_config is newest，needn't download");
                        return entity;
                    }
                }


            } else {
                // Any exception in these checks, such as a len that is not a number, is only
                // logged, and execution falls through to the download below.
                try {
                    if (!ZipUtils.isZipFile(fileName)) {
                        TwsLog.debug(TAG, " abnormal file format");
                        return entity;
                    }

                    long fileLength = Long.parseLong(zip.getLen());
                    TwsConfig.TwsDownloadConfig twsDownloadConfig = DownloadTriggerManager.getTwsDownloadConfig();
                    // The size limit comes from DownloadTriggerManager's config when one exists,
                    // otherwise from the fixed default here.
                    long downloadThreshold = twsDownloadConfig == null ? 52428800L : twsDownloadConfig.getSingleThreshold();
                    if (fileLength > downloadThreshold) {
                        TwsLog.debug(TAG, "resource is too large");
                        return entity;
                    }

                    ResSavedInfo savedInfo = ResPrefsUtils.findDownloadResByEar(context, resModel);
                    // With the same vercode already saved but not verified, the task does not
                    // download again.
                    if (savedInfo != null && entity.getData().getVercode() == savedInfo.getVercode() && !savedInfo.getIsVerify()) {
                        TwsLog.debug(TAG, "Resources do not meet requirements");
                        return entity;
                    }

                    // With the same vercode saved and its key file verifying for this model name,
                    // the stored copy is kept.
                    if (savedInfo != null && savedInfo.getVercode() == entity.getData().getVercode()
                            && VerifyKeyUtils.verifyKeyFile(savedInfo.getSavePath(), "model_" + resModel)) {
                        TwsLog.debug(TAG, "resource is newest，needn't download");
                        return entity;
                    }

                    // Frees cache space for fileLength bytes before the job is queued.
                    ResManageUtils.trimCacheIfNeeded(context, fileLength);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "verify file fail ", e);
                }
            }

            // The uri is the redirect and the zip url concatenated. extra_one carries the server's
            // vercode, and extra_two is 2, whereas ResListCheckTask puts 1.
            ContentValues contentValues = new ContentValues();
            contentValues.put("uri", entity.getRedirect() + zip.getUrl());
            if (mode == 1) {
                contentValues.put("title", "model_" + resModel);
                contentValues.put("allowed_network_types", 2);
            } else {
                contentValues.put("title", "tws_config");
                contentValues.put("allowed_network_types", 0);
            }
            contentValues.put("visibility", 1 | 2);
            contentValues.put("extra_one", entity.getData().getVercode());
            contentValues.put("extra_two", 2);
            contentValues.put("hint", context.getCacheDir() + File.separator + "res" + File.separator + fileName);
            DownloadManager.getInstance().start(contentValues);
            // Reported once for each download this task starts.
            EarphoneReporter.reportType(2);

        }

        return entity;
    }

    @Override
    protected void onPostExecute(ResBean resBean) {
        super.onPostExecute(resBean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
