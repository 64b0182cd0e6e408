// Stand-in for Baidu Map SDK's BaiduMap: keeps the map state (centre, zoom, markers, my position) in memory; draws no tiles.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private final List<MarkerOptions> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private LatLng target;
    private float zoom = 12;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.refresh();
    }

    public void clear() {
        overlays.clear();
        mapView.refresh();
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
        mapView.refresh();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        mapView.refresh();
    }

    /**
     * Unlike the Baidu map, which animates the move, this stub jumps to the new centre and zoom at
     * once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        if (target != null) {
            sb.append(String.format(java.util.Locale.US, "%.6f, %.6f  z%.0f", target.latitude, target.longitude, zoom));
        }
        for (MarkerOptions m : overlays) {
            if (m.position != null) {
                sb.append(String.format(java.util.Locale.US, "\n\u25BC %.6f, %.6f", m.position.latitude, m.position.longitude));
            }
        }
        if (myLocationEnabled && myLocationData != null) {
            sb.append(String.format(java.util.Locale.US, "\n\u25CF %.6f, %.6f", myLocationData.latitude, myLocationData.longitude));
        }
        return sb.toString();
    }
}
