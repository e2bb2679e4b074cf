/*
 * List adapter for the second menu screen that fills a row with an icon, headline, category and,
 * once a location is known, the distance. Rows are recycled, so each view part is set or cleared
 * on every call. The icon comes from a thumbnail drawable named after the item image. If there is
 * none, it falls back to a drawable named by the item icon.
 */
package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

public class MenuScreen2Adapter
extends AbstractLocationAwareAdapter {

  public MenuScreen2Adapter(
      Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
    super(pContext, pTextViewResourceId, pObjects);
  }


  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
    if (pConvertView == null) {
      pConvertView = LayoutInflater.from(getContext())
          .inflate(R.layout.menu_screen_2, pParent, false);
    }

    final TravelItem aTravelItem = getItem(pPosition);

    // picture
    ImageView aImageView =
        (ImageView) pConvertView.findViewById(R.id.menu_screen_2_icon);
    int aResourceId = findImageResource(aTravelItem);
    if (aResourceId != 0) {
      aImageView.setImageResource(aResourceId);
    } else {
      // Clears the icon so a recycled row does not keep the previous item's picture.
      aImageView.setImageDrawable(null);
    }

    TextView aTextView =
        (TextView) pConvertView.findViewById(R.id.menu_screen_2_header);
    aTextView.setText(aTravelItem.getHeadline());

    aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_2_cat);
    aTextView.setText(aTravelItem.getCat());

    // mShowDistance is set by the base class when a location arrives; items without a latitude
    // hide the distance field.
    if (mShowDistance) {
      aTextView =
          (TextView) pConvertView.findViewById(R.id.menu_screen_2_distance);

      if (aTravelItem.getLatitude() != null) {
        aTextView.setText(aTravelItem.getDistanceFormatted());
        aTextView.setVisibility(View.VISIBLE);
      } else {
        aTextView.setVisibility(View.GONE);
      }
    }

    return pConvertView;
  }

  @Override
  public TravelItem getItem(int pPosition) {
    return super.getItem(pPosition);
  }

  // ---------------------------------------------------------------
  // private

  private int findImageResource(TravelItem pTravelItem) {
    int aResourceId = 0;
    if (pTravelItem.getImage() != null) {
      aResourceId = decodeDrawableName("tn_", pTravelItem.getImage());
    }

    // A value of 0 means no drawable was found, e.g. image "castle" with no "tn_castle" resource.
    if (aResourceId == 0  &&  pTravelItem.getIcon() != null) {
      aResourceId = getContext().getResources().getIdentifier(
          pTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
    }

    return aResourceId;
  }

  private int decodeDrawableName(String pPrefix, String pResourceName) {
    // A null prefix counts as empty; getIdentifier returns 0 when no resource of that name exists
    // in the given package.
    int aDrawableId = getContext().getResources().getIdentifier(
        (pPrefix == null ? "" : pPrefix) + pResourceName,
        "drawable", "com.wellatix.android.guide.ao");
    if (aDrawableId == 0) {
      Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
    }

    return aDrawableId;
  }
}
