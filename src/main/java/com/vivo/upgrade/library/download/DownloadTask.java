/*
 * Performs one HTTP download of an update package into a per-URL temp file under the app's files
 * directory, then copies it to the target file and verifies it against the expected digest.
 * execute2 is the entry point: it returns early when an existing target already verifies, and
 * otherwise calls fetch. fetch purges stale temp files, follows up to two redirects and passes a
 * 200 or 206 response to transferData. transferData streams 8 KiB chunks into the temp file and
 * reports each to the ProgressCallback, which can stop the loop through its flag or by throwing.
 * When the task is resumable, the temp file outlives the task so that a later task for the same
 * URL can request only the remaining bytes.
 */
package com.vivo.upgrade.library.download;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.install.Sha256Utils;
import com.vivo.upgrade.library.request.BaseRequest;
import com.vivo.upgrade.library.request.RequestParams;
import com.vivo.upgrade.library.request.ServerUrl;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 更新数据下载任务
 *
 */
public final class DownloadTask extends BaseRequest {
    
    private static final String TAG = "DownloadTask";
    /**
     * Counts every connection including the first, so at most three requests are made: the initial
     * one and two redirects.
     */
    private static final int MAX_REDIRECTION_COUNT = 3;

    /**
     * 下载的超时时间
     */
    private int timeout2 = 45000;

    /**
     * 下载线程的优先级
     */
    private int threadPriority = -1;


    /**
     * 下载服务的地址
     */
    private final String url2;

    /**
     * 数据下载完成后，存放的目标文件的路径
     */
    private final File targetFile;

    /**
     * 临时文件
     */
    private final File tempFile;
    private final Context context;
    /**
     * 下载的时候需要的md5值信息
     */
    private String md5;
    private DownloadInfo info;

    /**
     * 用于注册获取下载进度的监听
     */
    private final ProgressCallback progressListener;
    /**
     * The builder has no setter for this and defaults it to true. When false, the temp file is
     * deleted before each connection and again when execute2 finishes.
     */
    private final boolean resumable;
    private String appTag;

    /**
     * 获取下载地址对应的临时文件
     *
     * @param url apk的下载地址
     */
    private static File getTempFile(Context context, String url) {
        // The same URL string always maps to the same temp file name, which is how a new task
        // finds and resumes a previous task's partial data.
        File downloadDir = new File(context.getFilesDir(), "downloadopt");
        return new File(downloadDir, "uppre-" + Math.abs(url.hashCode()));
    }


    private DownloadTask(ServerUrl url, TaskBuilder taskBuilder) {
        // ServerUrl.BASE and null go to BaseRequest; the address actually downloaded is url2,
        // taken from info and used by fetch.
        super(url, null);
        context = taskBuilder.context;
        info = taskBuilder.info;
        url2 = info.downloadUrl;
        md5 = taskBuilder.md5;
        timeout2 = taskBuilder.timeout;
        appTag = taskBuilder.tag;
        // targetPath must be set on the builder, since new File(null) throws NullPointerException.
        targetFile = new File(taskBuilder.targetPath);
        tempFile = getTempFile(context, url2);
        progressListener = taskBuilder.listener;
        resumable = taskBuilder.resumable;
    }


    private DownloadTask(TaskBuilder taskBuilder) {
        this(ServerUrl.BASE, taskBuilder);
    }


    /**
     * 获取当前已下载的临时文件的文件大小，用于断点续传的下载，单位为字节
     */
    public static long getTempFileLength(Context context, String url) {
        final File tempPath = getTempFile(context, url);
        return tempPath.length();
    }

    @Override
    protected Map buildParams() {
        // Query parameters from the download URL are merged over the RequestParams map, so a
        // same-named key takes the URL's value; nothing is merged when either map is null or the
        // URL has no query.
        Map params = new RequestParams(context, appTag).buildParams();
        Map queryParams = parseQueryParams(url2);
        if (params != null && queryParams != null && !queryParams.isEmpty()) {
            params.putAll(queryParams);
        }
        return params;
    }

    /**
     * Returns the target file's path; DownloadManager passes it to onResult when a download
     * succeeds.
     */
    public String createConnection() {
        return targetFile.getAbsolutePath();
    }

    /**
     * Carries an HTTP status from throwForCode; execute2 catches it, reports the status and
     * returns false instead of rethrowing.
     */
    static final class DownloadException extends Exception {

