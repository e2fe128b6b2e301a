/*
 * Holds the shared state of one install session with the install service. bindInstallService
 * stores the APK path, install flag and upgrade info, resets readiness, drops any earlier binding
 * and binds by action and package. InstallServiceConnection sets apkInstallInterface on connect
 * and clears it on disconnect. InstallStatusCallback reads the stored fields, sets readiness
 * through updateState and queues ApkInstallTask on the executor. Because all of these share
 * package-private fields, bindInstallService must set them before the binding can deliver
 * callbacks.
 */
package com.vivo.upgrade.library.install;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.vivo.appstore.installserver.IApkInstallInterface;
import com.vivo.appstore.installserver.IApkInstallStatusCallback;
import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppStoreClient {
    //------ 公共字段定义Begin------
    // 日志标签
    private final String TAG = "AppStoreImpl";

    // 安装服务状态
    private InstallState state = new InstallState();

    // 安装 state
    public static final class InstallState{

        // 是否已准备好(已连接安装服务并绑定成功)
        boolean ready = false;

        // 发生变化时点
        long timestamp = 0;

        public final boolean getReady(){
            return ready;
        }
        public final long getTimestamp(){
            return timestamp;
        }
    }

    /**
     * Records both the flag and the wall-clock time of the change, so a reader can tell how long
     * the current state has held.
     */
    final void updateState(boolean ready){
        state.ready = ready;
        state.timestamp = System.currentTimeMillis();
    }

    // 安装服务接口
    IApkInstallInterface apkInstallInterface;
    /**
     * A single thread runs queued install tasks one at a time, in submission order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private ServiceConnection connection = new InstallServiceConnection(this);

    final IApkInstallStatusCallback.Stub callback = new InstallStatusCallback(this);

    // 安装相关信息
    String apkPath;
    boolean needInstall;
    DownloadInfo upgradeInfo;
    //------ 公共字段定义End------

    AppStoreClient() {
    }

    //------ 对外接口实现Begin------
    // 绑定安装服务
    final boolean bindInstallService(String filePath, boolean needInstall, DownloadInfo upgradeInfo) {
        // Readiness is cleared first, so getState reports false until the service confirms
        // registration again.
        updateState(false);
        this.apkPath = filePath;
        this.needInstall = needInstall;
        this.upgradeInfo = upgradeInfo;

        Intent intent = new Intent();
        intent.setAction("com.vivo.appstore.action.INSTALL_SERVICE");
        intent.setPackage("com.vivo.appstore");

        try {
            // Unbinding first releases a connection left by an earlier call; when nothing is bound
            // the platform throws, and unbindInstallService swallows that.
            unbindInstallService();
            // A true result only means the bind was requested; connection and callback
            // registration arrive later through InstallServiceConnection.
            return VivoUpgradeManager.getInstance().getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.debug("bindService failed : ", e.getMessage());
            return false;
        }
    }

    // 断开安装服务
    final void unbindInstallService() {
        try {
            VivoUpgradeManager.getInstance().getContext().unbindService(connection);
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }
    }

    /**
     * Returns the live instance, so holders see every later updateState change.
     */
    final InstallState getState(){
        return state;
    }
    //------ 对外接口实现End------
}
