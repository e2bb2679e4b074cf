package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows one child per row of its adapter, so that a list can sit inside a
 * scrolling screen. The rows handle their own clicks.
 */
public class LinearListView extends LinearLayout {
    private ListAdapter mAdapter;

    public LinearListView(Context pContext) {
        super(pContext);
    }

    public void setAdapter(ListAdapter pAdapter) {
        mAdapter = pAdapter;
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
    }
}
