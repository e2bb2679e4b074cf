/*
 * Backs a search result list with an in-memory list of travel items that addItems only appends to,
 * refreshing the attached view after each batch. getView fills a recycled row with each item's
 * headline and category, and an item's id is its row position.
 */
package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class MenuScreenSearchAdapter extends BaseAdapter {

    /**
     * Starts empty; getTravelItems hands out this same list, so a caller that changes it directly
     * must refresh the adapter itself.
     */
    private List<TravelItem> mTravelItems = new ArrayList<TravelItem>();

    private final LayoutInflater mInflater;

    public MenuScreenSearchAdapter(final Context pContext) {
        mInflater = LayoutInflater.from(pContext);
    }

    public List<TravelItem> getTravelItems() {
        return mTravelItems;
    }

    @Override
    public int getCount() {
        return mTravelItems != null ? mTravelItems.size() : 0;
    }

    @Override
    public TravelItem getItem(final int position) {
        return mTravelItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the row position; because addItems only appends, an existing item keeps its id
        // when a batch is added.
        return position;
    }

    @Override
    public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {

        // try to reuse the view
        View aView = pConvertView;
        if (aView == null) {
            // no view could be reused, so create a new one
            aView = mInflater.inflate(R.layout.menu_screen_search, pParent, false);
        }

        // get the corresponding travel item of this position
        TravelItem aTravelItem = getItem(pPosition);

        // add the text
        TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_search_header);
        aTextView.setText(aTravelItem.getHeadline());

        TextView aTextViewCat = (TextView) aView.findViewById(R.id.menu_screen_search_cat);
        aTextViewCat.setText(aTravelItem.getCat());

        return aView;
    }

    public void addItems(List<TravelItem> pNew) {
        // A null or empty batch is ignored with no refresh; duplicates are appended as they come.
        if (pNew != null && !pNew.isEmpty()) {
            mTravelItems.addAll(pNew);
            notifyDataSetChanged();
        }
    }

}
