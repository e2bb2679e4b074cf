// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

/** A point in microdegrees (degrees * 1E6). */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latitudeE6 == latitudeE6
                && ((GeoPoint) o).longitudeE6 == longitudeE6;
    }

    @Override
    public int hashCode() {
        return latitudeE6 * 31 + longitudeE6;
    }
}
