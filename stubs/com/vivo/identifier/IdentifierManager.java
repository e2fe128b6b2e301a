/*
 * Stand-in for the phone maker's device identifier SDK (com.vivo.identifier), which is not served
 * by any registry: it reads the OAID/VAID/AAID/GUID from a system service that only exists on the
 * maker's phones. Here no such service exists, so every id is unavailable (null), as on a phone
 * without it.
 */
package com.vivo.identifier;

import android.content.Context;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }

    public static String getGUID(Context context) {
        return null;
    }
}
