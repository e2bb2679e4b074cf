/*
 * Builds weather rows in which each travel item supplies a category, a description, a picture and
 * up to two temperature labels. The picture is the drawable named after the headline with a "w_"
 * prefix, falling back to the drawable named by the item's icon. The temperatures come from the
 * first two entries of the item's types array, read as the minimum and the maximum, and each label
 * is hidden when its entry is absent.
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

public class MenuScreenWetterAdapter extends AbstractLocationAwareAdapter {

    public MenuScreenWetterAdapter(final Context pContext, final int pTextViewResourceId, final List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

        // try to reuse the view
        View aView = pConvertView;
        if (aView == null) {
            // no view could be reused, so create a new one
            aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_wetter, pParent, false);
        }
        // get the corresponding travel item of this position
        ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_wetter_icon);
        TravelItem aTravelItem = getItem(pPosition);

        // weather icon by headline, otherwise the item's icon
        int aResourceId = findImageResource(aTravelItem);
        // A zero id clears the icon, so a recycled row does not show the previous item's weather
        // symbol.
        if (aResourceId != 0) {
            aImageView.setImageResource(aResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }

        TextView aTextViewCat = (TextView) aView.findViewById(R.id.menu_screen_wetter_cat);
        aTextViewCat.setText(aTravelItem.getCat());
        
        TextView aTextViewDesc = (TextView) aView.findViewById(R.id.menu_screen_wetter_description);
        aTextViewDesc.setText(aTravelItem.getDescription());
        
        // Index 0 is the minimum and index 1 the maximum. Each label is shown only when its value
        // is present, and hidden otherwise so a recycled row doesn't keep the previous item's.
        String[] types = aTravelItem.getTypes();
        if (types != null && types.length > 0 && types[0] != null) {
            TextView aTextViewtype = (TextView) aView.findViewById(R.id.menu_screen_wetter_type2);
            // For the entry "12" the label reads "Min. 12° c"; the value is inserted as given,
            // without parsing.
            aTextViewtype.setText("Min. "+types[0]+"\u00B0 c");
            aTextViewtype.setVisibility(View.VISIBLE);
        } else {
            aView.findViewById(R.id.menu_screen_wetter_type2).setVisibility(View.GONE);
        }
        if (types != null && types.length > 1 && types[1] != null) {
            TextView aTextViewtype = (TextView) aView.findViewById(R.id.menu_screen_wetter_type1);
            aTextViewtype.setText("Max. "+types[1]+"\u00B0 c");
            aTextViewtype.setVisibility(View.VISIBLE);
        } else {
            aView.findViewById(R.id.menu_screen_wetter_type1).setVisibility(View.GONE);
        }

        return aView;
    }

    @Override
    public TravelItem getItem(final int pPosition) {
        return super.getItem(pPosition);
    }

    /**
     * Unlike the thumbnail adapters, the first lookup always runs: a headline "sunny" looks for
     * drawable w_sunny, and a null headline gives the name "w_null", which falls through to the
     * icon.
     */
    private int findImageResource(TravelItem pTravelItem) {
        int aResourceId = 0;
       aResourceId = decodeDrawableName("w_", pTravelItem.getHeadline());

        if ((aResourceId == 0) && (pTravelItem.getIcon() != null)) {
            // The icon lookup calls getIdentifier directly against the fixed package, so a missing
            // icon drawable is not logged.
            aResourceId = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
        }

        return aResourceId;
    }

    /**
     * A null prefix counts as empty; a miss logs the name without its prefix and returns 0, which
     * leads findImageResource to try the icon.
     */
    private int decodeDrawableName(String pPrefix, String pResourceName) {
        int aResourceId = getContext().getResources().getIdentifier(
        ((pPrefix==null)?"":pPrefix)+pResourceName, "drawable", "com.wellatix.android.guide.ao");
        if (aResourceId == 0) {
            Log.w(this.getClass().getName(), "failed to load drawable resource: " + pResourceName);
        }
        return aResourceId;
    }

}
