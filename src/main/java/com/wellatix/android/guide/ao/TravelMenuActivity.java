/*
 * Shows a list of travel items described by a DisplayContext passed in the launching intent. On a
 * background thread it resolves a next-screen Intent for every item and builds the adapter that
 * matches the context's screen type. It then binds that adapter to the list on the UI thread and,
 * for location-aware contexts, starts location tracking. Resolved Intents are cached in
 * mContextMap so a click reuses them. Location updates are switched off in onPause and back on in
 * onResume.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.HeaderHelper;
import com.wellatix.android.guide.ao.helper.LocationHelper;
import com.wellatix.android.guide.ao.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen1Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreenWetterAdapter;
import com.wellatix.android.guide.ao.tlc.DisplayContext;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to load and show a menu list of travel items.
 */
public class TravelMenuActivity extends ListActivity implements
		OnItemClickListener {

	/** Menu-ID of search menu. */
	private static final int MENU_SEARCH = Menu.FIRST;
	/** Menu-ID of location configuration menu. */
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;
	/**
	 * Comes from the "tlc.title" extra; used for the window title and footer text, and as the base
	 * that updateTitle appends accuracy to.
	 */
	private String mTitle;
	/**
	 * Assigned on the loader thread by initAdapter; stays null if the screen type has no matching
	 * case or construction throws, which is why every user checks for null.
	 */
	private AbstractLocationAwareAdapter mListAdapter;
	private boolean mFastScrollEnabled;
	private boolean mLocationEnabled;
	private boolean mSearchEnabled;
	/**
	 * Header content for HeaderHelper; may be null, which initList only guards for its log line.
	 */
	private TravelItem mIntroItem;
	private DisplayContext mDisplayContext;

	/**
	 * Cache from item to resolved Intent, filled by lookupContext; lookups depend on TravelItem's
	 * equals and hashCode, and access is serialized by lookupContext being synchronized.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	/**
	 * Requires extras "tlc.title" and "tlc.displaycontext"; requestWindowFeature must run before
	 * setContentView, which happens inside init, so init has to come last.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final Bundle aBundle = getIntent().getExtras();
		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle
				.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
	
		Log.d("Test", " " + mTitle);
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		// Fast scroll defaults to off and search to on when the extras are absent.
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.mSearchEnabled) {
			menu.add(Menu.NONE, MENU_SEARCH, 0, R.string.search_menu)
					.setIcon(android.R.drawable.ic_search_category_default)
					.setAlphabeticShortcut('s');
		}
		// Group 1 keeps the location item separate from the search item in group NONE.
		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location)
					.setIcon(android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			handled = true;
			break;
		case MENU_LOCATION_CONFIG:
			// Opens the system screen for choosing location sources.
			final Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false when search is disabled makes the search key do nothing.
		if (this.mSearchEnabled) {
			return super.onSearchRequested();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Posting defers the call until the current lifecycle callback has returned; if loading
		// has not finished yet the adapter is null and nothing is switched.
		if (mLocationEnabled && this.mListAdapter != null) {
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLocationEnabled && this.mListAdapter != null) {
			// Resetting the title drops any accuracy suffix left by updateTitle until a new
			// location arrives.
			setTitle(mTitle);
			new Handler().post(new Runnable() {
				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	/**
	 * Append the location accuracy to the title if a location object is available.
	 */
	public void updateTitle(Location pLocation) {
		Log.i(getClass().getName(), "location accuracy: "
				+ (pLocation != null && pLocation.hasAccuracy()));
		// Without a location or an accuracy value the title is left as it was; otherwise it reads,
		// e.g., "<title> / <accuracy label> <formatted meters>".
		if (pLocation != null && pLocation.hasAccuracy()) {
			setTitle(mTitle + " / " + getString(R.string.location_accuracy)
					+ " " + LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}

	/**
	 * Sets the layout and footer on the UI thread, then loads the data off it so item lookup does
	 * not block the screen.
	 */
	void init() {
		setContentView(R.layout.main);
		initFooter();
		setProgressBarIndeterminateVisibility(true);
		Thread thr = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				// List binding and hiding the spinner are posted to the UI thread; initLocation
				// below keeps running on the loader thread, so it may run before or after
				// initList.
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				if (mLocationEnabled && mListAdapter != null) {
					initLocation();
				}
			}
		}, "Loading and calculate");
		thr.start();
	}

	void initFooter() {
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		final View aView = aViewStub.inflate();
		final TextView aTextView = (TextView) aView
				.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Resolves every item's Intent before choosing an adapter, so clicks later hit the cache. Most
	 * screen types get the activity as callback; menu_screen_1 does not, and
	 * MENU_SCREEN_TRAVEL_GUIDE reuses the screen-2 adapter and layout. Any exception is logged and
	 * leaves the adapter as it was.
	 */
	void initAdapter() {
		try {
			final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			// get travel context for all menu items to launch next screen
			// if the lookup is time consuming, consider using a lazy list
			for (TravelItem aTravelItem : aTravelItems) {
				lookupContext(aTravelItem);
			}
			switch (mDisplayContext.getScreenType()) {
			case menu_screen_1:
				mListAdapter = new MenuScreen1Adapter(this, R.layout.menu_screen_1, aTravelItems);
				break;
			case menu_screen_2:
				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			case menu_screen_3:
				mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			case menu_screen_4:
				mListAdapter = new MenuScreen4Adapter(this, R.layout.menu_screen_4, aTravelItems,null,null);
				mListAdapter.setCallback(this);
				break;
			case menu_screen_wetter:
			    mListAdapter = new MenuScreenWetterAdapter(this, R.layout.menu_screen_wetter, aTravelItems);
			    mListAdapter.setCallback(this);
			    break;
			case MENU_SCREEN_TRAVEL_GUIDE:
				mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, aTravelItems);
				mListAdapter.setCallback(this);
				break;
			default:
				break;
			}
			
			
		} catch (Exception ex) {
			Log.e(TravelMenuActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
	}

	void initLocation() {
		final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mListAdapter.init(aLocationManager);
	}

	/**
	 * Runs on the UI thread after initAdapter; a null adapter leaves the list empty.
	 */
	void initList() {
		
		if(mIntroItem != null) {
			Log.d("IntroItem", " " + mIntroItem.getDescription());
		}
		final HeaderHelper hh = new HeaderHelper(this);
		hh.setupHeader(mIntroItem);
		final ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
	}

	/**
	 * Called from the loader thread and from clicks on the UI thread, hence synchronized. A failed
	 * resolution is logged, not cached, and returns null, so the next call tries again.
	 */
	synchronized Intent lookupContext(final TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				Log.d("toString2", pTravelItem.toString());
				aIntent = DisplayController.handle(getApplicationContext(),
						pTravelItem);
				mContextMap.put(pTravelItem, aIntent);
			} catch(Exception e) {
				Log.e(StartActivity.class.getName(),
						"failed to show load travelitem context", e);
			
		}
	}
	return aIntent;
}

	/**
	 * Reuses the cached Intent, so the extras added here stay on it for later clicks. A null
	 * Intent fails on putExtra and is caught and logged, so nothing opens.
	 */
	public void onItemClick(final AdapterView<?> pAdapterView, final View pView,
			final int pPosition, final long pId) {
		final TravelItem aTravelItem = (TravelItem) pAdapterView
				.getItemAtPosition(pPosition);
		try {
			final Intent aIntent = lookupContext(aTravelItem);
			// After this put the extras bundle exists, so getExtras below does not return null.
			aIntent.putExtra("booking", true);
			if (aIntent.getExtras().getSerializable("tlc.travelitem") != null) {
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
			} else {
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
			}
			startActivity(aIntent);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to show next travel item", ex);
		}
	}

	


}
