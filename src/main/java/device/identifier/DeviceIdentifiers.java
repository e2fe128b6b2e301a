/*
 * Static pass-throughs that return the OAID, VAID, AAID and GUID strings from IdentifierManager
 * for a given Context, with no caching, checking or error handling.
 */
package device.identifier;

import android.content.Context;

import com.vivo.identifier.IdentifierManager;

public class DeviceIdentifiers {
    public static String getOaid(Context context) {
        return IdentifierManager.getOAID(context);
    }

    public static String getVaid(Context context) {
        return IdentifierManager.getVAID(context);
    }

    public static String getAaid(Context context) {
        return IdentifierManager.getAAID(context);
    }

    public static String getGuid(Context context) {
        return IdentifierManager.getGUID(context);
    }
}
