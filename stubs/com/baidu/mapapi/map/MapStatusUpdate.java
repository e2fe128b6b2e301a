/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int width;
    final int height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** The status after this update, from the current one. */
    MapStatus apply(MapStatus current) {
        if (bounds == null) {
            return new MapStatus(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        // The largest zoom (256 pixels a tile) at which the bounds fit the given size.
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double fitX = Math.log(Math.max(width, 1) * 360.0 / (256 * lngSpan)) / Math.log(2);
        double fitY = Math.log(Math.max(height, 1) * 180.0 / (256 * latSpan)) / Math.log(2);
        float fit = (float) Math.max(3, Math.min(21, Math.min(fitX, fitY)));
        return new MapStatus(bounds.getCenter(), fit);
    }
}
