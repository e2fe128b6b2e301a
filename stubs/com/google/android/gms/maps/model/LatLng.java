/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Both values are kept as given, where Maps clamps latitude to -90..90 and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
