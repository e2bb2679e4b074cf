/*
 * Binds Detail rows to plain text rows with an optional header string. The content is sized from
 * mTextSize in density-independent pixels. The size methods change mTextSize by 2 and invalidate
 * the list so visible rows are rebuilt. The bounds of 10 and 20 are returned for callers to check,
 * not enforced here.
 */
package com.wellatix.android.guide.ao.content;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.ao.R;

import java.util.List;

public class DetailAdapter extends ArrayAdapter<Detail>
{
	int mTextSize = 14;

	public DetailAdapter(final Context pContext, final int pTextViewResourceId, final List<Detail> pObjects)
	{
		super(pContext, pTextViewResourceId, pObjects);
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent)
	{
		if (pConvertView == null) pConvertView = LayoutInflater.from(getContext())
				.inflate(R.layout.menu_screen_detail, pParent, false);

		final Detail aDetail = getItem(pPosition);

		// A value of -1 hides the header. Both branches set visibility because a recycled row
		// keeps the last row's state.
		if (aDetail.mHeaderId != -1) {
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.VISIBLE);
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setText(aDetail.mHeaderId);
		} else
			((TextView) pConvertView.findViewById(R.id.menu_screen_detail_header)).setVisibility(View.GONE);
		final TextView aTextView = (TextView) pConvertView.findViewById(R.id.menu_screen_detail_text);
		aTextView.setText(aDetail.mContent);
		// Applied on every bind, so rows pick up a changed size; after one increaseTextSize from
		// the default, the content is 16 dip.
		aTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);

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
		// With no bound check, repeated calls can go below getMinTextSize.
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
