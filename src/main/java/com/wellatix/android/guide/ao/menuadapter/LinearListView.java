package com.wellatix.android.guide.ao.menuadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows one child per row of its adapter, so that a list can sit inside a
 * scrolling screen. The rows handle their own clicks.
 */
public class LinearListView extends LinearLayout {
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearListView(Context pContext) {
        super(pContext);
    }

    public void setAdapter(ListAdapter pAdapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = pAdapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    private void fillRows() {
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
    }
}
