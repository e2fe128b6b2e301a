/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;
    private boolean visible = true;
    private Runnable onChange;

    /**
     * Public here, unlike Maps, where circles come only from GoogleMap.addCircle.
     */
    public Circle(CircleOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    /** Takes the circle off its map. */
    public void remove() {
        visible = false;
        onChange.run();
        onChange = () -> { };
    }
}
