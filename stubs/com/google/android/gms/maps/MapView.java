/*
 * Stand-in for Google Play services maps (not served from Maven Central), with only the members
 * FindHeadsetGoogleMapActivity calls. No map tiles are drawn: the map area is a plain view that
 * shows the markers and circles handed to it at their places around the camera target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this::invalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8EEF2);
    }

    /** Hands the map to the callback once this view is attached and running. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    /**
     * These lifecycle calls are empty here, while a Google Maps MapView needs each forwarded from
     * its host to create, run and release the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circles get a fixed 24-pixel radius and markers 10-pixel red dots. Google Maps instead
        // sizes circles by their radius in metres and draws markers with their icons.
        for (Circle circle : map.circles) {
            if (circle.isVisible() && circle.getCenter() != null) {
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), 24, paint);
            }
        }
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            if (marker.getPosition() != null) {
                canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 10, paint);
            }
        }
    }

    /** Web Mercator pixels (256 per tile) of a point, from the camera target at the view's centre. */
    private float x(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        return (float) (getWidth() / 2.0 + (point.longitude - target.longitude) * scale);
    }

    private float y(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / (2 * Math.PI);
        return (float) (getHeight() / 2.0 - (mercator(point.latitude) - mercator(target.latitude)) * scale);
    }

    private static double mercator(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }
}
