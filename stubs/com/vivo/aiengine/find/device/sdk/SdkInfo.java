/*
 * Stand-in for the AI-engine find-device SDK's version probe (see FoundDeviceApi): no engine and
 * no connection-base service are installed here, so the version is 0 and connbase is absent.
 */
package com.vivo.aiengine.find.device.sdk;

import android.content.Context;

public final class SdkInfo {

    private SdkInfo() {
    }

    public static int getScanServiceVersion(Context context) {
        return 0;
    }

    public static boolean existConnbase(Context context) {
        return false;
    }
}
