/*
 * Subscriber for features information, which arrives as a result with its message, as an error
 * message, or as an update carrying FeaturesInfo alone. getLogger defaults to
 * FeatureTypes.FEATURES.
 */
package listener;

import protocol.FeaturesInfo;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import features.FeatureTypes;

import event.EventMessage;

public interface FeaturesListener extends Subscriber2 {

    @Override
    default FeatureType getLogger() {
        return FeatureTypes.FEATURES;
    }

    void onFeatures(FeaturesInfo info, EventMessage msg);

    void onFeatureError(EventMessage msg);

    void onFeaturesUpdate(FeaturesInfo info);

}