        private int errorCode;

        public DownloadException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

    }


    private boolean fetch() throws Exception {
        // clean purgeable file
        File uppre = new File(context.getFilesDir(), "downloadopt");
        if (uppre.exists() && uppre.isDirectory() && uppre.listFiles() != null) {
            for (File purgeable : uppre.listFiles()) {
                if (purgeable != null) {
                    String name = purgeable.getName();
                    // Only temp files belonging to other URLs are candidates; this task's own file
                    // is kept for resumption whatever its age.
                    if (name.startsWith("uppre-") && !name.equals(this.tempFile.getName())) {

                        Logger.debug(TAG, purgeable.getName() + ": " + purgeable.lastModified() + ", current: " + System.currentTimeMillis());
                        // 86400000 ms is 24 hours. The difference is taken as an absolute value,
                        // so a file stamped more than a day in the future is also removed.
                        if (Math.abs(System.currentTimeMillis() - purgeable.lastModified())
                                > 86400000L) {
                            purgeable.delete();
                            Logger.debug(TAG, "cleanPurgeableFiles " + name);
                        }
                    }
                }
            }
        }

        // 去掉下载地址中的查询参数
        String actualUrl = stripQuery(url2);
        // The URL actually connected to has no query string; its parameters are merged into the
        // map from buildParams instead.
        URL downloadUrl = new URL(actualUrl);
        HttpURLConnection httpConnection = null;
        int redirectionCount = 0;
        while (true) {
            // Post-increment: the values 0, 1 and 2 let attempts 1 to 3 through, and the fourth
            // pass sees 3 and returns false.
            if (redirectionCount++ >= MAX_REDIRECTION_COUNT) {
                return false;
            }
            try {
                // The first attempt goes through the inherited postToUrl, with timeout2 as both
                // timeouts. Redirected attempts open plain connections and set their timeouts
                // here, and only these later attempts add a Range header, e.g. a 3,000,000-byte
                // temp file sends bytes=3000000-.
                httpConnection = (redirectionCount == 1) ?
                        postToUrl(downloadUrl, timeout2, timeout2) :
                        (HttpURLConnection) downloadUrl.openConnection();
                if (redirectionCount != 1) {
                    httpConnection.setConnectTimeout(timeout2);
                    httpConnection.setReadTimeout(timeout2);
                    if (resumable && tempFile.exists()) {
                        long fileSize = tempFile.length();
                        httpConnection.addRequestProperty("Range",
                                "bytes=" + fileSize + "-");  // byte range
                        Logger.debug(TAG, "continue download " + tempFile + " current bytes is " + fileSize);
                    }
                }
                // Redirects are handled in the switch below so that each one is counted and can
                // carry the Range header.
                httpConnection.setInstanceFollowRedirects(false);
                // When the task is not resumable, or the temp path is a directory, the file is
                // deleted so the write starts from empty.
                if (!resumable || tempFile.isDirectory()) {
                    tempFile.delete();
                }

                // Creates the temp file and its parent directory if missing, so that later length
                // reads and appending writes have a file to use.
                if (!tempFile.exists()) {
                    if (tempFile.getParentFile() != null) {
                        tempFile.getParentFile().mkdirs();
                    }
                    tempFile.createNewFile();
                }

                int responseCode = httpConnection.getResponseCode();
                Logger.debug(TAG, "get ResponseCode " + responseCode
                        + " redirectionCount " + redirectionCount);

                switch (responseCode) {

                    case HttpURLConnection.HTTP_PARTIAL:
                        if (resumable) {
                            // A 206 response holds only the requested range, so it is appended
                            // after the bytes already in the temp file.
                            return transferData(httpConnection, true);
                        } else {
                            Logger.debug(TAG, "Expected OK, but received partial");
                            return false;
                        }

                    case HttpURLConnection.HTTP_OK:
                        // A 200 response is the full body; writing with append false truncates the
                        // temp file and discards any partial data.
                        return transferData(httpConnection, false);

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // Follow the redirect (up to MAX_REDIRECTION_COUNT times)
                    case 307:
                        // Location is resolved against the current URL, so relative redirects
                        // work. The break ends only the switch, and the finally block disconnects
                        // before the loop opens the next connection.
                        String location = httpConnection.getHeaderField("Location");
                        downloadUrl = new URL(downloadUrl, location);
                        Logger.debug(TAG, "redirect");
                        break;
                    case 416:
                        Logger.error(TAG, httpConnection.getResponseMessage(), ", delete temp file.");
                        // 416 means the requested range can't be served; deleting the temp file
                        // makes the next attempt start over. throwForCode always throws, so
                        // execution never falls through to the default case.
                        tempFile.delete();
                        throwForCode(responseCode);
                    default:
                        throwForCode(responseCode);
                        return false;
                }
            } finally {
                if (httpConnection != null) {
                    // Runs on every exit, including each redirect pass, so a connection is closed
                    // before the next one opens; transferData has finished reading by then.
                    httpConnection.disconnect();
                }
            }
        }
    }

