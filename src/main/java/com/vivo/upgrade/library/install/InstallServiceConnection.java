/*
 * Binder connection listener that completes the handshake with the install service. On connect it
 * converts the binder into the client's apkInstallInterface and asks the service whether this
 * caller has permission. Only if it does is the client's status callback registered. The service
 * answers registration through onRegisterJoin, where the install continues. Every failure just
 * logs and returns, leaving the binding open with no callback registered.
 */
package com.vivo.upgrade.library.install;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.upgrade.library.common.log.Logger;

/**
 * 服务连接 Listener
 */

final class InstallServiceConnection implements ServiceConnection {
    final AppStoreClient client;
    InstallServiceConnection(AppStoreClient client){
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("AppStoreImpl", "onServiceConnected-----" + client.needInstall);
        // 获得安装服务接口
        client.apkInstallInterface = IApkInstallInterface.Stub.asInterface(service);

        // 若mApkInstallInterface为空,是商店异常的场景,需要退出后再进入这个页面,与商店重新建立连接
        if (client.apkInstallInterface == null) {
            Logger.debug(new Object[]{"mApkInstallInterface is null!!"});
            return;
        }

        // 先检查权限
        try {
            final boolean hasPermission = client.apkInstallInterface.checkPermission();
            Logger.debug("mApkInstallInterface.checkPermission:", hasPermission);
            // A false answer stops before registration, so readiness never becomes true for this
            // binding.
            if (!hasPermission){
                return;
            }
        } catch (RemoteException e) {
            Logger.debug("调用权限检查时异常", e.getMessage());
            return;
        } catch (Exception e) {
            // Only a SecurityException gets its own log line; any other exception returns
            // silently.
            if (e instanceof SecurityException) {
                Logger.debug("不是系统应用或没有加入白名单, SecurityException:", e.getMessage());
            }
            return;
        }

        // 注册回调
        try {
            // 注册安装状态回调方法
            client.apkInstallInterface.registerInstallStatusCallBack(client.callback);
            Logger.debug(new Object[]{" 安装状态回调: 注册成功"});
        } catch (RemoteException e) {
            Logger.debug("安装状态回调: 注册异常", e.getMessage());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the interface lets the status callbacks detect a lost service through their
        // null checks.
        Logger.debug("ServiceConnection ", "onServiceDisconnected----------------------------");
        // 服务断开
        client.apkInstallInterface = null;
    }
}
