/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The zoom level, rounded down. */
    public int getMapLevel() {
        return (int) map.getMapStatus().zoom;
    }

    /**
     * These lifecycle calls do nothing in this stub, while the Baidu SDK's MapView uses them to
     * resume, pause and release its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (!overlay.visible || overlay.position == null) {
                continue;
            }
            boolean circle = overlay instanceof Circle;
            paint.setColor(circle ? ((Circle) overlay).fillColor : Color.RED);
            // Overlays are drawn in list order, ignoring zIndex, with fixed sizes: circles at 24
            // pixels, markers as 10-pixel red dots. The Baidu SDK draws by zIndex, sizes circles
            // by their radius in metres and shows marker icons.
            canvas.drawCircle(x(overlay.position), y(overlay.position), circle ? 24 : 10, paint);
        }
    }

    /** Web Mercator pixels (256 per tile) of a point, from the status target at the view's centre. */
    private float x(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        return (float) (getWidth() / 2.0 + (point.longitude - status.target.longitude) * scale);
    }

    private float y(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = 256 * Math.pow(2, status.zoom) / (2 * Math.PI);
        return (float) (getHeight() / 2.0 - (mercator(point.latitude) - mercator(status.target.latitude)) * scale);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
