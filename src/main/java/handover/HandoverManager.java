/*
 * Forwards each HandoverInfo passed to send to every registered HandoverListener through the
 * inherited dispatch.
 */
package handover;

import app.dispatch.EventDispatcher;
import dispatch.FeatureType;
import app.protocol.HandoverInfo;
import features.FeatureTypes;
import listener.HandoverListener;

/**
 * Publishes handover announcements to the HandoverListeners of the session.
 */
public class HandoverManager extends EventDispatcher<HandoverListener> {

    /**
     * Tags this dispatcher's output with the handover feature.
     */
    @Override
    public FeatureType getLogger() {
        return FeatureTypes.HANDOVER;
    }

    public void send(HandoverInfo info) {
        dispatch(listener -> listener.onHandover(info));
    }
}
