package com.vivo.upgrade.library.common;

/**
 * 升级状态
 */
public enum UpgradeState {
    /**
     * 初始状态
     */
    INIT,

    /**
     * 正在检查升级
     */
    CHECK_UPGRADING,

    /**
     * 检查升级结束
     */
    CHECK_DONE,

    /**
     * 检查升级失败
     */
    CHECK_FAILED,

    /**
     * 正在下载
     */
    DOWNLOADING,

    /**
     * 下载成功
     */
    DOWNLOAD_SUCCESS,

    /**
     * 下载失败
     */
    DOWNLOAD_FAILED,

    /**
     * 下载被取消
     */
    DOWNLOAD_CANCELED
}
