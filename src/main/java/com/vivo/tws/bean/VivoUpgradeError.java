/*
 * Groups the integer codes that identify upgrade failures, running from 0 for an unknown error up
 * to 10.
 */
package com.vivo.tws.bean;

/**
 * The class for error type define.
 */
public class VivoUpgradeError {
    /**
     * An annotation type with no elements that only holds the constants. Its fields are implicitly
     * public static final and are read as VivoUpgradeError.Type.NO_FILE and so on. The codes run
     * from 0 to 10 with no gaps.
     */
    public @interface Type {
        /**
         * 未知错误.
         */
        int UNKNOWN_ERROR = 0;

        /**
         * 没有镜像文件.
         */
        int NO_FILE = 1;

        /**
         * 接收到设备错误.
         */
        int RECEIVED_ERROR_FROM_BOARD = 2;

        /**
         * 数据参数错误.
         */
        int WRONG_DATA_PARAMETER = 3;

        /**
         * 羽毛耳机连接失败.
         */
        int CONNECTION_FAILED = 4;

        /**
         * 羽毛耳机电量过低.
         */
        int BATTERY_LOW = 5;

        /**
         * 手机电量低.
         */
        int HOST_BATTERY_LOW = 6;

        /**
         * 正在通话中.
         */
        int IN_CALLING_ERROR = 7;

        /**
         * 设备升级未完成，设备电量过低.
         */
        int HOST_DEVICE_BATTERY_LOW = 8;

        /**
         * 双连接拒绝.
         */
        int GAIA_DUAL_LINK_REJECT = 9;

        /**
         * loader 升级出错.
         */
        int ERROR_LOADER_ERROR = 10;
    }
}
