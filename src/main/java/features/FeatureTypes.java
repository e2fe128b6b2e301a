/*
 * Constants that tag each publisher and subscriber of the GAIA session with the feature it belongs
 * to.
 */
package features;

import dispatch.FeatureType;

/**
 * The kinds of events of the GAIA session.
 */
public enum FeatureTypes implements FeatureType {
    BLUETOOTH,
    CONNECTION,
    DEVICE_INFORMATION,
    FEATURES,
    HANDOVER,
    TRANSPORT_INFORMATION,
    UPGRADE
}
