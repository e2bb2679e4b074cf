/*
 * Map overlay that draws one balloon marker per travel item and opens a detail screen when a
 * balloon is tapped. Item indexes in createItem, size and onBalloonTap all refer to positions in
 * the list given to the constructor.
 */
package com.wellatix.android.guide.ao.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.ao.TravelDetailActivity;
import com.wellatix.android.guide.ao.TravelDetailListActivity;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

public class PoiItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
  private List<TravelItem> mPois; // POIs shown as overlay items
  private Context mContext;

  public PoiItemizedOverlay(Drawable defaultMarker, MapView mapView, List<TravelItem> pPois) {
    super(boundCenterBottom(defaultMarker), mapView);
    mContext = mapView.getContext();
    mPois = pPois;
    // Must come after mPois is set, since populating calls size and createItem.
    populate();// calls back createItem
  }

  @Override
  protected OverlayItem createItem(int i) {
    TravelItem aTravelItem = mPois.get(i);
    // GeoPoint takes integer microdegrees, e.g. latitude 52.52586 becomes 52525860; the cast
    // truncates.
    GeoPoint aGeoPoint = new GeoPoint((int)(aTravelItem.getLatitude() * 1E6),
        (int)(aTravelItem.getLongitude() * 1E6));
    return new OverlayItem(aGeoPoint, aTravelItem.getHeadline(), aTravelItem.getCat());
  }


  @Override
  public int size() {
    return mPois.size();
  }

  @Override
  protected boolean onBalloonTap(int index) {
    final TravelItem aTravelItem = mPois.get(index);
    
    final Intent aIntent;
    // Items whose first type is "hotel" open the list screen; all others open the single detail
    // screen.
    if (aTravelItem.getTypes() != null  &&  aTravelItem.getTypes().length > 0 &&
      aTravelItem.getTypes()[0] != null &&
      aTravelItem.getTypes()[0].equals("hotel")) {
      aIntent = new Intent(mContext, TravelDetailListActivity.class);
    } else {
      aIntent = new Intent(mContext, TravelDetailActivity.class);
    }

    aIntent.putExtra("tlc.travelitem", aTravelItem);
    aIntent.putExtra("tlc.title", aTravelItem.getCat());
    

    mContext.startActivity(aIntent); 
    // Marks the tap as handled.
    return true;
  }
}
