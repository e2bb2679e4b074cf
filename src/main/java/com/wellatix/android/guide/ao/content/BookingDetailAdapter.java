/*
 * Binds Detail rows to a booking layout that shows an optional header string and renders each
 * row's content as HTML in a WebView. The text-size methods change mTextSize in steps of 2 and
 * invalidate the list. getMinTextSize and getMaxTextSize give the bounds for callers to check.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BookingDetailAdapter extends ArrayAdapter<Detail>
{
	int mTextSize = 14;

	public BookingDetailAdapter(final Context pContext, final int pTextViewResourceId, final List<Detail> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent)
	{
		// A recycled view is reused as is. The parent supplies layout params, but attachToRoot
		// false leaves adding the view to the ListView.
		if (pConvertView == null) pConvertView = LayoutInflater.from(getContext())
				.inflate(R.layout.menu_screen_detail_booking, pParent, false);

		final Detail aDetail = getItem(pPosition);

		// A value of -1 means no header; any other value is used as a string resource id.
		// Visibility is set in both branches because a recycled view keeps the previous row's
		// state.
		if (aDetail.mHeaderId != -1) {
			pConvertView.findViewById(R.id.menu_screen_detail_header).setVisibility(View.VISIBLE);
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
		} else
			pConvertView.findViewById(R.id.menu_screen_detail_header).setVisibility(View.GONE);
		final WebView aWebView = (WebView) pConvertView.findViewById(R.id.menu_screen_detail_text);
		Log.d("BookingDetailAdapter", "AO BookingDetailAdapter Description: " + aDetail.mContent);
		String webViewContent = aDetail.mContent;
		try {
			webViewContent = new String(aDetail.mContent.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The prepended meta tag declares UTF-8. With a null base URL, relative references in the
		// content have no base to resolve against.
		String data = "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"+webViewContent;
		aWebView.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);

		return pConvertView;
	}

	@Override
	public Detail getItem(final int pPosition)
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
		// There is no bound check here. From the default of 14, two calls reach 10, the value
		// getMinTextSize reports.
		mTextSize -= 2;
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
