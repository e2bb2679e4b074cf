/*
 * List adapter for the third menu screen that shows each item's headline and category and, once
 * the base class has received a location, its formatted distance. It uses the same row logic as
 * the second screen adapter, but without an icon.
 */
package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

public class MenuScreen3Adapter
extends AbstractLocationAwareAdapter {

  public MenuScreen3Adapter(
      Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
    super(pContext, pTextViewResourceId, pObjects);
  }


  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
    if (pConvertView == null) {
      pConvertView = LayoutInflater.from(getContext())
          .inflate(R.layout.menu_screen_3, pParent, false);
    }

    final TravelItem aTravelItem = getItem(pPosition);

    TextView aTextView =
        (TextView) pConvertView.findViewById(R.id.menu_screen_3_header);
    aTextView.setText(aTravelItem.getHeadline());

    aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_3_cat);
    aTextView.setText(aTravelItem.getCat());

    // Until a location arrives the distance view is left as inflated. After that, items lacking a
    // latitude hide it, so recycled rows show no stale value.
    if (mShowDistance) {
      aTextView =
          (TextView) pConvertView.findViewById(R.id.menu_screen_3_distance);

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
}
