/*
 * Subscriber receiving device information per EventTarget module, as a raw data object or as an
 * EventMessage result, with getLogger defaulting to FeatureTypes.DEVICE_INFORMATION.
 */
package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import features.FeatureTypes;

import event.EventMessage;
import event.EventTarget;

public interface DeviceInformationListener extends Subscriber2 {

    @Override
    default FeatureType getLogger() {
        return FeatureTypes.DEVICE_INFORMATION;
    }

    void onInformation(EventTarget module, Object data);

    void onInformationResult(EventTarget module, EventMessage msg);

}
