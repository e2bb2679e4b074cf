// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A map view, usable from a layout: holds its overlays, centre and zoom. */
public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public void setBuiltInZoomControls(boolean on) {
    }
}
