package com.vivo.identifier;

import android.content.Context;

/**
 * Stand-in for the phone maker's device-identifier service (OAID, VAID, AAID, GUID), a system
 * service of the maker's phones that is not part of this project: off such a phone no identifier
 * is issued, so each getter answers null, which its callers take as "not available".
 */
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
