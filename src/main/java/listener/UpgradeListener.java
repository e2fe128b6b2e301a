/*
 * Subscriber receiving upgrade start, progress and result notifications, where the result also
 * carries a flag, with getLogger defaulting to FeatureTypes.UPGRADE.
 */
package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import upgrade.UpgradeProgress;
import upgrade.UpgradeResult;
import upgrade.UpgradeStart;

import features.FeatureTypes;

public interface UpgradeListener extends Subscriber2 {

    @Override
    default FeatureType getLogger() {
        return FeatureTypes.UPGRADE;
    }

    void onUpgradeStart(UpgradeStart start);

    void onUpgradeProgress(UpgradeProgress progress);

    void onUpgradeResult(UpgradeResult result, int flag);

}
