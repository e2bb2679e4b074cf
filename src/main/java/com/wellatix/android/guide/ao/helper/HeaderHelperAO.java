/*
 * Builds the same optional image and expandable-description list header as HeaderHelper, with one
 * difference: the image is set without the initial quarter-height limit or "min" tag. Because of
 * that, the first image click takes the else branch, tags it "min" and limits it to a quarter of
 * the display height; the second click expands it to full height. Inflation always uses the
 * activity, and mActivity must be non-null when the header is added.
 */
package com.wellatix.android.guide.ao.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

public class HeaderHelperAO implements View.OnClickListener {

	ListActivity mActivity;
	
	ImageView mMainImage;
	ImageView mExpandImage;
	TextView mMainText;
	
	public HeaderHelperAO(ListActivity pActivity) {
		mActivity = pActivity;
		
	}

	public static void hideApplicationHeader(Activity pActivity) {
		View aView;
		
		aView = pActivity.findViewById(R.id.header);
		
		if (aView != null) {
			aView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null item, or an item with neither image nor description, leaves the list unchanged.
	 */
	public void setupHeader(TravelItem pIntroItem) {
		if ((pIntroItem != null) && ((pIntroItem.getImage() != null) || (pIntroItem.getDescription() != null))) {
			View aHeaderView;
			
			aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);
			
			boolean aShow;
			
			aShow = initImage(aHeaderView, pIntroItem);
			
			// |= still runs initExpand when the image is shown, so the description section is
			// always either configured or hidden.
			aShow |= initExpand(aHeaderView, pIntroItem);
			
			if (aShow) {
				mActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}

	/**
	 * Shows the image at its natural size when the name resolves to a drawable (non-zero
	 * identifier); otherwise the view is hidden.
	 */
	private boolean initImage(View pHeaderView, TravelItem pIntroItem) {
		ImageView aImageView;
		boolean aShow = false;
		
		aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainimage);
		
		if (aImageView != null) {
			if (pIntroItem.getImage() != null) {
				int aIdentifier;
				
				aIdentifier = mActivity.getResources().getIdentifier(pIntroItem.getImage(), "drawable", "com.wellatix.android.guide.ao");

				if (aIdentifier != 0) {
					aImageView.setImageResource(aIdentifier);
					
					mMainImage = aImageView;
					
					mMainImage.setOnClickListener(this);
					
					aShow = true;
				}
			}
		
			if (aShow) {
				aImageView.setVisibility(View.VISIBLE);
			}
			else {
				aImageView.setVisibility(View.GONE);
			}
		}
		
		return aShow;
	}

	private boolean initExpand(View pHeaderView, TravelItem pIntroItem) {
		boolean aShow = false;
		
		View aView;
		
		aView = pHeaderView.findViewById(R.id.contentmainheader);
		
		if (pIntroItem.getDescription() != null) {
			ImageView aImageView;
			
			aImageView = (ImageView) pHeaderView.findViewById(R.id.contentmainexpand);
			
			aImageView.setTag("min");
			
			aImageView.setImageResource(R.drawable.expander_ic_minimized);
			
			mExpandImage = aImageView;
			
			mExpandImage.setOnClickListener(this);
			
			TextView aTextView;
			
			aTextView = (TextView) pHeaderView.findViewById(R.id.contentmaintext);
			
			aTextView.setText(pIntroItem.getDescription());
			
			mMainText = aTextView;
			
			mMainText.setOnClickListener(this);
			
			aView.setVisibility(View.VISIBLE);
			
			aShow = true;
		}
		else {
			aView.setVisibility(View.GONE);
		}
		
		return aShow;
	}
	
	/**
	 * Clicks on the expander icon or the text toggle between 3 and 100 lines; the image's first
	 * click collapses it because its tag starts unset.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(mMainImage)) {
			int aHeight;
			
			aHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
			
			if ("min".equals(mMainImage.getTag())) {
				mMainImage.setTag("max");
				mMainImage.setMaxHeight(aHeight);
			}
			else {
				mMainImage.setTag("min");
				mMainImage.setMaxHeight(aHeight / 4);
			}
			
			mMainImage.requestLayout();
		}
		else {
			if ("min".equals(mExpandImage.getTag())) {
				mExpandImage.setTag("max");
				mExpandImage.setImageResource(R.drawable.expander_ic_maximized);
				mMainText.setMaxLines(100);
			}
			else {
				mExpandImage.setTag("min");
				mExpandImage.setImageResource(R.drawable.expander_ic_minimized);
				mMainText.setMaxLines(3);
			}
		}
	}

}
