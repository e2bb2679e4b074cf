package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

/**
 * The booking category spinner: row i shows the category's name (categories[i][0]) and its type
 * (categories[i][1]) in the given layout. Row 0 is the "choose" entry; the item id is the row.
 */
public class CustomSpinner extends ArrayAdapter<String[]> {
    private final int mLayout;

    /** pCategoryNames holds the same names alone, as BookingActivity collects them beside pCategories. */
    public CustomSpinner(Context pContext, int pLayout, String[] pCategoryNames, String[][] pCategories) {
        super(pContext, pLayout, pCategories);
        mLayout = pLayout;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        View aView = pConvertView != null ? pConvertView
                : LayoutInflater.from(getContext()).inflate(mLayout, pParent, false);
        String[] aName = getItem(pPosition);
        ((TextView) aView.findViewById(R.id.text_cat1)).setText(aName[0]);
        ((TextView) aView.findViewById(R.id.text_cat2)).setText(aName[1]);
        return aView;
    }

    @Override
    public View getDropDownView(int pPosition, View pConvertView, ViewGroup pParent) {
        return getView(pPosition, pConvertView, pParent);
    }
}
