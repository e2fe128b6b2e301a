/*
 * Read-only view over the library's AppUpgradeInfo, where each getter forwards to it under a new
 * name, such as getFileSize reading getApkSize and getUpdateLog reading getUpdateContent.
 */
package app.upgrade3;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

public class UpgradeInfo {

    private AppUpgradeInfo info;

    public UpgradeInfo(AppUpgradeInfo info) {
        this.info = info;
    }

    public int getFileSize() {
        return info.getApkSize();
    }

    public int getLevel() {
        return info.getLevel();
    }

    public String getVersionName() {
        return info.getNewVerName();
    }

    public String getUpdateLog() {
        return info.getUpdateContent();
    }
}
