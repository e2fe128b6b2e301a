/*
 * Subscriber for Bluetooth enabled, disabled and reset notifications that reports
 * FeatureTypes.BLUETOOTH from getLogger by default.
 */
package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import features.FeatureTypes;

public interface BluetoothListener extends Subscriber2 {

    @Override
    default FeatureType getLogger() {
        return FeatureTypes.BLUETOOTH;
    }

    void onEnabled();

    void onDisabled();

    void onReset();

}
