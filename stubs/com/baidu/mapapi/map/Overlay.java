/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Overlay {
    final BaiduMap map;
    LatLng position;
    int zIndex;
    boolean visible = true;

    Overlay(BaiduMap map, LatLng position, int zIndex) {
        this.map = map;
        this.position = position;
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    public void remove() {
        map.remove(this);
    }
}
