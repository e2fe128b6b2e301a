/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    /** Moves the target and keeps the zoom. */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, Float.NaN, null, 0, 0);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, null, 0, 0);
    }

    /** Shows the bounds within a width by height pixel area. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(null, Float.NaN, bounds, width, height);
    }
}
