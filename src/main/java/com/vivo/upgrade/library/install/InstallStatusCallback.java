/*
 * Handles status events that the install service sends for the client. onRegisterJoin starts the
 * actual install: it checks storage readiness, marks the client ready, reports an install event
 * and queues ApkInstallTask. Every path that does not queue a task unbinds instead. onInstallError
 * asks the service to translate and classify the error code, logs a summary and unbinds.
 * onInstallStatusChanged only logs a readable status.
 */
package com.vivo.upgrade.library.install;

import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.appstore.installserver.ApkInfo;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;

final class InstallStatusCallback extends IApkInstallStatusCallback.Stub {
    final AppStoreClient client;
    InstallStatusCallback(AppStoreClient client){
        this.client = client;
    }

    @Override
    public final void onInstallError(final String prefix, final int errorCode, final int which) {

        // 错误码含义
        String errorText;

        // 是否发生校验错误
        boolean isVerifyFailed;

        // 是否发生安装错误
        boolean isInstallFailed;

        // 保证接口不崩溃
        if (client.apkInstallInterface == null) {
            // Without an interface no remote call is attempted, and both classification flags
            // default to false.
            errorText = "远程服务可能已经断开连接";
            isVerifyFailed = false;
            isInstallFailed = false;
        } else {
            // 确保服务可用
            try {
                // Each remote call has its own try, so a failure in one still leaves the other two
                // results; a RemoteException yields a fixed text or false.
                errorText = client.apkInstallInterface.transformError(errorCode);
            } catch (RemoteException e) {
                Logger.debug("AppStoreImpl", e.getMessage());
                errorText = "调用远程服务异常";
            }

            // 校验错误
            try {
                isVerifyFailed = client.apkInstallInterface.isVerifyFailed(errorCode);
            } catch (RemoteException e) {
                Logger.debug("AppStoreImpl", e.getMessage());
                isVerifyFailed = false;
            }

            // 安装错误
            try {
                isInstallFailed = client.apkInstallInterface.isInstallFailed(errorCode);
            } catch (RemoteException e) {
                Logger.debug("AppStoreImpl", e.getMessage());
                isInstallFailed = false;
            }
        }

        // prefix:报错的Tag
        final String switchTo = "\n";
        final String prefixSource = "source:" + " ";
        final String prefixErrorCode = "错误码:" + " ";
        final String prefixVerify = "校验阶段失败:" + " ";
        final String prefixInstall = "安装阶段失败:" + " ";

        // For example, which 1 with a verification failure logs a leading blank line, then
        // "source: 1", the translated code, "校验阶段失败: true" and "安装阶段失败: false".
        String message = switchTo
                + prefixSource + which + switchTo
                + prefixErrorCode + errorText + switchTo
                + prefixVerify + isVerifyFailed + switchTo
                + prefixInstall + isInstallFailed;

        Logger.debug(prefix, message);
        // Any error ends the session, so installing again needs a new bindInstallService call.
        client.unbindInstallService();
    }


    @Override
    public final void onInstallStatusChanged(final String prefix, final int status, final int which) {

        // 安装状态
        String statusText = null;

        // 安装状态
        switch (status) {
            // Codes outside 1000 to 1002 leave statusText null, which the concatenation prints as
            // "null".
            case 1000: { statusText = "安装前校验"; break; }
            case 1001: { statusText = "安装中"; break; }
            case 1002: { statusText =  "安装成功"; break; }
            default:
                break;
        }

        // prefix:报错的Tag
        final String switchTo = "\n";
        final String prefixSource = "source:" + " ";
        final String prefixStatus = "安装状态:" + " ";
        String message = prefixSource + which + switchTo
                + prefixStatus + statusText;

        Logger.debug(prefix, message);

    }

    // 安装服务注册成功
    @Override
    public final void onRegisterJoin() {
        // 判断 target 29 外部存储是否可用
        final boolean targetSdkOk = DeviceProps.isTarget29ExternalStorageOk();
        // Readiness becomes true only when DeviceProps.isTarget29ExternalStorageOk passes;
        // otherwise the state stays false and control falls through to the unbind.
        if (targetSdkOk) {
            client.updateState(true);
            Logger.debug("接收到已经注册成功的回调，可以启动安装", "needInstall :", client.needInstall);
            // Without needInstall or with an empty path, readiness stays true but the binding is
            // still dropped below.
            if (client.needInstall && !TextUtils.isEmpty(client.apkPath)) {
                // 已校验，通知安装服务进行安装
                final String apkPath = client.apkPath;

                // 若服务仍已连接，则可通知安装服务进行安装
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.setApkPath(apkPath);

                // 若mApkInstallInterface为空,是商店异常的场景,需要退出后再进入这个页面,与商店重新建立连接
                if (client.apkInstallInterface == null) {
                    // This return skips the unbind, so the binding stays held with no task queued.
                    Logger.debug(new Object[]{"商店可能因异常被杀，需要退出后再进入这个页面，与商店重新建立连接"});
                    return;
                }

                if (VivoUpgradeManager.getInstance().getCallback() != null) {
                    VivoUpgradeManager.getInstance();
                }

                // 上报安装事件
                if (client.upgradeInfo != null) {
                    // The event is reported before the task runs, so it does not reflect whether
                    // the later copy or install succeeds.
                    VivoUpgradeManager.reportUpgradeEventWithResult(VivoUpgradeManager.getInstance().getContext(), client.upgradeInfo.packageName, client.upgradeInfo.level, 116, client.upgradeInfo.newVerCode, false, 2);
                }

                // 通知安装服务下载完毕,可安装apk
                client.executor.execute(new ApkInstallTask(client, apkPath, apkInfo));
                // Returning here skips the unbind below and keeps the connection that the queued
                // task uses to call the service.
                return;
            }
        }
        // Reached when storage is not ready, needInstall is false or the path is empty; all three
        // values are logged before unbinding.
        Logger.debug("AppStoreImpl", "isTarget29ExternalStorageOk:", targetSdkOk, " needInstall:", client.needInstall, " apkPath:", client.apkPath);
        client.unbindInstallService();
    }
}
