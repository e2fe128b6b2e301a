/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the target and keeps the zoom (NaN: unchanged). */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
