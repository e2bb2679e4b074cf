// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items that share one marker; populate() reads them through createItem. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre lies on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int i) {
        return items.get(i);
    }

    /** Called when the item at index is tapped. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map hits the item at exactly that point, if any. */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPoint().equals(point)) {
                return onTap(i);
            }
        }
        return false;
    }
}
