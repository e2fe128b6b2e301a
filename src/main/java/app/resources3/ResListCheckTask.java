/*
 * Fetches the whole resource list in one request and queues a download for each entry that needs
 * one. checkNewVersion posts an encrypted query, with vercode fixed at 0, to the list endpoint,
 * then URL-decodes, decrypts and repairs the reply, and parseResList turns it into a ResListBean
 * whose entries are DataBean objects. doInBackground sorts the entries and walks them.
 * "tws_config" and "model_N" entries pass format, version and size checks much like
 * ResCheckTask's, and each one that passes goes to enqueueDownload. Model entries add to one
 * running byte total that ResManageUtils must find room for, and a refusal ends the walk early.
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
import com.vivo.service.resdownload.data.ResListBean;
import com.vivo.service.resdownload.data.ResSavedInfo;
import com.vivo.tws.bean.TwsConfig;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import earphone.Logger;
import app.util2.TwsLog;
import app.util3.FileUtils;
import app.util3.SystemPropUtils;
import app.util3.VerifyKeyUtils;

public class ResListCheckTask extends AsyncTask<String, Integer, ResListBean> {

    private static final String TAG = "CheckResListTask";

    private Context context;
    private String baseUrl;
    private SecurityCipher settings;
    private OkHttpClient httpClient;
    /**
     * Holds the last request; checkNewVersion runs it synchronously.
     */
    private Call call;

    public ResListCheckTask(Context context) {
        this.context = context;
        baseUrl = ServerConfig.getServerUrl();
        settings = SecurityCipher.getInstance();
        httpClient = new OkHttpClient
                .Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }


    /**
     * Builds the DownloadManager job for one entry. The uri is redirect plus zip url, the title is
     * the entry's device name and extra_one is its vercode. "tws_config" gets network type 0 and
     * every other name gets 2. extra_two is 1, whereas ResCheckTask uses 2, and the report is sent
     * before the job starts.
     */
    private void enqueueDownload (ResListBean entity, ResListBean.DataBean dataBean, ResListBean.Zip zip) {
        String url = zip.getUrl();
        // Keeps the leading slash: "a/b/x.zip" gives "/x.zip".
        String fileName = url.substring(url.lastIndexOf("/"));
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", entity.getRedirect() + zip.getUrl());
        contentValues.put("title", dataBean.getDeviceName());
        contentValues.put("visibility", 1 | 2);
        contentValues.put("extra_one", dataBean.getVercode());
        if ("tws_config".equals(dataBean.getDeviceName())) {
            contentValues.put("allowed_network_types", 0);
        } else {
            contentValues.put("allowed_network_types", 2);
        }
        contentValues.put("extra_two", 1);
        contentValues.put("hint", context.getCacheDir() + File.separator + "res" + File.separator + fileName);
        EarphoneReporter.reportType(1);
        contentValues.put("hint", context.getCacheDir() + File.separator + "res" + File.separator + fileName);
        DownloadManager.getInstance().start(contentValues);
    }


    /**
     * Unlike ResCheckTask, there is no device key and vercode is always 0, so the request does not
     * depend on saved state, e.g. "imei=...&vercode=0&lang=en_US&cy=...&thirdVer=9012206".
     */
    private String buildRequestParams() {
        return String.format(
                "imei=%s&vercode=%s&lang=%s&cy=%s&thirdVer=%s", SystemPropUtils.getImei(context),
                0, getLanguage(), DeviceInfo.getCountryCode(context),
                9012206);
    }

    /**
     * get language
     *
     * @return language
     */
    public static String getLanguage() {
        String language = Locale.getDefault().toString();
        if (language == null || language.length() == 0) {
            language = DeviceInfo.getLanguage();
        }
        return language;
    }

    /**
     * Same repair as ResCheckTask's fixJson, except that each quoted zip object is expected to end
     * before "icon" rather than "log". Because replace works on every occurrence, each list
     * entry's zip is unquoted.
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

        int start = tmp.indexOf("zip");
        int end = tmp.indexOf("icon");

        tmp = tmp.replace("\"zip\":\"{", "\"zip\":{");
        tmp = tmp.replace("}\",\"icon\"", "},\"icon\"");

        return tmp;
    }

    /*
        Requires no exception
     */
    private boolean isValidResList (ResListBean entity) {
        // Also rejects a list with zero entries, so the loop in doInBackground sees at least one.
        boolean ret = true;
        if (entity == null
                || entity.getRetcode() != 0
                || entity.getData() == null
                || entity.getRedirect() == null
                || entity.getData().size() == 0) {
            ret = false;
        }
        Logger.log(false, TAG, "isValidZip ret:" +ret);
        return  ret;
    }

    /*
        Requires no exception
     */
    private boolean isValidZip (ResListBean.Zip zip) {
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
        Logger.log(false, TAG, "isValidZip ret:" +ret);
        return ret;

    }

    /**
     * Returns null for null or unparsable input, because the resulting exception is caught and
     * only logged. The list check time is saved only when every entry was converted.
     */
    private ResListBean parseResList (String info) {
        Gson gson = new Gson();
        ResListBean entity = null;
        try {
            entity = gson.fromJson(info , ResListBean.class);
            List<ResListBean.DataBean> dataBeanList = new ArrayList<>();
            for (int i = 0 ;i < entity.getData().size(); i++) {
                // Each element is read as Object and cast. If the cast fails, the element is
                // written back to JSON and read again as a DataBean.
                Object fake = entity.getData().get(i);
                ResListBean.DataBean real = null;
                try {
                    real = (ResListBean.DataBean)fake;
                } catch (Exception e) {
                    real = gson.fromJson(gson.toJson(fake), ResListBean.DataBean.class);
                }
                dataBeanList.add(real);
            }
            entity.setData(dataBeanList);
            ResPrefsUtils.saveListCheckTime(context);
        }catch (Exception e) {
            TwsLog.logThrowable(TAG, "resolveResListInfo", e);
        }
        return entity;
    }

    /**
     * Sorts in descending order of a key: "tws_config" gets Integer.MAX_VALUE, "model_N" gets N,
     * and every other name gets 0. For example, model_3, tws_config and model_10 become
     * tws_config, model_10, model_3. A model number that fails to parse leaves that entry's key at
     * 0.
     */
    private void sortByModel(ResListBean entity) {
        Collections.sort(entity.getData(), new Comparator<ResListBean.DataBean>() {
            @Override
            public int compare(ResListBean.DataBean o1, ResListBean.DataBean o2) {
                String model1 = o1.getDeviceName();
                String model2 = o2.getDeviceName();
                int tws1 = "tws_config".equals(model1) ? Integer.MAX_VALUE : 0;
                int tws2 = "tws_config".equals(model2) ? Integer.MAX_VALUE : 0;
                int tmp1 = tws1;
                int tmp2 = tws2;
                try {

                    if (!TextUtils.isEmpty(model1) && model1.contains("model_")) {
                        String[] params = model1.split("_");
                        tmp1 = Integer.parseInt(params[1]);
                    }

                    if (!TextUtils.isEmpty(model2) && model2.contains("model_")) {
                        String[] params = model2.split("_");
                        tmp2 = Integer.parseInt(params[1]);
                    }
                } catch (Exception e) {

                }
                return tmp2 - tmp1;
            }
        });
    }

    /**
     * Returns null when the request, decoding, decryption or parsing fails. The check time is
     * saved by parseResList, not here.
     */
    ResListBean checkNewVersion() {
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
            String requestUrl = baseUrl + "/ptsou/general/resources.do";
            Logger.log(false, TAG, "requestUrl " + requestUrl);

            Request request = new Request.Builder()
                    .url(requestUrl)
                    .header("Cache-Control", "no-cache")
                    .post(body)
                    .build();
            call = httpClient.newCall(request);
            Response response = call.execute();
            String infoEncoded = response.body().string();
            String infoDecoded = URLDecoder.decode(infoEncoded, "UTF-8");
            TwsLog.debug(TAG, "checkNewVersion: infoEncode = " + infoDecoded);
            String infoLocal2 = settings.decryptResponse(infoDecoded);
            String infoLocal3 = fixJson(infoLocal2);
            Logger.log(false, TAG, "checkNewVersion: infoLocal3 = " + infoLocal3);

            ResListBean entity = parseResList(infoLocal3);
            if (entity == null) {
                Logger.log(false, TAG, "checkNewVersion updateInfo is null");
                return null;
            }

            return entity;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "checkResNewVersion Exception !!!", e);
            return null;
        }
    }

    @Override
    protected ResListBean doInBackground(String... strings) {
        ResListBean entity = checkNewVersion();
        if (entity == null) {
            return null;
        }
        if (entity.getRetcode() == 0 && isValidResList(entity)) {
            sortByModel(entity);
            // Running byte total of model entries that reached the room check; config entries
            // never add to it.
            long totalSpace = 0;
            for (ResListBean.DataBean dataBean : entity.getData()) {
                if (dataBean == null) {
                    continue;
                }
                ResListBean.Zip zip = dataBean.getZip();
                if (!isValidZip(zip)) {
                    continue;
                }

                String url = zip.getUrl();
                String fileName = url.substring(url.lastIndexOf("/"));
                // The config check time is saved before any check, so it is recorded even when
                // this entry is skipped.
                if ("tws_config".equals(dataBean.getDeviceName())) {
                    ResPrefsUtils.saveConfigCheckTime(context);
                    if (!fileName.endsWith(".json")) {
                        TwsLog.debug(TAG, "tws_config abnormal file format");
                        continue;
                    }

                    ResSavedInfo info = ResPrefsUtils.getDownloadConfig(context);
                    if (info != null
                            && info.getVercode() == dataBean.getVercode()
                            && !TextUtils.isEmpty(info.getSavePath())) {
                        File file = new File(info.getSavePath());
                        if (file.exists() && FileUtils.verifyFileSha256(file, zip.getMd5())) {
                            TwsLog.debug(TAG, "tws_config is newest，needn't download");
                            continue;
                        }
                    }

                } else if (dataBean.getDeviceName().startsWith("model_")) {
                    try {
                        String[] params = dataBean.getDeviceName().split("_");
                        int model = Integer.valueOf(params[1]);
                        if (!ZipUtils.isZipFile(fileName)) {
                            TwsLog.debug(TAG, dataBean.getDeviceName() + " abnormal file format");
                            continue;
                        }

                        long fileLength = Long.parseLong(dataBean.getZip().getLen());
                        TwsConfig.TwsDownloadConfig twsDownloadConfig = DownloadTriggerManager.getTwsDownloadConfig();
                        long downloadThreshold = twsDownloadConfig == null ? 52428800L : twsDownloadConfig.getSingleThreshold();
                        if (fileLength > downloadThreshold) {
                            TwsLog.debug(TAG, "resource is too large");
                            continue;
                        }

                        ResSavedInfo savedInfo = ResPrefsUtils.findDownloadResByEar(context, model);
                        // Same vercode already saved but not verified: skipped without
                        // downloading.
                        if (savedInfo != null && dataBean.getVercode() == savedInfo.getVercode() && !savedInfo.getIsVerify()) {
                            TwsLog.debug(TAG, "Resources do not meet requirements");
                            continue;
                        }

                        // Same vercode saved and its key file verifies for this name: the stored
                        // copy is kept.
                        if (savedInfo != null && savedInfo.getVercode() == dataBean.getVercode()
                                && VerifyKeyUtils.verifyKeyFile(savedInfo.getSavePath(), dataBean.getDeviceName())) {
                            TwsLog.debug(TAG, "resource is newest，needn't download");
                            continue;
                        }

                        // The total is cumulative: entries of 30 and 40 ask for room for 30 and
                        // then 70. If room is refused, the list is returned at once, so the
                        // remaining, lower-sorted entries are not queued.
                        totalSpace += fileLength;
                        boolean canDownload = ResManageUtils.makeRoomForDownload(context, model, totalSpace);
                        if (!canDownload) {
                            return entity;
                        }

                    } catch (Exception e) {
                        // Unlike ResCheckTask, a failure here skips the entry instead of going on
                        // to the download.
                        TwsLog.errorWithThrowable(TAG, "getResModel fail", e);
                        continue;
                    }

                } else {
                    // Entries that are neither "tws_config" nor "model_"-prefixed are ignored.
                    continue;
                }
                // Reached only by config or model entries that passed every check above.
                enqueueDownload(entity, dataBean, zip);
            }
        }

        return entity;
    }

    @Override
    protected void onPostExecute(ResListBean resListBean) {
        super.onPostExecute(resListBean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
