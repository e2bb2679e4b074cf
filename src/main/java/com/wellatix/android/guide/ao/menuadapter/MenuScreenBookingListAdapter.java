/*
 * Builds the rows of a booking list: each travel item's headline, category, price and a bundled
 * thumbnail or icon drawable, plus its formatted distance when the inherited mShowDistance flag is
 * set. findImageResource tries the image name with a "tn_" prefix through decodeDrawableName, then
 * the icon name through a direct getIdentifier call. Both lookups name a fixed package instead of
 * reading it from the context.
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

public class MenuScreenBookingListAdapter extends AbstractLocationAwareAdapter {

    public MenuScreenBookingListAdapter(final Context pContext, final int pTextViewResourceId,
            final List<TravelItem> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

        // try to reuse the view
        View aView = pConvertView;
        if (aView == null) {
            // no view could be reused, so create a new one
            aView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_booking_list, pParent, false);
        }

        // get the corresponding travel item of this position
        TravelItem aTravelItem = getItem(pPosition);

        // show the image
        ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_booking_list_icon);
        int aResourceId = findImageResource(aTravelItem);
        // A zero id clears the image so a recycled row does not keep the picture of the item it
        // showed before.
        if (aResourceId != 0) {
            aImageView.setImageResource(aResourceId);
        } else {
            aImageView.setImageDrawable(null);
        }

        // add the text
        TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_booking_list_header);
        aTextView.setText(aTravelItem.getHeadline());

        TextView aTextViewCat = (TextView) aView.findViewById(R.id.menu_screen_booking_list_cat);
        aTextViewCat.setText(aTravelItem.getCat());

        TextView aTextViewPrice = (TextView) aView.findViewById(R.id.menu_screen_booking_list_price);
        aTextViewPrice.setText(aTravelItem.getPrice());

        // With distances off, the distance view's visibility is left as it was, so it keeps
        // whatever the layout or an earlier binding set.
        if (mShowDistance) {
            TextView aTextViewDistance = (TextView) aView.findViewById(R.id.menu_screen_booking_list_distance);
            // Only the latitude decides whether the item has a position; hiding the label
            // otherwise stops a reused row from showing an old distance.
            if (aTravelItem.getLatitude() != null) {
                aTextViewDistance.setText(aTravelItem.getDistanceFormatted());
                aTextViewDistance.setVisibility(View.VISIBLE);
            } else {
                aTextViewDistance.setVisibility(View.GONE);
            }
        }

        return aView;
    }

    @Override
    public TravelItem getItem(final int pPosition) {
        return super.getItem(pPosition);
    }

    /**
     * Same order as in MenuScreen4Adapter: the "tn_" image drawable first, the icon drawable
     * second, and 0 when neither resolves.
     */
    private int findImageResource(TravelItem pTravelItem) {
        int aResourceId = 0;

        if (pTravelItem.getImage() != null) {
            aResourceId = decodeDrawableName("tn_", pTravelItem.getImage());
        }

        // This lookup calls getIdentifier directly, so a missing icon drawable is not logged,
        // unlike a missing "tn_" image.
        if ((aResourceId == 0) && (pTravelItem.getIcon() != null)) {
            aResourceId = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable",
                    "com.wellatix.android.guide.ao");
        }

        return aResourceId;
    }

    /**
     * A null prefix counts as empty. Lookups use the fixed package "com.wellatix.android.guide.ao",
     * and a miss logs a warning and returns 0.
     */
    private int decodeDrawableName(String pPrefix, String pResourceName) {
        int aResourceId = getContext().getResources().getIdentifier(
                (pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", "com.wellatix.android.guide.ao");
        if (aResourceId == 0) {
            Log.w(this.getClass().getName(), "failed to load drawable resource: " + pResourceName);
        }
        return aResourceId;
    }

}
