/*
 * Places the phone's GPS locations on the find-headset map and builds a map status that frames
 * them all.
 */
package map;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * Puts the locations the phone reports (GPS, WGS-84) on the find-headset map: in the map's own
 * coordinates, and in a map status that shows them all.
 */
public class CoordinateConverter {

    /** A GPS point in the map's coordinates; the map is set up for GPS, so it stays as it is. */
    public LatLng convert(LatLng gpsPoint) {
        return gpsPoint;
    }

    /** A map status that shows every point within the map view. */
    public MapStatusUpdate boundsUpdate(List<LatLng> points, MapView mapView) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Passes the view's current pixel size so the bounds fit it. The size is read at call
        // time, so call this after the view has been laid out.
        return MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight());
    }
}
