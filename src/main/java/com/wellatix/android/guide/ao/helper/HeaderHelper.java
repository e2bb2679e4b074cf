/*
 * Builds an optional header for a ListActivity's list from an intro TravelItem, showing an image
 * and/or an expandable description from content_main_header. setupHeader inflates the layout, and
 * initImage and initExpand fill their parts and report whether they show anything. The header is
 * added only if at least one of them does. The helper is the click listener for the image, the
 * expander icon and the text. Image clicks toggle its max height between a quarter and the full
 * display height; other clicks toggle the text between 3 and 100 lines, with "min" and "max" view
 * tags holding the state.
 */
package com.wellatix.android.guide.ao.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

public class HeaderHelper implements View.OnClickListener {

	ListActivity mActivity;
	/**
	 * When set, this activity is preferred over mActivity as the inflation context in setupHeader.
	 */
	ListActivity mActivityList;
	
	ImageView mMainImage;
	ImageView mExpandImage;
	TextView mMainText;
	
	public HeaderHelper(ListActivity pActivity) {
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
	 * Nothing happens for a null item or for one with neither an image nor a description. The
	 * header is added as a non-selectable list header with no data object.
	 */
	public void setupHeader(TravelItem pIntroItem) {
		if(null != pIntroItem)
		Log.d("img " +pIntroItem.getImage(), "des " + pIntroItem.getDescription());
		if (pIntroItem != null) {
			if ((pIntroItem.getImage() != null ) ||(pIntroItem.getDescription() != null )) {
				View aHeaderView;
				
				if (mActivityList!=null)
					aHeaderView = LayoutInflater.from(mActivityList).inflate(R.layout.content_main_header, null);
				else
					aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);
				
				boolean aShow;
				
				aShow = initImage(aHeaderView, pIntroItem);
				
				// |= evaluates initExpand even when the image is shown, so the description section
				// is always either set up or hidden.
				aShow |= initExpand(aHeaderView, pIntroItem);
				
				if (aShow) {
					if(null != mActivity)
						mActivity.getListView().addHeaderView(aHeaderView, null, false);
				}
			}
		}
	}

	/**
	 * The image is shown only when its name resolves to a drawable (non-zero identifier);
	 * otherwise the ImageView is hidden. It starts collapsed at a quarter of the display height,
	 * so a 1920-pixel-high display gives a 480-pixel maximum.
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
					int aHeight;
					
					aHeight = mActivity.getWindowManager().getDefaultDisplay().getHeight();
					
					aImageView.setTag("min");
					
					aImageView.setMaxHeight(aHeight / 4);
					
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

	/**
	 * A null description hides the whole contentmainheader section. Otherwise the expander starts
	 * in the "min" state and both the icon and the text get this listener.
	 */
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
	 * Any click that is not on the image goes to the expander toggle, so the icon and the text
	 * share one state. A second click goes back to 3 lines.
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
