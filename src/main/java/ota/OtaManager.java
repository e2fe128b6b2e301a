/*
 * Declares the earbud firmware update operations: check, download, stop, two ways to install, read
 * the state and release. Each action except getOtaState and destroy takes a device address and
 * returns a boolean.
 */
package ota;

import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.UpdateInfo;

public interface OtaManager {

    /**
     * 检查更新
     */
    boolean check(String address);

    /**
     * 下载固件
     */
    boolean download(String address, UpdateInfo updateInfo);

    /**
     * 停止升级
     */
    boolean stopDownload(String address);

    /**
     * 安装升级包到设备
     */
    boolean install(String address, UpdateInfo updateInfo);

    /**
     * 通知升级固件安装
     */
    boolean installPackage(String address, UpdateInfo updateInfo);

    /**
     * 获取固件升级状态
     */
    OtaState getOtaState();

    /**
     * 释放固件升级模块
     */
    void destroy();
}
