/*
 * Binds Detail rows to a layout whose content view is a WebView, with an optional header string
 * above each row's HTML. The text-size methods step mTextSize by 2 and invalidate the list. The
 * bounds of 10 and 20 are returned for callers to check, not applied here.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DetailAdapterWeb extends ArrayAdapter<Detail>
{
	int mTextSize = 14;

	public DetailAdapterWeb(final Context pContext, final int pTextViewResourceId, final List<Detail> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent)
	{
		// A new view is inflated only when there is no recycled one. The parent supplies layout
		// params without the view being attached to it.
		if (pConvertView == null) pConvertView = LayoutInflater.from(getContext())
				.inflate(R.layout.menu_screen_detail_web, pParent, false);

		final Detail aDetail = getItem(pPosition);

		// A value of -1 means no header; any other value is a string resource id. Visibility is
		// set in both branches because recycled rows keep the previous row's state.
		if (aDetail.mHeaderId != -1) {
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.VISIBLE);
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
		} else
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
		final WebView aTextView = (WebView) pConvertView.findViewById(R.id.menu_screen_detail_text);
		// Falls back to the unconverted content if the re-encoding below throws.
		String webViewContent = aDetail.mContent;
		try {
			// The content must be non-null here, because getBytes is called on it directly.
			webViewContent = new String(aDetail.mContent.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The charset comes only from the mime type and encoding arguments, because the HTML
		// itself declares none. The content is passed as is, not percent-decoded, and image names
		// resolve against the app's drawables.
		aTextView.loadDataWithBaseURL("file:///android_res/drawable/", webViewContent, "text/html; charset=utf-8", "utf-8", null);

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
		mTextSize -= 2;
		// Invalidation makes the list rebuild its rows. No bound check is made: from 14, three
		// calls give 8, below getMinTextSize.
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
