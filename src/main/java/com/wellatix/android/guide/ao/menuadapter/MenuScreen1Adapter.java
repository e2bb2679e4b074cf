/*
 * List adapter for the first menu screen that shows each item's category in a row whose height is
 * shrunk by a fixed number of pixels. The height helper is static and is also called by the
 * expandable menu adapter, so both share the remembered default height.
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

public class MenuScreen1Adapter
extends AbstractLocationAwareAdapter {
  /** number of pixels to reduce */
  public static final int SIZE_DECREASE = 10;

  private static int mDefaultHeight = -1;

  public MenuScreen1Adapter(
      Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
    super(pContext, pTextViewResourceId, pObjects);

    // Set after the base constructor, which enables the adapter.
    mEnabled = false;
  }

  @Override
  public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
    if (pConvertView == null) {
      pConvertView = LayoutInflater.from(getContext())
          .inflate(R.layout.menu_screen_1, pParent, false);
    }

    TravelItem aTravelItem = getItem(pPosition);

    TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_1_text);
    aTextView.setText(aTravelItem.getCat());
    overrideLayoutHeight(aTextView);

    return pConvertView;
  }

  @Override
  public TravelItem getItem(int pPosition) {
    return super.getItem(pPosition);
  }


  // ---------------------------------------------------------------
  // private

  /** Sets the layout height of the text view to the first seen default
   * height reduced by {@link #SIZE_DECREASE} pixels.
   */
  static void overrideLayoutHeight(TextView pTextView) {
    ViewGroup.LayoutParams aParams = pTextView.getLayoutParams();
    // The height is captured only once, so a recycled row passed in again is not shrunk twice;
    // e.g. a first height of 60 gives 50 on every call.
    if (mDefaultHeight == -1) {
      mDefaultHeight = aParams.height;
    }
    aParams.height = mDefaultHeight - SIZE_DECREASE;
  }
}
