package com.wellatix.android.guide.ao.helper;

import android.location.Location;

import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.text.NumberFormat;
import java.util.List;

/** Static methods to manage {@link TravelItem}s based on the related
 * geographical position.
 *
 */
public class LocationHelper {

  /** Default reference location */
  static Location mDefaultLocation;

  /** Set the distanceInMetre for the given list of {@link TravelItem}s
   *  based on the default location.
   *
   * @param pTravelItems list of {@link TravelItem}s which distanceInMetre will
   *     be validated
   */
  public static void calculateDistance(List<TravelItem> pTravelItems) {
    // Uses the fixed fallback location, not the device position.
    calculateDistance(pTravelItems, getDefaultLocation());
  }

  /** Set the distanceInMetre for the given list of {@link TravelItem}s
   *  based on a reference location.
   *
   * @param pTravelItems list of {@link TravelItem}s which distanceInMetre will
   *     be validated
   * @param pReferenceLocation location to calculate the distanceInMetre
   */
  public static void calculateDistance(
      List<TravelItem> pTravelItems, Location pReferenceLocation) {
    // A null list is ignored. Items without a latitude keep their previous distance.
    if (pTravelItems != null) {
      for (TravelItem aTravelItem : pTravelItems) {
        if (aTravelItem.getLatitude() != null) {
          // Index 0 receives the distance in metres, index 1 the initial bearing.
          float[] aResults = new float[2];
          Location.distanceBetween(
              pReferenceLocation.getLatitude(),
              pReferenceLocation.getLongitude(),
              aTravelItem.getLatitude(),
              aTravelItem.getLongitude(),
              aResults);
          // Rounded to whole metres, e.g. 1234.6 becomes 1235.
          aTravelItem.setDistanceInMetre(Math.round(aResults[0]));
        }
      }
    }
  }

  /** Get a default location */
  public static Location getDefaultLocation() {
    // Created once and shared. Changing the returned object changes it for every caller.
    if (mDefaultLocation == null) {
      Location aDefaultLocation = new Location("manual");
      aDefaultLocation.setLatitude(52.525860);
      aDefaultLocation.setLongitude(13.369585);
      mDefaultLocation = aDefaultLocation;
    }

    return mDefaultLocation;
  }

  /** Format m in a normalized format. Shows km if more than 1km.
   *
   * @param pMeters value in m
   * @return formatted string
   */
  public static String formatMeters(float pMeters) {
    final String aResult;

    // 800.7 gives "800 m", exactly 1000 gives "1000 m", 1234 gives "1.2 km" and 7890 gives "8 km".
    // The decimal separator follows the default locale.
    if (pMeters > 1000F) {
      NumberFormat aFormat = NumberFormat.getInstance();
      aFormat.setMaximumFractionDigits((pMeters > 5000F) ? 0 : 1);
      aResult = aFormat.format(pMeters / 1000D) + " km";
    } else {
      aResult = (int) pMeters + " m";
    }

    return aResult;
  }
}
