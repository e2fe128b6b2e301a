/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application context the SDK was initialised with (for the geocoder). */
    public static Context getContext() {
        return appContext;
    }

    /** The coordinate type the map's positions are given in. */
    public static CoordType getCoordType() {
        // This is fixed at GPS; the Baidu SDK defaults to BD09LL and can change it with
        // setCoordType.
        return CoordType.GPS;
    }
}
