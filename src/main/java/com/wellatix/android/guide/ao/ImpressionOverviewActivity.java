/*
 * Shows the gallery's travel items in a grid and opens a gallery screen at the tapped position.
 * init builds the footer, an initially empty adapter and the grid on the UI thread. A background
 * thread then reads the content resource through createImages into the static mImages list. It
 * hands the items to the adapter in batches of up to three, each batch posted back to the UI
 * thread, and hides the progress indicator once every batch has been posted.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.content.ImpressionAdapter;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.ImageDisplayer;
import com.wellatix.android.guide.ao.helper.ImageReceivedCallback;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid view of the available impressions
 */
public class ImpressionOverviewActivity extends Activity
		implements
			AdapterView.OnItemClickListener,
			ImageReceivedCallback {

	/**
	 * Static, so it is shared by every instance of this activity and replaced on each createImages
	 * call; it is an empty list after a failed load.
	 */
	private static List<TravelItem> mImages;
	private ImpressionAdapter mAdapter = null;
	private boolean isSlideshow = false;
	private String slideshow=null;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.m_desc_impressions);
		// Must come before the setContentView call in init, which is why it sits here and not
		// after init.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getIntent().getExtras();
		init();
	}

	/**
	 * Initialize UI
	 */
	void init() {
		// The layout must be set first because the footer and grid steps look up views in it, and
		// the adapter must exist before initGrid attaches it.
		setContentView(R.layout.impression_main);
		initFooter();
		initAdapter();
		initGrid();

		Thread aThread = new Thread(new Runnable() {
					public void run() {
						loadImages();
						runOnUiThread(new Runnable() {
									public void run() {
										setProgressBarIndeterminateVisibility(false);
									}
								});
					}
				}, "Loading");

		aThread.start();
	}
	/**
	 * Initialize footer
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.m_desc_impressions);

		FooterHelper.adaptHome(this, aView);
	}


	void initAdapter() {
		List<TravelItem> aTravelItems = new ArrayList<TravelItem>();
		// Starts empty; loadImages fills it later from the loading thread by posting each batch to
		// the UI thread.
		mAdapter = new ImpressionAdapter(getApplicationContext(), aTravelItems,
				R.layout.impression_grid_item, 3, this);
	}

	/**
	 * Initialize grid
	 */
	void initGrid() {

		GridView aGridView = (GridView) findViewById(R.id.impressiongrid);
		// The empty view shows until the first batch reaches the adapter, and stays if loading
		// yields nothing.
		aGridView.setEmptyView(findViewById(android.R.id.empty));
		// set the custom adapter to the GridView
		aGridView.setAdapter(mAdapter);
		aGridView.setOnItemClickListener(this);
	}

	/**
	 * Open ImpressionGalleryActivity at the selected image
	 */
	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
			long pId) {

		Intent aIntent = new Intent(this,ImpressionGalleryActivity.class);
		// The grid position is the index into the gallery's item list, which the gallery screen
		// reads under this key.
		aIntent.putExtra("imp.position", pPosition);
		if (isSlideshow)aIntent.putExtra("slideshow", slideshow);
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			// If launching by class fails, the simple class name with its leading dot is appended
			// to this app's package name and the launch is retried; a component named
			// a.b.ImpressionGalleryActivity gives the suffix .ImpressionGalleryActivity.
			String classNameforIntent = aIntent.getComponent().getClassName()
					.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(getPackageName(),getPackageName() + classNameforIntent);
		startActivity(aIntent);
		}

	}

	/**
	 * Load available resources from the gallery TLC
	 */
	static List<TravelItem> createImages(Resources pResources, final String tlc,
			final String packagename) {
		try {
			
			TravelContent aImagesContent;
			// The name "images" selects the bundled images resource directly; any other name is
			// resolved as a raw resource in the given package.
			if (tlc=="images"){ aImagesContent = TravelContentRepository.readContent(pResources,R.raw.images,null);
			}else aImagesContent = TravelContentRepository.readContent(pResources,pResources.getIdentifier(tlc,"raw",packagename),null);
			
			List<TravelItem> aAvailableImages = new ArrayList<TravelItem>();

			List<TravelItem> aPotentialImages = aImagesContent
					.getTravelItems();
			for (TravelItem aTravelItem : aPotentialImages) {
					aAvailableImages.add(aTravelItem);
			}

			mImages = aAvailableImages;
		} catch (Exception ex) {
			Log.e(ImpressionOverviewActivity.class.getName(),
					"failed to load gallery", ex);
			mImages = Collections.emptyList();
		}
		return mImages;
	}
	/**
	 * Load the gallery items and add them to the adapter in groups of three
	 */
	private void loadImages() {
		// Runs on the loading thread, so the adapter is only touched inside runOnUiThread.
		if (!isSlideshow)createImages(getResources(), "images",getPackageName());
		else createImages(getResources(), slideshow,getPackageName());

		int index = 0;
		while (index < mImages.size()) {
			// A fresh list per batch is needed because each posted runnable keeps its own batch;
			// seven items give batches of three, three and one.
			final List<TravelItem> aThreeItems = new ArrayList<TravelItem>(
					3);
			while ((aThreeItems.size() < 3) && (index < mImages.size())) {
				aThreeItems.add(mImages.get(index++));
			}

			runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.addItems(aThreeItems);
						}
					});

		}

	}

	private static boolean checkImageAvailability(Resources pResources,
			TravelItem pTravelItem, String packagename) {
		int aResourceId = pResources.getIdentifier(pTravelItem.getImage(), "drawable",
				packagename);
		if( aResourceId == 0 ) {
			Log.w( ImpressionOverviewActivity.class
				.getName(), "failed to load image resource: " + pTravelItem.getImage());
			return false;
		}
			return true;
	}


	@Override
	public void onImageReceived(final ImageDisplayer pDisplayer) {
		// The displayer is run on the UI thread, so the views it touches are updated there
		// whatever thread delivers the callback.
		runOnUiThread(pDisplayer);
	}

	@Override
	public void onConnectionError(final Exception pException) {
	}
}
