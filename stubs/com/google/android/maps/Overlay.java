// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

/** Something drawn over a MapView; a tap on the map reaches it through onTap. */
public abstract class Overlay {
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
