// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it only holds what the app's map screens set and read.
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
