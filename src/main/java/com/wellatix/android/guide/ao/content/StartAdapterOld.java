/*
 * Fills a menu_screen_main row for each travel item with its resolved icon and its headline,
 * reusing recycled rows. The static icon lookup works like StartAdapter's: a fixed package, with 0
 * meaning no icon.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;

/**
 * This Adapter create the start menu, with the content linked to a TLC file in
 * raw.
 * 
 * @see ArrayAdapter
 * @see ImageView
 * @see TextView
 */

public class StartAdapterOld extends ArrayAdapter<TravelItem> {

	public StartAdapterOld(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

		// inflate view from xml layout file
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(getContext()).inflate(
					R.layout.menu_screen_main, pParent, false);
		}

		// fill view from item object
		TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) pConvertView
				.findViewById(R.id.menu_screen_main_icon);
		// Stays 0 when the item has no icon name, which skips the lookup.
		int aIconResourceId = 0;
		if (aTravelItem.getIcon() != null) {
			aIconResourceId = resolveIdentifier(getContext().getResources(),
					aTravelItem.getIcon());
		}

		if (aIconResourceId != 0) {
			aImageView.setImageResource(aIconResourceId);
		} else {
			// Clears the image so a recycled row does not keep the previous item's icon.
			aImageView.setImageDrawable(null);
		}

		TextView aTextView = (TextView) pConvertView
				.findViewById(R.id.menu_screen_main_text);
		// The headline is set on every call, so recycled rows always show the current item's text.
		aTextView.setText(aTravelItem.getHeadline());

		return pConvertView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Returns the drawable id for the name in the fixed application package, or 0 when it is
	 * unknown or the lookup throws.
	 */
	static int resolveIdentifier(Resources pResources, String pName) {

		try {
			// resolve menu icon, if given and defined
			int aIconResourceId = pResources.getIdentifier(pName, "drawable",
					"com.wellatix.android.guide.ao");
			if (aIconResourceId != 0) {
				return aIconResourceId;
			}
		} catch (Resources.NotFoundException notFoundException) {
			Log.e(StartAdapter.class.getName(), "failed to load icon: " + pName,
					notFoundException);
		}

		return 0;
	}
}
