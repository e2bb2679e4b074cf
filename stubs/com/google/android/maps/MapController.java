// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

/** Moves the centre of its MapView. */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }

    public int setZoom(int zoomLevel) {
        return zoomLevel;
    }
}
