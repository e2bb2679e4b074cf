/*
 * Holds one detail row: a header string resource id, or -1 for none, plus its content.
 */
package com.wellatix.android.guide.ao.content;

public class Detail
{
	int mHeaderId;
	String mContent;
	
	public Detail(final int pHeaderId, final String pContent)
	{
		mHeaderId = pHeaderId;
		mContent = pContent;
	}
}
