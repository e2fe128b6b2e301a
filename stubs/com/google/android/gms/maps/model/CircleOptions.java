/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    /**
     * Defaults to 0 here, while Maps' CircleOptions defaults the stroke width to 10 pixels.
     */
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
