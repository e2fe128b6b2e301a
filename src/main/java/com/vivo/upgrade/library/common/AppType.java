package com.vivo.upgrade.library.common;

/**
 * 应用类型
 */
public enum AppType {
    /**
     * 国内
     */
    DOMESTIC,
    /**
     * 国内开放版
     */
    DOMESTIC_OPEN,
    /**
     * 出海
     */
    EX,
    /**
     * 出海开放版
     */
    EX_OPEN;
}
