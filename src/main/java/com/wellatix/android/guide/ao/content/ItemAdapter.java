/*
 * Shows each Item as its name in an item_checkbox row.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {

    public ItemAdapter(Context pContext, int pTextViewResourceId, List<Item> pObjects) {
        super(pContext, pTextViewResourceId, pObjects);
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so nothing from an earlier
     * row carries over.
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

        // inflate view from xml layout file
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_checkbox, pParent, false);

        Item aItem = getItem(pPosition);

        TextView aTextView = (TextView) view.findViewById(R.id.item_text);
        aTextView.setText(aItem.getName());

        return view;
    }

    /**
     * Narrows nothing and adds no logic; it only forwards to ArrayAdapter.
     */
    @Override
    public Item getItem(int pPosition) {
        return super.getItem(pPosition);
    }
}
