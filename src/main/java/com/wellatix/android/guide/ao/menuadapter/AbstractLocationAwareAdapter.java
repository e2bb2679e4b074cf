package com.wellatix.android.guide.ao.menuadapter;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.ao.TravelMenuActivity;
import com.wellatix.android.guide.ao.helper.LocationHelper;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.Comparator;
import java.util.List;

/** Extend this class to get access to the geographical position
 * of the travel item.
 */
public abstract class AbstractLocationAwareAdapter
extends ArrayAdapter<TravelItem>
implements LocationListener {

  /**
   * Updates come no more often than every 10 s and only after moving 50 m.
   */
  private static final float UPDATE_DISTANCE = 50.0F;
  private static final long UPDATE_TIME = 10 * 1000; // 10s

  /**
   * The same list the ArrayAdapter holds, so distance updates and sorting act on the shown rows.
   */
  protected List<TravelItem> mTravelItems;
  protected boolean mEnabled;
  protected boolean mShowDistance;
  protected boolean mSortByDistance;

  private Activity mTravelActivity;
  private LocationManager mLocationManager;
  private String mBestProvider;

  public AbstractLocationAwareAdapter(
      Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
    super(pContext, pTextViewResourceId, pObjects);
    
    mSortByDistance = false;
    mEnabled = true;
    mTravelItems = pObjects;
  }

  public List<TravelItem> getmTravelItems() {
    return mTravelItems;
  }

  /** Activate sorting of items according their distances
   *
   * @param pSortByDistance true: sort by distance
   */
  public void setSortByDistance(boolean pSortByDistance) {
    mSortByDistance = pSortByDistance;
  }

  /** Set the callback activity used to execute adapter specific methods */
  public void setCallback(Activity pActivity) {
    // Must be set before init, because location work is posted through this activity.
    mTravelActivity = pActivity;
  }

  /** Initialize the adapter
   *
   * @param pLocationManager {@link LocationManager} to provide location updates
   */
  public void init(LocationManager pLocationManager) {
    // Without a manager no updates are ever requested.
    mLocationManager = pLocationManager;

    updateBestProvider();
  }

  /** Register to location updates */
  public void enableLocationUpdates() {
    updateBestProvider();
  }

  /** Unregister to location updates */
  public void disableLocationUpdates() {
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(this);
    }
  }

  // ---------------------------------------------------------------
  // interface

  @Override
  public void onLocationChanged(Location pNewLocation) {
    updateLocation(pNewLocation);
  }

  @Override
  public void onProviderDisabled(String pProvider) {
    // Only losing the provider in use matters. In that case updates stop and the next enabled
    // provider is chosen.
    if (pProvider.equals(mBestProvider)) {
      disableLocationUpdates();
      updateBestProvider();
    }
  }

  @Override
  public void onProviderEnabled(String pProvider) {
    updateBestProvider();
  }

  @Override
  public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
  }

  // ---------------------------------------------------------------
  // private

  /** Requests location updates from the best provider
   * <p>
   * Must be run on UI thread!
   */
  void requestLocationUpdates() {
    if (mLocationManager != null) {
      // Removing first keeps this listener registered once, with the current provider only.
      mLocationManager.removeUpdates(this);
      mLocationManager.requestLocationUpdates(
          mBestProvider, UPDATE_TIME, UPDATE_DISTANCE, this);
    }
  }

  /** Get the best provider and the last known location.
   * Register to the best provider for updates.
   */
  void updateBestProvider() {
    if (mLocationManager != null) {
      // find the best provider based on current criteria
      mBestProvider = mLocationManager.getBestProvider(new Criteria(), true);

      if (mBestProvider != null) {
        Location aLocation =
            mLocationManager.getLastKnownLocation(mBestProvider);
        // A last known fix shows distances at once, before the first update arrives.
        if (aLocation != null) {
          mShowDistance = true;
          updateLocation(aLocation);
        }

        // request updates
        mTravelActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            requestLocationUpdates();
          }
        });
      }
    }
  }

  /** Updates the associated {@link TravelItem}s for the given location
   *
   * @param pNewLocation new location to update the list
   */
  void updateLocation(final Location pNewLocation) {
    if (pNewLocation != null) {
      // List and adapter change only on the UI thread. Distances must be computed before sorting,
      // and both before notifyDataSetChanged.
      mTravelActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mTravelActivity instanceof TravelMenuActivity) {
            ((TravelMenuActivity) mTravelActivity).updateTitle(pNewLocation);
          }

          mShowDistance = true;
          LocationHelper.calculateDistance(mTravelItems, pNewLocation);
          if (mSortByDistance) {
            sortByDistance();
          }

          notifyDataSetChanged();
        }
      });
    }
  }

  /** Sort a list of {@link TravelItem}s by their distance
   * <p>
   * Must be run on the UI thread!
   */
  private void sortByDistance() {
    // Ascending by metres, nearest first.
    AbstractLocationAwareAdapter.this.sort(
        new Comparator<TravelItem>() {
          @Override
          public int compare(TravelItem arg0, TravelItem arg1) {
            Integer thisVal = arg0.getDistanceInMetre();
            Integer anotherVal = arg1.getDistanceInMetre();

            return thisVal.compareTo(anotherVal);
          }
        });
  }
}
