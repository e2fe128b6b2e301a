/*
 * Downloads an earphone update package on a background thread and reports to a DownloadListener2
 * on the main thread. The constructor takes the url, hash and length from the update info.
 * doInBackground checks them, then either reuses an existing file whose hash matches or streams
 * the redirect-prefixed url into the app files directory, publishing whole-number percentages. On
 * a hash match, onPostExecute records the file path and completion in the update_info preferences,
 * removes other files and calls onSuccess; otherwise it deletes the file and calls onFinish.
 * Cancellation deletes any partial file and calls onFinish with code 0.
 */
package app.update.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import earphone.EarphoneReporter;
import earphone.Logger;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.bean.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.util2.TwsLog;
import app.util3.FileUtils;
import app.util3.PrefsUtils;
import http.HttpClientHolder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载升级包
 */
public class DownloadTask extends AsyncTask<String, Long, Boolean> {
    /**
     * Client with a 10 s connect timeout and 30 s read and write timeouts; it creates the download
     * call.
     */
    OkHttpClient client;
    String storeDir=null;
    /**
     * Absolute path of the target file, set in doInBackground. It stays null if validation fails,
     * so the cancel paths skip deletion.
     */
    String filePath;
    private Call call;
    private Context context;
    private Handler handler;
    private DownloadListener2 listener;
    private UpdateInfo info;
    private SimpleEarInfo earInfo;
    private Zip zip ;
    private String md5;
    private String length;
    private String url;
    /**
     * Set when doInBackground begins; the whole download must finish within 30 s of this time.
     */
    private long startTime;

    public DownloadTask(Context context, UpdateInfo upgradeInfo, SimpleEarInfo earInfo, DownloadListener2 listener) {
        this.context=context;

        info = upgradeInfo;
        this.earInfo = earInfo;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        Logger.log(true,"DownloadTask --->","Constructor: UpgradeInfo = " + upgradeInfo);
        // With no update info or data, zip stays null and so do md5, url and length, which
        // isInfoValid then rejects.
        if (info != null && info.getData() != null) {
            zip = info.getData().getZip();
        } else {
            zip = null;
        }
        if (zip != null) {
            md5 = zip.getMd5();
            url = zip.getUrl();
            length = zip.getLen();
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                .build();
    }

    //下载成功后，清除就文件
    private void deleteOldFilesExcept(String name) {
        try {

            String dir  = context.getFilesDir().getAbsolutePath();

            File dirFile = new File(dir);
            // Deletes every entry in the files directory whose absolute path does not contain the
            // name. For example, with name pkg.bin, /files/old.bin is removed and /files/pkg.bin
            // stays. If listFiles returns null, the resulting exception is caught and logged.
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (path == null || !path.contains(name)) {
                    files[i].delete();
                    TwsLog.warn("DownloadTask --->","deleteOldBinFileExcept " + files[i].getName());
                }
            }
        } catch (Exception e) {
            TwsLog.error("DownloadTask --->",e.toString());
        }
    }

    /**
     * Requires every value the download uses: earphone and update info, a non-empty redirect
     * prefix, and a zip with url, length and hash.
     */
    private boolean isInfoValid() {
        if (earInfo == null || info == null || TextUtils.isEmpty(info.getRedirect()) || (zip == null) ||
                TextUtils.isEmpty(url) || (TextUtils.isEmpty(length)) || TextUtils.isEmpty(md5)) {
            return false;
        }
        return true;
    }

