/*
 * Shows two text sections read from the impressum raw resource, each with a headline, a
 * description and a button that opens the entry's website through a view intent. initData must run
 * after setContentView and before the two section builders, because they read the items it stores.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

public class InfoDialog extends Activity {

	/**
	 * Entry shown in the first section; it stays null if the resource cannot be read.
	 */
	TravelItem mGiata;
	TravelItem mWellatix;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		init();
	}

	void init() {

		setContentView(R.layout.info_dialog);
		initData();
		initGiata();
		initWellatix();

	}

	void initData() {
		try {
			// The first section shows the second entry, the second section the first entry.
			TravelContent aContent = TravelContentRepository.readContent(
					getResources(), R.raw.impressum,null);
			mGiata = aContent.getTravelItems().get(1);
			aContent = TravelContentRepository.readContent(getResources(),
					R.raw.impressum,null);
			mWellatix = aContent.getTravelItems().get(0);
		} catch (Exception ex) {
			Log.e(StartActivity.class.getName(), "failed to load about data", ex);
		}
	}

	void initGiata() {
		TextView aHeaderTextView = (TextView) findViewById(R.id.infodialogheader1);
		// Falls back to the category when the entry has no headline.
		aHeaderTextView.setText(mGiata.getHeadline() != null
						? mGiata.getHeadline()
						: mGiata.getCat());

		TextView aTextView = (TextView) findViewById(R.id.infodialogtext1);
		aTextView.setText(mGiata.getDescription());

		Button aWebsite = (Button) findViewById(R.id.infodialogwebsite1);
		aWebsite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View pView) {
						showWebsite(mGiata);
					}
				});
	}

	void initWellatix() {
		TextView aHeaderTextView = (TextView) findViewById(R.id.infodialogheader2);
		aHeaderTextView.setText(mWellatix.getHeadline() != null
						? mWellatix.getHeadline()
						: mWellatix.getCat());

		TextView aTextView = (TextView) findViewById(R.id.infodialogtext2);
		aTextView.setText(mWellatix.getDescription());

		Button aWebsite = (Button) findViewById(R.id.infodialogwebsite2);
		aWebsite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View pView) {
						showWebsite(mWellatix);
					}
				});
	}

	void showWebsite(TravelItem pTravelItem) {
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		// The website string is parsed as a URI and viewed with ACTION_VIEW, so the system picks
		// the app that opens it.
		aIntent.setData(Uri.parse(pTravelItem.getWebsite()));
		startActivity(aIntent);
	}

}