    private static void throwForCode(int code) throws DownloadException {
        throw new DownloadException(code, String.valueOf(code));
    }

    /**
     * 执行下载逻辑
     */
    public boolean execute2() throws Exception {
        Logger.debug(TAG, "start download " + this.targetFile + " in thread " + Process.myTid());
        // threadPriority has no setter and stays -1, so the download thread gets priority 10, the
        // platform's background level.
        if (this.threadPriority >= 0) {
            Process.setThreadPriority(this.threadPriority);
        } else {
            Process.setThreadPriority(10);
        }
        try {
            if (this.targetFile.exists()) {
                // An existing target is hashed with SHA-256 and compared, ignoring case, to md5. A
                // match returns true with no network access; a mismatch deletes the file so fetch
                // writes a fresh one.
                String localMd5 = Sha256Utils.getFileSha256(this.targetFile);
                Logger.debug(TAG, "file already exists in " + this.targetFile.getAbsolutePath() + ", md5 " + localMd5);
                if (localMd5 != null && localMd5.equalsIgnoreCase(md5)) {
                    Logger.debug(TAG, "md5 verify pass.");
                    return true;
                } else {
                    Logger.error(TAG, "md5 verify failed, delete download apk.");
                    this.targetFile.delete();
                }
            }
            if (fetch()) {
                // The temp file is deleted only after fetch returns true, which means the copy to
                // the target already succeeded.
                tempFile.delete();
                Logger.debug(TAG, "download success, delete temp file.");

                String md5 = Sha256Utils.getFileSha256(targetFile);

                if (md5 != null && md5.equalsIgnoreCase(this.md5)) {
                    return true;
                } else {
                    Logger.error(TAG, "md5 verify failed, delete download apk.");
                    this.targetFile.delete();
                    // Reports a digest mismatch under code "10000" with the download URL; the
                    // method then falls through to return false.
                    VivoUpgradeManager.getInstance().reportUpgradeError(context, info.apkName, "10000", "md5 verify failed", url2);
                }
            } else {
                Logger.error(TAG, "download failed.");
            }

        } catch (Exception e) {
            // A DownloadException is reported with its HTTP status, anything else with -1. Only
            // non-DownloadExceptions are rethrown, so an HTTP error reaches the caller as a false
            // return, while an UpgradeException from the callback is reported and rethrown.
            String code = String.valueOf(e instanceof DownloadException ? ((DownloadException) e).getErrorCode() : -1);
            VivoUpgradeManager.getInstance().reportUpgradeError(context, info.apkName, code, e.getMessage(), url2);
            if (!(e instanceof DownloadException)) {
                Logger.error(TAG, "download failed of " + e, e);
                throw e;
            }
        } finally {
            // Non-resumable downloads leave no temp data behind, whether they succeed, fail or
            // throw.
            if (!resumable && this.tempFile.exists()) {
                this.tempFile.delete();
            }
        }
        return false;
    }