    private void saveVersion(UpdateInfo upgradeInfo) {
        // Reports the update request with the version from the update info's data.
        final String taskVersion = info.getData().getVersion();
        EarphoneReporter.reportUpdateRequest(earInfo, taskVersion);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if (!isInfoValid()) {
            return false;
        }

        OutputStream os = null;
        // The file name is the last url segment, e.g. a/b/pkg.bin gives pkg.bin.
        final String[] split = url.split("/");
        String filename =     (split[ split.length - 1]);
        //下载成功百分比
        long downloadedPercentage = 0;
        // Starts at -1 so the first read publishes progress, even at 0 %.
        long lastDownloadedPercentage = -1;

        Response response = null;
        OutputStream baos = null;
        startTime = System.currentTimeMillis();
        Request request;

        // The request url is the redirect prefix joined directly to the zip url, with no separator
        // added.
        String downloadUrl = info.getRedirect() + url;

        Logger.log(true,"DownloadTask --->","Download URL = " + downloadUrl);
        try {

            storeDir = (context.getFilesDir().getAbsolutePath());

            Logger.log(true,"DownloadTask --->","mFileStorePath:" + storeDir +", " + context.getFilesDir());
                File file = new File(storeDir + "/" + filename);
                filePath=file.getPath();
                if (file.exists()) {
                    // An existing file whose SHA-256 matches the md5 value, ignoring case, counts
                    // as already downloaded and skips the network; any other existing file is
                    // deleted.
                    String actualMd5 = FileUtils.computeSha256(filePath);
                    if (actualMd5.equalsIgnoreCase(md5)) {
                        // 文件存在，并且已经下载完毕
                        return true;
                    } else {
                        file.delete();
                    }
                }
                request = new Request.Builder().url(downloadUrl).get().build();
                // Opening the stream creates or truncates the file before the request is sent.
                os = new FileOutputStream(file);
                baos = new BufferedOutputStream(os);

                call = client.newCall(request);
                response = HttpClientHolder.getInstance(context).execute(call);
                ResponseBody body = response.body();
                if (body != null) {
                    // Progress is measured against the declared length from the zip, not from the
                    // response; a non-numeric length throws, and the catch returns false.
                    long fileLen = Long.parseLong(zip.getLen());
                    //下载好的大小
                    long downloadedLen = 0;
                    if(fileLen==0){
                        Logger.logMethod(true,"DownloadTask --->","doInBackground","ERROR: fileLen=0");
                        return false;
                    }
                    InputStream is = new BufferedInputStream(body.byteStream());

                    byte buffer[] = new byte[1024];//读入缓冲字节数
                    int readLen = -1;
                    // Reads up to 1024 bytes at a time until the end of the stream.
                    while ((readLen = is.read(buffer)) != -1) {
                        // Checked after each read, so a cancel stops the copy within one read.
                        if (isCancelled()) {
                            return false;
                        }
                        long curTime = System.currentTimeMillis();
                        // The limit is 30 s of total elapsed time since startTime, not idle time
                        // between reads.
                        if (curTime - startTime > 30 * 1000) {
                            // download cost more than 30s, stop downloading
                            TwsLog.warn("DownloadTask --->","download time out, start from " + startTime);
                            return false;
                        }
                        baos.write(buffer, 0, readLen);
                        downloadedLen += readLen;

                        // 计算进度
                        downloadedPercentage = (downloadedLen * 100) / fileLen;
                        // Publishes only when the percentage rises, so there is at most one update
                        // per percent.
                        if ((downloadedPercentage - lastDownloadedPercentage) > 0) {
                            //返回数据
                            publishProgress(downloadedPercentage);
                            lastDownloadedPercentage = downloadedPercentage;
                        }
                    }
                    baos.flush();
                }
        } catch (Exception e) {
            TwsLog.warnWithThrowable("DownloadTask --->","doInBackground failed ", e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    TwsLog.warnWithThrowable("DownloadTask --->","doInBackground: close fos exception", e);
                    return false;
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    TwsLog.warnWithThrowable("DownloadTask --->","doInBackground: close baos exception", e);
                    return false;
                }
            }
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    Logger.logException(true,"DownloadTask --->","doInBackground","close response EXCEPTION!!!", e);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Logger.log(true,"DownloadTask --->","downloaded flag = " + aBoolean);
        // A cancelled task deletes the file and reports code 0 without checking the hash.
        if(isCancelled() && filePath!=null) {//若当前Task被cancel掉，需手动删除可能存在的文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            listener.onFinish(earInfo, info, 0);
            return;
        }

        if (aBoolean) {
            // do md5 check
            String actualMd5 = FileUtils.computeSha256(filePath);
            // Success requires the stored md5 value to contain the computed SHA-256; a null hash
            // goes to the mismatch branch.
            if (actualMd5 != null && md5.contains(actualMd5)) {
                // 文件存在，并且已经下载完毕
                PrefsUtils.putStringToFile(context, "update_file_path", filePath, "update_info");
                PrefsUtils.putBooleanToFile(context, "has_download_complete", true, "update_info");
                PrefsUtils.putLongToFile(context, "time_stamp_of_download_complete", System.currentTimeMillis(), "update_info");
                saveVersion(info);
                final String[] split = zip.getUrl().split("/");
                final String name = split[split.length - 1];
                // Keeps only files whose path contains the package name, so other files in the
                // files directory are removed.
                deleteOldFilesExcept(name);
                listener.onSuccess(earInfo, info);
            } else {
                // 文件存在，md5 不一致
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                // Code 1 marks a hash mismatch; code 0 is used for failure and cancellation.
                listener.onFinish(earInfo, info, 1);
            }
        } else {
            if (listener != null) {
                listener.onFinish(earInfo, info, 0);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Narrows the published long to the int the listener takes; toIntExact throws instead of
        // truncating if the value is outside int range.
        int percentage = Math.toIntExact(values[0]);
        listener.onProgress(earInfo, info, percentage);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.log(true,"DownloadTask --->","onPreExecute");
        // Runs on the main thread before doInBackground, so onStart comes before any progress.
        listener.onStart(earInfo, info);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
        Logger.log(true,"DownloadTask --->","onCancelled");
        // Runs instead of onPostExecute when the task is cancelled. It removes the partial file if
        // doInBackground got far enough to set filePath, then reports code 0.
        if (filePath != null) {//若当前Task被cancel掉，需手动删除可能存在的文件
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (listener != null) {
            listener.onFinish(earInfo, info, 0);
        }
    }
}
