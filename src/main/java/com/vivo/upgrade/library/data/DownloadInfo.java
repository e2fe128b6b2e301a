/*
 * Mutable record with public fields for one package's upgrade answer. Nothing validates the
 * fields, and unset ones keep 0 or null, so an unfilled record also reads retcode 0.
 */
package com.vivo.upgrade.library.data;

/**
 * What the upgrade server answered for a package: the result code, the new version and where to
 * download it. UpgradeInfoParser fills it; download, install and report read it.
 */
public class DownloadInfo {
    public int retcode;
    public String message;
    public String packageName;
    public int newVerCode;
    public String newVerName;
    public String downloadUrl;
    public int apkSize;
    public String md5;
    public int level;
    public int allowSiUpdate;
    public String updateContent;
    public long protocolCode;
    public String protocolContent;
    public String protocolTitle;
    public String protocolUrl;
    public int type;
    public String apkName;
}
