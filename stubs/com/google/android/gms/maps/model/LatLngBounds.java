/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        // Averages longitudes plainly, where Maps adds 360 degrees when the bounds cross the
        // antimeridian.
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects points; build() gives the smallest bounds that hold them all. */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            // With no point included, this throws IllegalArgumentException from the constructor,
            // where Maps throws IllegalStateException.
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
