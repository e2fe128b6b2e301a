/*
 * Entry points that drive an upgrade: start in foreground or background from update info, change
 * the mode, stop, and release the resources held.
 */
package app.upgrade;

import com.vivo.tws.bean.UpdateInfo;

public interface UpgradeController {

    boolean startForegroundUpgrade(UpdateInfo updateInfo);

    boolean startBackgroundUpgrade(UpdateInfo updateInfo);

    /**
     * 设置主动升级模式
     * @param mode
     */
    void setUpgradeMode(UpgradeMode mode);

    void stopUpgrade();

    void release();

}
