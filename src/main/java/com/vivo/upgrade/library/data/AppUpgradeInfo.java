/*
 * Plain mutable bean describing a found update: the package, new version code and name, apk size,
 * update text, and the protocol code, title, content and link, plus level and allowSiUpdate. It
 * holds the fields of DownloadInfo except its result code, message, download url, md5, type and
 * apk name. OnCheckUpgradeListener receives it. No setter checks its input.
 */
package com.vivo.upgrade.library.data;

/**
 * What a check found: the new version of a package and the texts to show for it.
 */
public class AppUpgradeInfo {
    /**
     * Ints and the long start at 0 and strings at null until a setter runs, so readers must allow
     * for unset values.
     */
    private int level;
    private int allowSiUpdate;
    private String packageName;
    private int newVerCode;
    private String newVerName;
    private int apkSize;
    private String updateContent;
    /**
     * A long, unlike the int codes, so it can hold values outside the int range.
     */
    private long protocolCode;
    private String protocolContent;
    private String protocolTitle;
    private String protocolUrl;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAllowSiUpdate() {
        return allowSiUpdate;
    }

    public void setAllowSiUpdate(int allowSiUpdate) {
        this.allowSiUpdate = allowSiUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNewVerCode() {
        return newVerCode;
    }

    public void setNewVerCode(int newVerCode) {
        this.newVerCode = newVerCode;
    }

    public String getNewVerName() {
        return newVerName;
    }

    public void setNewVerName(String newVerName) {
        this.newVerName = newVerName;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public long getProtocolCode() {
        return protocolCode;
    }

    public void setProtocolCode(long protocolCode) {
        this.protocolCode = protocolCode;
    }

    public String getProtocolContent() {
        return protocolContent;
    }

    public void setProtocolContent(String protocolContent) {
        this.protocolContent = protocolContent;
    }

    public String getProtocolTitle() {
        return protocolTitle;
    }

    public void setProtocolTitle(String protocolTitle) {
        this.protocolTitle = protocolTitle;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }
}
