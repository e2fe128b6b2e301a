/*
 * Holds update information that Gson fills in: a nested Zip, two log texts, a version code and
 * name, and a way value that is compared against the WAY_ constants. Gson reads each field by its
 * SerializedName key.
 */
package com.vivo.tws.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @description: 升级信息Data
 */
public class Data {

    /**
     * way: 1:智能服务；0:手动；2:智能服务（推荐）
     */
    public static final int WAY_DEFAULT = 0;
    public static final int WAY_SMART = 1;
    public static final int WAY_RECOMMAND = 2;
    /**
     * Zip
     */
    @SerializedName("zip")
    private Zip zip;
    /**
     * log
     */
    @SerializedName("log")
    private String log;
    /**
     * 升级日志默认显示值
     */
    @SerializedName("logDef")
    private String logDef;
    /**
     * 版本号
     */
    @SerializedName("vercode")
    private Integer vercode;
    /**
     * 版本名称
     */
    @SerializedName("version")
    private String version;
    /**
     * 检测类型
     */
    @SerializedName("way")
    private Integer way;

    public Zip getZip() {
        return zip;
    }

    public void setZip(Zip zip) {
        this.zip = zip;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getLogDef() {
        return logDef;
    }

    public void setLogDef(String logDef) {
        this.logDef = logDef;
    }

    /**
     * The field is an Integer rather than an int, so a response without vercode leaves null here.
     * Unboxing that null into an int throws NullPointerException.
     */
    public Integer getVercode() {
        return vercode;
    }

    public void setVercode(Integer vercode) {
        this.vercode = vercode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns null when way was absent, and otherwise the value as sent; nothing here limits it to
     * the three WAY_ constants.
     */
    public Integer getWay() {
        return way;
    }

    public void setWay(Integer way) {
        this.way = way;
    }

    @Override
    public String toString() {
        // Each value is quoted and a missing one prints as null; zip prints through Zip's own
        // toString.
        return "Data{" +
                "zip = '" + zip + '\'' +
                ",log = '" + log + '\'' +
                ",logDef = '" + logDef + '\'' +
                ",vercode = '" + vercode + '\'' +
                ",version = '" + version + '\'' +
                ",way = '" + way + '\'' +
                '}';
    }
}
