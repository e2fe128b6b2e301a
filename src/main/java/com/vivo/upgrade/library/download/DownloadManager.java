/*
 * Downloads an update package described by a DownloadInfo to a target path, checking free storage
 * before and during the transfer and retrying failed attempts. download() first reports any
 * progress already saved in the resumable temp file. It then builds a fresh DownloadTask for each
 * attempt, with a ProgressReporter that turns byte counts into fractions for the ProgressListener
 * and rechecks space every checkInterval bytes. Each thrown exception is mapped to an
 * UpgradeException code, and the loop retries until maxRetries attempts are used or the code is 7,
 * 9 or 10. The cancelled flag is shared between the manager and its reporter, which throws once
 * the flag is set.
 */
package com.vivo.upgrade.library.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.vivo.upgrade.library.common.UpgradeException;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.install.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 下载管理器，用于下载更新包
 */
public final class DownloadManager {

    private final static String TAG = "DownloadManager";

    private Context context;
    private DownloadInfo info;
    private String appTag;
    private ProgressListener listener;
    private String targetPath;

    private int blockSize = 0;
    /**
     * The first space check creates statFs and caches blockSize; later checks only restat the
     * path, so blockSize keeps the value from the first directory measured.
     */
    private StatFs statFs = null;

    /**
     * Apk总大小，单位：字节
     */
    private long fileSize;

    /**
     * 下载过程控制标志
     */
    boolean cancelled = false;
    /**
     * checkInterval is the number of bytes between space checks, maxRetries is the total number of
     * attempts (not extra ones), and timeout is handed to DownloadTask.TaskBuilder.setTimeout,
     * which ignores non-positive values.
     */
    private int checkInterval;
    private int maxRetries;
    private int timeout;

    private DownloadManager(ManagerBuilder builder) {
        context = builder.context;
        info = builder.info;
        // info must be set on the builder before build(), since its apkSize is read here.
        fileSize = info.apkSize;
        appTag = builder.tag;
        checkInterval = builder.checkInterval;
        targetPath = builder.targetPath;
        maxRetries = builder.maxRetries;
        listener = builder.listener;
        timeout = builder.timeout;
        Logger.debug(TAG, "mTargetFilePath: " + targetPath + ", ApkName:" + info.apkName
                + ", apk size:" + fileSize);
    }

