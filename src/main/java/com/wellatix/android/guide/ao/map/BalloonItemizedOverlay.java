package com.wellatix.android.guide.ao.map;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.ao.R;

/**
 * An ItemizedOverlay that shows a balloon (layout balloon_map_overlay) with the tapped item's
 * title and snippet above its marker; a tap on the balloon calls onBalloonTap(index).
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private final MapView mMapView;
    private View mBalloonView;
    private int mBalloonBottomOffset;
    private int mCurrentIndex = -1;

    public BalloonItemizedOverlay(Drawable pDefaultMarker, MapView pMapView) {
        super(pDefaultMarker);
        mMapView = pMapView;
    }

    /** The space between the balloon and the point, usually the marker's height. */
    public void setBalloonBottomOffset(int pPixels) {
        mBalloonBottomOffset = pPixels;
    }

    /** Called when the balloon of the item at pIndex is tapped. */
    protected boolean onBalloonTap(int pIndex) {
        return false;
    }

    /** Shows the balloon of the tapped item. */
    @Override
    protected boolean onTap(int pIndex) {
        mCurrentIndex = pIndex;
        if (mBalloonView == null) {
            mBalloonView = LayoutInflater.from(mMapView.getContext())
                    .inflate(R.layout.balloon_map_overlay, mMapView, false);
            mBalloonView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    onBalloonTap(mCurrentIndex);
                }
            });
            mMapView.addView(mBalloonView);
        }
        Item aItem = getItem(pIndex);
        ((TextView) mBalloonView.findViewById(R.id.balloon_item_title)).setText(aItem.getTitle());
        ((TextView) mBalloonView.findViewById(R.id.balloon_item_snippet)).setText(aItem.getSnippet());
        mBalloonView.setPadding(mBalloonView.getPaddingLeft(), mBalloonView.getPaddingTop(),
                mBalloonView.getPaddingRight(), mBalloonBottomOffset);
        mBalloonView.setVisibility(View.VISIBLE);
        return true;
    }
}
