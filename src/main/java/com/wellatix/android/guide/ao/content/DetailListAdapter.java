/*
 * Binds DetailList rows and picks a layout for each row from its fields. A header id other than -1
 * gives a plain text row. Otherwise, a picture name gives an icon row, content alone gives a text
 * list row, and neither gives a line row. decodeDrawableName turns picture names into drawable
 * ids, and when none matches, the name itself is shown as text. The recycled view is never reused;
 * every call inflates a fresh layout.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

import java.util.List;

public class DetailListAdapter extends ArrayAdapter<DetailList>
{
	int mTextSize = 14;

	public DetailListAdapter(final Context pContext, final int pTextViewResourceId, final List<DetailList> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent)
	{
		final DetailList aDetail = getItem(pPosition);
		Log.d("aDetail.mContent","mContent"+aDetail.mContent);
		Log.d("aDetail.mPicture","mPicture"+aDetail.mPicture);
		// The header view is hidden even for these rows; the id only selects this layout, and only
		// the content is shown.
		if (aDetail.mHeaderId != -1) { 
			pConvertView = LayoutInflater.from(getContext())
			.inflate(R.layout.menu_screen_detail, pParent, false);  //ohne images
			
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
			final TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_detail_text);
			aTextView.setText(aDetail.mContent);
			aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
		} else {
		    if (aDetail.mPicture!=null) {	
		    	pConvertView = LayoutInflater.from(getContext())
		    	.inflate(R.layout.menu_screen_detail_list_icon, pParent, false);
		    	
		    	final ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_detail_list_icon);
		    	final TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_detail_list_text_value);
		    	// decodeDrawableName returns -1 for names under four characters and 0 when no
		    	// drawable matches. Both fail the test below, so the picture name is shown as text
		    	// instead.
		    	int aResourceId = decodeDrawableName(null, aDetail.mPicture);
			 	if (aResourceId > 0) {
			 		aImageView.setImageResource(aResourceId);
			 		aTextView.setVisibility(View.GONE);
			 	} else {
			 		aTextView.setText(aDetail.mPicture);			 		
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
			 	}
		    } else {
		    	// The second test is always true here, so a row with neither picture nor content
		    	// gets the line layout.
		    	if (aDetail.mContent!=null) {
		    		pConvertView = LayoutInflater.from(getContext())
		    		.inflate(R.layout.menu_screen_detail_list, pParent, false);
		    	} else if (aDetail.mContent==null) {
		    		pConvertView = LayoutInflater.from(getContext())
		    		.inflate(R.layout.menu_screen_detail_list_line, pParent, false);
		    	}
		    }
			
			// Only non-empty picture names reach this block, and they always have the icon layout
			// from above, so the same lookup runs again with the same result. The image-view null
			// check covers a layout without that view.
			if ((aDetail.mPicture!=null) && (!aDetail.mPicture.equals(""))){
				Log.d("sfdkf", "fsdlkfsa");
				ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_screen_detail_list_icon);
				final TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_detail_list_text_value);
				int aResourceId = decodeDrawableName(null, aDetail.mPicture);
				if ((aResourceId > 0) && (aImageView != null)) {
					aImageView.setImageResource(aResourceId);
					aTextView.setVisibility(View.GONE);
				} else {
					aTextView.setText(aDetail.mPicture);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
				}
			}
			// Content is written only if the inflated layout has menu_screen_detail_list_text;
			// other layouts skip it through the null check.
			if ((aDetail.mContent!=null) && (!aDetail.mContent.equals(""))){
				final TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_detail_list_text);
				if (aTextView != null) {
					aTextView.setText(aDetail.mContent);
					aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
				}
			}
		}

		return pConvertView;
	}
	/**
	 * Turns "sun.png" into "sun", adds pPrefix when it is non-null, and asks
	 * Resources.getIdentifier for a drawable of that name in this package. It returns -1 for names
	 * under four characters and 0, with a warning, when nothing matches. pResourceName must be
	 * non-null, and both callers check that first.
	 */
	private int decodeDrawableName(final String pPrefix, final String pResourceName)
	{
		int aResourceId = -1;
		if (pResourceName.length() < 4) {

			aResourceId = -1;
		} else {
			// strip the four-character file extension
			final String aResourceName = pResourceName.substring(0, pResourceName.length() - 4);
			aResourceId = getContext().getResources().getIdentifier((pPrefix == null ? "" : pPrefix) + aResourceName,
					"drawable",
					getContext().getPackageName());
			if (aResourceId == 0) {
				Log.w(getClass().getName(), "failed to load drawable resource: " + aResourceName);
			}
		}
		return aResourceId;
	}

	
	@Override
	public DetailList getItem(final int pPosition)
	{
		return super.getItem(pPosition);
	}

	public int getTextSize()
	{
		return mTextSize;
	}

	public void setTextSize(final int pTextSize)
	{
		mTextSize = pTextSize;
	}

	public void decreaseTextSize()
	{
		mTextSize -= 2;
		// No bound check is made; from the default 14, two calls give 10.
		notifyDataSetInvalidated();
	}

	public void increaseTextSize()
	{
		mTextSize += 2;
		notifyDataSetInvalidated();
	}
	
	public float getMinTextSize()
	{
		return 10f;
	}
	
	public float getMaxTextSize()
	{
		return 20f;
	}
}
