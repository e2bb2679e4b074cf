/*
 * Holds one list row: a header id (-1 for none), content text and a picture file name. It logs
 * both strings when created.
 */
package com.wellatix.android.guide.ao.content;

import android.util.Log;

public class DetailList
{
	int mHeaderId;
	String mContent;
	String mPicture;
	public DetailList(final int pHeaderId, final String pContent, final String pPicture)
	{
		Log.d("Detaillist", "AO DetailList: "+ pContent +":"+ pPicture);
		mHeaderId = pHeaderId;
		mContent = pContent;
		mPicture = pPicture;
	}
}