    /**
     * 下载
     */
    public void download() {
        // The whole package size must fit before any network work starts; otherwise code 7 is
        // thrown and no attempt is made.
        if (!hasEnoughSpace(fileSize)) {
            throw new UpgradeException(7);
        } else {
            long fileLength = DownloadTask.getTempFileLength(context, info.downloadUrl);
            // Reports progress already saved on disk, e.g. 2,500,000 bytes in the temp file of a
            // 10,000,000-byte package gives 0.25; skipped when fileSize is 0 so nothing is divided
            // by zero.
            if (fileLength > 0 && fileSize != 0) {
                float progress = (float) fileLength / fileSize;
                Logger.debug(TAG, "publishProgress: already download: " + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
        int retryCount = 0;
        while (true) {
            UpgradeException upgradeException;
            Logger.debug(TAG, "download retry time: " + retryCount);
            // A new task is built for every attempt, so each retry measures the temp file again
            // and can resume from whatever the previous attempt wrote.
            DownloadTask task = new DownloadTask.TaskBuilder()
                    .setContext(context)
                    .setInfo(info)
                    .setTag(appTag)
                    .setTimeout(timeout)
                    .setMd5(info.md5)
                    .setTargetPath(targetPath)
                    .setListener(new ProgressReporter())
                    .build();
            try {
                // execute2 returns false without throwing after an HTTP status error or a digest
                // mismatch; that path ends with onResult(10) and returns without a retry. On
                // success, the second onResult argument is the target file's absolute path, from
                // createConnection.
                boolean result = task.execute2();
                if (listener != null) {
                    if (result) {
                        listener.onResult(0, task.createConnection());
                    } else {
                        listener.onResult(10, "download failed.");
                    }
                }
                return;
            } catch (FileNotFoundException e) {
                upgradeException = new UpgradeException(8, e.getMessage());
            } catch (SocketException | SocketTimeoutException e) {
                Logger.error(TAG, android.os.Process.myTid(), "DownloadTaskState", "exception: ", e);
                // An ENOSPC message means the disk filled up during a socket operation; it becomes
                // code 7 so the loop stops instead of retrying.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("ENOSPC")) {
                    upgradeException = new UpgradeException(7, "storage not enough. " + e.getMessage());
                } else {
                    upgradeException = new UpgradeException(2, "socket exception. " + e.getMessage());
                }
            } catch (InterruptedIOException | InterruptedException e) {
                // The flag is never reset, so any later reporter from this manager would throw at
                // its first progress call; code 9 also ends the retry loop.
                cancelled = true;
                upgradeException = new UpgradeException(9, "interrupt exception. " + e.getMessage());
            } catch (IOException e) {
                upgradeException = new UpgradeException(8, "io exception. " + e.getMessage());
            } catch (UpgradeException e) {
                // UpgradeExceptions thrown by ProgressReporter (7 for space, 9 for cancel) come
                // back through execute2 and keep their codes.
                upgradeException = e;
            } catch (Exception e) {
                upgradeException = new UpgradeException(10, "unknown exception. " + e.getMessage());
            }
            Logger.error(TAG, "download failed, code:" + upgradeException.getErrorCode() + ", message:" + upgradeException.getMessage());
            // With maxRetries 4, a socket error (code 2) on every attempt is thrown after the
            // fourth attempt, while code 7, 9 or 10 is thrown after the attempt that produced it.
            retryCount++;
            // 空间不足、被中断和未知错误不再重试
            if (retryCount >= maxRetries || !(upgradeException.getErrorCode() != 7
                    && upgradeException.getErrorCode() != 9
                    && upgradeException.getErrorCode() != 10)) {
                throw upgradeException;
            }
        }
    }

    /**
     * 下载进度汇报类
     */
    private final class ProgressReporter implements DownloadTask.ProgressCallback {

        /**
         * 自上次检查磁盘空间后已读取的字节数
         */
        private int pendingBytes = 0;

        ProgressReporter() {

        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }


        /**
         * 处理下载进度的更新，通知监听者
         */
        @Override
        public void onProgress(long writtenSize, int readBytesSize) {
            Logger.debug(TAG, "writtenSize: " + writtenSize, "readBytesSize: " + readBytesSize);
            // Checked first so that cancellation aborts transferData at the next chunk: the
            // exception leaves execute2 and reaches the catch in download().
            if (cancelled) {
                throw new UpgradeException(9, "download task canceled.");
            }
            if (readBytesSize > 0) {
                pendingBytes += readBytesSize;
                // With the default 1048576 and 8192-byte chunks, a check runs every 128 chunks; it
                // requires room only for the bytes still to come, fileSize - writtenSize.
                if (pendingBytes >= checkInterval) {
                    if (!hasEnoughSpace(fileSize - writtenSize)) {
                        throw new UpgradeException(7, "storage not enough.");
                    }
                    // Reset only after a passing check; a failing check throws before this line is
                    // reached.
                    pendingBytes = 0;
                }
                // writtenSize includes bytes resumed from earlier attempts, so reported progress
                // continues from the saved point rather than restarting at zero.
                float progress = (float) writtenSize / (float) fileSize;
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    /**
     * 判断磁盘可用空间是否充足
     */
    private boolean hasEnoughSpace(long apkSize) {
        boolean enough = false;
        // If the SD card is preferred but not mounted, enough stays false and the download fails
        // with code 7; internal storage is not checked in that case.
        if (FileUtils.isSdCardPreferred()) {
            if (FileUtils.isSdCardMounted()) {
                // SD卡空间是否充足
                enough = hasEnoughSpaceAt(Environment.getExternalStorageDirectory(), apkSize);
            }
        } else {
            File internalStorage = context.getFilesDir();
            enough = hasEnoughSpaceAt(internalStorage, apkSize);
        }
        return enough;
    }

    private boolean hasEnoughSpaceAt(File dir, long apkSize) {
        long sdSpace = 0;
        try {
            String path = dir.getPath();
            File sdCard = new File(path);
            // A missing directory leaves sdSpace at 0, so the result is false for any non-negative
            // size.
            if (sdCard.exists()) {
                if (statFs == null) {
                    statFs = new StatFs(path);
                    blockSize = statFs.getBlockSize();
                } else {
                    statFs.restat(path);
                }
                // Example: 1000 available blocks of 4096 bytes gives 4,096,000 bytes; the long
                // cast comes before the multiplication so large volumes don't overflow int.
                sdSpace = (long) statFs.getAvailableBlocks() * blockSize;
            }
        } catch (Exception e) {
            Logger.error(e);
            // Any StatFs failure counts as not enough space.
            return false;
        }
        // The comparison is strict, so free space exactly equal to the needed size counts as
        // insufficient.
        return sdSpace > apkSize;
    }

    /**
     * 构建BuilderBean
     */
    public final static class ManagerBuilder {
        private Context context;
        private DownloadInfo info;
        private String tag;
        /**
         * 1048576 bytes is 1 MiB. checkInterval, maxRetries and timeout have no setters, so these
         * defaults are the values the manager uses.
         */
        private int checkInterval = 1048576;
        private String targetPath;
        private ProgressListener listener;
        // 最大重试次数
        private int maxRetries = 4;
        // 下载的超时时间
        private int timeout = 6000;

        public ManagerBuilder(Context context) {
            this.context = context;
        }

        public ManagerBuilder setInfo(DownloadInfo info) {
            this.info = info;
            return this;
        }

        public ManagerBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ManagerBuilder setTargetPath(String targetPath) {
            // An empty path is ignored and the field keeps its previous value, which is null if it
            // was never set; DownloadTask needs a non-null path to build its target File.
            if (!TextUtils.isEmpty(targetPath)) {
                this.targetPath = targetPath;
            }
            return this;
        }

        public ManagerBuilder setListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
