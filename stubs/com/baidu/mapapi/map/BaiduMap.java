/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 4);
    private OnMapStatusChangeListener statusListener;
    private Point compassPosition;

    BaiduMap(MapView view) {
        this.view = view;
    }

    MapStatus getMapStatus() {
        return status;
    }

    void changed() {
        view.invalidate();
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setCompassPosition(Point position) {
        compassPosition = position;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    public void clear() {
        overlays.clear();
        changed();
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(status);
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
        }
        status = next;
        changed();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // This applies the update at once, with the same listener calls as setMapStatus, whereas
        // the SDK animates the change over time.
        setMapStatus(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** The map has nothing to load: the callback runs once the view is laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }
}
