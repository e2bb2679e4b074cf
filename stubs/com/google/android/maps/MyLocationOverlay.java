// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// It renders no map: it reports the LocationManager's fix as the user's location.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The user's location on a MapView, from the LocationManager's providers. */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Listens to every enabled provider; a last known fix counts at once. */
    public boolean enableMyLocation() {
        boolean any = false;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (lastFix == null || known.getTime() > lastFix.getTime())) {
                onLocationChanged(known);
            }
            any = true;
        }
        return any;
    }

    /** Stops listening to the providers. */
    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public boolean enableCompass() {
        return true;
    }

    public void disableCompass() {
    }

    public GeoPoint getMyLocation() {
        if (lastFix == null) {
            return null;
        }
        return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
    }

    /** Runs the task once a fix is known: at once when there is one, else on the first fix. */
    public boolean runOnFirstFix(Runnable runnable) {
        if (lastFix != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
            return true;
        }
        firstFixRunnables.add(runnable);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
        List<Runnable> waiting = new ArrayList<Runnable>(firstFixRunnables);
        firstFixRunnables.clear();
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
