/*
 * Runs on the client's single-thread executor and hands a downloaded APK to the bound install
 * service. If the path is outside external storage, the file is first copied to a per-package file
 * under Download/upgrade. An existing copy is reused when its SHA-256 matches the expected digest.
 * The final path is set on the ApkInfo and passed to installApkWithSilent. Any exception, remote
 * or local, is logged and ends the task with no retry.
 */
package com.vivo.upgrade.library.install;

import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.download.DownloadTask;

import java.io.File;
import java.io.IOException;

final class ApkInstallTask implements Runnable {
    final AppStoreClient client;
    final String apkPath;
    final ApkInfo info;

    ApkInstallTask(AppStoreClient client, String apkPath, ApkInfo info){
        this.client = client;
        this.apkPath = apkPath;
        this.info = info;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("AppStoreImpl", "apkpath is :", apkPath);
            // Paths already under the external storage root are passed through unchanged; only
            // other paths are copied.
            if (!apkPath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                // 如果路径不是这个目录下面的则拷贝一份
                final String tmpDir = Environment.getExternalStorageDirectory().getPath() + "/Download/upgrade/";
                final String tmpPath = tmpDir + client.upgradeInfo.packageName + ".apk";
                File tmpFile = new File(tmpPath);
                // Canonical paths resolve ".." segments and links, so a package name that steps
                // out of the upgrade directory stops the task before any copy.
                if (!isInside(new File(tmpDir), tmpFile)) {
                    Logger.debug("AppStoreImpl", "invalid apk path :", tmpPath);
                    return;
                }
                // 文件是否存在，且文件的hash值是否是一致
                final String hash = Sha256Utils.getFileSha256(tmpPath);
                // The copy is skipped only when the target exists and its digest equals
                // upgradeInfo.md5, which the parser fills from apkSha256; an empty digest always
                // forces a copy.
                if (!(tmpFile.exists() && !TextUtils.isEmpty(hash) && hash.equals(client.upgradeInfo.md5))) {
                    File apkFile = new File(apkPath);
                    DownloadTask.copyFile(apkFile, tmpFile);
                }
                info.setApkPath(tmpPath);
            } else {
                info.setApkPath(apkPath);
            }
            // 通知安装服务下载完毕,可安装apk
            client.apkInstallInterface.installApkWithSilent(info, true, 0);
        } catch (RemoteException e) {
            Logger.debug("AppStoreImpl", e.getMessage());
        } catch (Exception e) {
            Logger.debug("AppStoreImpl", e.getMessage());
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        // Appending the separator stops a sibling such as "upgrade2" from matching the "upgrade"
        // prefix.
        final String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
