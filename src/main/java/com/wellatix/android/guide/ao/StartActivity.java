/*
 * Builds the home list from the main menu travel content, dropping its search entry, and starts a
 * screen for the tapped item. Devices with at least medium density and 400 pixels of height are
 * also sent on to StartActivityTest with the same extras. lookupContext resolves the screen for an
 * item and caches the Intent per TravelItem in mContextMap. initAdapter posts lookups for the
 * items before the search entry so they are ready before a tap, and onItemClick reuses the cached
 * result. An optional Internet extra is shown as a toast.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.StartAdapterOld;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.HeaderHelper;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled both by the lookups posted from initAdapter and by clicks; lookupContext is
	 * synchronized around every access.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();

	private ListAdapter mListAdapter;
	private String internetMessage = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.d("densityDpi", " " + metrics.densityDpi);
		// devices with at least medium density and 400 pixels height get the other start screen
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM && metrics.heightPixels >= 400) {
			Intent aIntent = new Intent(this, StartActivityTest.class);
			aIntent.putExtras(getIntent());
			startActivity(aIntent);
			finish();

		}

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ao_start, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_language:
			showLocaleSettings();
			break;
		case R.id.menu_around:
			showAround();
			break;
		case R.id.menu_impressions:
			showImpressions();
			break;
		case R.id.menu_watchlist:
			showWatchlist();
			break;
		case R.id.menu_search:
			onSearchRequested();
			break;
		case R.id.menu_about:
			Intent aIntent = new Intent(this, InfoDialog.class);
			startActivity(aIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stored here and shown as a toast once the list is set up in initList.
			internetMessage = extras.getString("Internet");
		}
		setContentView(R.layout.main);
		initFooter();
		initAdapter();
		initList();
	}

	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_home_booking);
		View aView = aViewStub.inflate();
		FooterHelper.initAllInTLC(this, aView);
	}

	void initAdapter() {
		// If reading or parsing throws, mListAdapter stays unset and initList gives the list a
		// null adapter.
		List<TravelItem> aStartLinks = Collections.emptyList();
		try {
			TravelContent aStartContent = TravelContentRepository.readContent(getResources(),
					R.raw.main_menu_travel, null);

			aStartLinks = aStartContent.getTravelItems();

			for (final TravelItem aTravelItem : aStartLinks) {

				if (aTravelItem.getScreentype() != null) {
					// valueOf throws for a screen type name with no ScreenType constant; the outer
					// catch then logs it, and no adapter is built.
					ScreenType aScreenType = ScreenType.valueOf(aTravelItem.getScreentype());
					if (ScreenType.menu_screen_search == aScreenType) {
						// The removal inside the for-each is followed at once by break, so the
						// iterator is never advanced after the change; items after the search
						// entry get no posted lookup and are resolved on their first tap.
						aStartLinks.remove(aTravelItem);
						break;
					}
				}

				// Posted to the main looper so each Intent is built after onCreate returns,
				// filling the cache ahead of clicks.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						lookupContext(aTravelItem);
					}
				});
			}

			mListAdapter = new StartAdapterOld(this, R.layout.menu_screen_main, aStartLinks);
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to load start links", ex);
		}
	}

	void initList() {

		TravelItem aTravelItem = new TravelItem();
		aTravelItem.setImage("img_main_menu");
		new HeaderHelper(this).setupHeader(aTravelItem);

		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		if (internetMessage != null) {
			Toast.makeText(this, internetMessage, 5).show();
		}
	}

	synchronized Intent lookupContext(TravelItem pTravelItem) {

		Intent aIntent = null;
		// Items whose content is favorit never take the cached Intent, so their target is built
		// again on each lookup.
		if (!(pTravelItem.getContent().equals("favorit"))) {
			aIntent = mContextMap.get(pTravelItem);
		}
		if (aIntent == null) {
			ScreenType aScreenType = null;
			if (pTravelItem.getScreentype() != null) {
				aScreenType = ScreenType.valueOf(pTravelItem.getScreentype());
			}
			// Booking entries go straight to BookingActivity without asking DisplayController.
			if (aScreenType != null && aScreenType == ScreenType.menu_screen_booking) {
				aIntent = new Intent();
				aIntent.setClass(this, BookingActivity.class);
				mContextMap.put(pTravelItem, aIntent);
			} else {
				try {
					// On failure nothing is cached and null is returned, so onItemClick starts
					// nothing and the next lookup tries again.
					aIntent = DisplayController.handle(getApplicationContext(), pTravelItem);

					mContextMap.put(pTravelItem, aIntent);

				} catch (Exception e) {
					Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
				}
			}
		}
		return aIntent;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		Intent aIntent = lookupContext(aTravelItem);

		if (aIntent != null) {
			startActivity(aIntent);
		}
	}

	private void showTravelDialog(int pContentResource, String pDescription) {
		try {
			TravelContent aContent = TravelContentRepository.readContent(getResources(), pContentResource, null);
			// Uses only the first item of the resource; an empty list throws and is logged like a
			// read failure.
			TravelItem aTravelItem = aContent.getTravelItems().get(0);

			Intent aIntent = new Intent(this, TravelDetailDialog.class);
			aIntent.putExtra("tlc.title", pDescription);
			aIntent.putExtra("tlc.travelitem", aTravelItem);

			startActivity(aIntent);
		} catch (Exception ex) {
			Log.e(StartActivity.class.getName(), "failed to load detail screen", ex);
		}
	}

	private void showAround() {
		FooterHelper.showAround(this);
	}

	private void showImpressions() {
		Intent aIntent = new Intent(this, ImpressionOverviewActivity.class);
		startActivity(aIntent);
	}

	private void showWatchlist() {
		Intent aIntent = new Intent(this, WatchlistOneActivity.class);
		startActivity(aIntent);
	}

	void showLocaleSettings() {
		Intent aIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
		startActivity(aIntent);
	}

}
