/*
 * Stand-in for the AI-engine find-device SDK's switch listener (see FoundDeviceApi): told when the
 * engine's scan service is switched on or off.
 */
package com.vivo.aiengine.find.device.sdk;

public interface ISwitchListener {
    void onSwitchChange(boolean isScanServiceEnable);
}
