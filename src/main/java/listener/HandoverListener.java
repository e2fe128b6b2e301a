/*
 * Subscriber for earphone connection handover events carrying HandoverInfo, with getLogger
 * defaulting to FeatureTypes.HANDOVER.
 */
package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import app.protocol.HandoverInfo;

import features.FeatureTypes;

public interface HandoverListener extends Subscriber2 {
    @Override
    default FeatureType getLogger() {
        return FeatureTypes.HANDOVER;
    }
    /**
     * 切换耳机连接
     *
     * @param info 切换信息
     */
    void onHandover(HandoverInfo info);

}