    /**
     * 执行网络下载的过程
     *
     * @param append 是否追加到已有的临时文件
     */
    private boolean transferData(HttpURLConnection connection, boolean append) throws IOException, InterruptedException {
        InputStream in = null;
        OutputStream out = null;
        Logger.debug(TAG, "start transferData " + append);
        try {
            in = connection.getInputStream();
            // The stream is opened before the length is read: a non-appending open truncates the
            // file, so totalWritten starts at 0 for a 200 and at the existing length for a 206.
            out = new FileOutputStream(tempFile, append);
            long totalWritten = tempFile.length();
            byte[] buffer = new byte[8192];
            int readBytes;
            // The loop ends normally only when the callback reports cancelled, and the method then
            // returns false.
            while (progressListener == null || !progressListener.isCancelled()) {
                // Interruption is checked before each read; InterruptedException becomes code 9 in
                // DownloadManager, which stops retrying.
                if (Thread.currentThread().isInterrupted()) {
                    Logger.warn(TAG, "thread is isInterrupted");
                    throw new InterruptedException();
                }
                // At end of stream, the whole temp file, including bytes from earlier attempts, is
                // copied to the target; a short copy makes this return false.
                if ((readBytes = in.read(buffer)) == -1) {
                    // 下载完成
                    boolean result = copyFile(tempFile, targetFile);
                    return result;
                }

                out.write(buffer, 0, readBytes);
                totalWritten += readBytes;

                if (progressListener != null) {
                    // totalWritten counts all bytes in the temp file including resumed ones, while
                    // readBytes is only this chunk.
                    progressListener.onProgress(totalWritten, readBytes);
                }
            }
        } finally {
            if (in != null) {
                closeQuietly(in);
            }
            if (out != null) {
                closeQuietly(out);
            }
        }

        return false;
    }


    /**
     * 安静地关闭
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            ;
        }

    }

    /**
     * 将源文件copy至目标文件
     */
    public static boolean copyFile(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            if (!dest.exists()) {
                if (dest.getParentFile() != null) {
                    dest.getParentFile().mkdirs();
                }
                dest.createNewFile();
            }
            inputChannel = (new FileInputStream(source)).getChannel();
            outputChannel = (new FileOutputStream(dest)).getChannel();
            long size = inputChannel.size();
            long realSize = inputChannel.transferTo(0L, size, outputChannel);
            // A single transferTo call is made. FileOutputStream(dest) first truncates any
            // existing content, and the result is false if fewer bytes than the source length were
            // moved.
            return realSize == source.length();
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException ex) {
                    ;
                }
            }

            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException ex) {
                    ;
                }
            }

        }
    }

    private static String stripQuery(String url) {
        try {
            int kvstart = url.indexOf("?", url.indexOf(":"));
            if (kvstart > 0) {
                String params = url.substring(0, kvstart);
                return params;
            }
            return url;
        } catch (Exception ex) {
            Logger.error("DownloadTask", "get no params url parse error", ex);
        }
        // Reached only when parsing threw, for example on a null url.
        return "";
    }

    /**
     * 解析URL中的参数部分
     */
    private static Map parseQueryParams(String url) {
        // Returns null for an empty url or a parse failure, which buildParams treats as nothing to
        // merge; empty parameter names are skipped.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> paramsMap = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            Set<String> names = uri.getQueryParameterNames();

            Iterator<String> it = names.iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                if (!TextUtils.isEmpty(name)) {
                    paramsMap.put(name, uri.getQueryParameter(name));
                }
            }
        } catch (Exception ex) {
            Logger.error("DownloadTask", "uri parse error", ex);
            return null;
        }

        return paramsMap;
    }

    public static final class TaskBuilder {

        private Context context;
        /**
         * 待下载文件的bean信息
         */
        private DownloadInfo info;
        private String tag;

        /**
         * 需要下载到的目标文件路径
         */
        private String targetPath;

        /**
         * 下载的时候需要的md5值信息
         */
        private String md5;

        private ProgressCallback listener;

        /**
         * 是否需要提供断点续传的能力
         */
        private boolean resumable = true;

        /**
         * 下载的超时时间
         */
        private int timeout = 45000;

        public TaskBuilder() {
        }

        public TaskBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public TaskBuilder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public TaskBuilder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public TaskBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public TaskBuilder setListener(ProgressCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A non-positive timeout is ignored and the default of 45000 ms stays in place.
         */
        public TaskBuilder setTimeout(int timeout) {
            if (timeout > 0) {
                this.timeout = timeout;
            }
            return this;
        }

        public TaskBuilder setInfo(DownloadInfo info) {
            this.info = info;
            return this;
        }

        /**
         * context, info and targetPath must all be set before this call, because the constructor
         * reads from each of them.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }


    }

    /**
     * 下载进度的回调监听方法
     */
    public static interface ProgressCallback {

        /**
         * transferData polls this before each chunk; onProgress is called after each write and may
         * throw to abort the download.
         */
        public abstract boolean isCancelled();

        public abstract void onProgress(long writtenSize, int readBytesSize);
    }
}
