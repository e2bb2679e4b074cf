/*
 * Shows the results of a search intent as a list, or, for a view intent, opens the detail screen
 * of one selected item and closes. A search reads each searchable resource on a background thread.
 * It matches the query case-insensitively against each item's headline, category and description,
 * and hands each resource's matches to the list adapter on the UI thread, refreshing the title
 * count and progress as it goes. mSearchThread marks the current search: UI updates posted by a
 * thread that is no longer mSearchThread are dropped, so a new intent can replace a running
 * search.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.HeaderHelper;
import com.wellatix.android.guide.ao.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.ao.provider.SearchItems;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ListActivity implements AdapterView.OnItemClickListener {

	private static final int MENU_SEARCH = Menu.FIRST;

	private String mQuery;

	private String mHeaderTemplate;

	private MenuScreenSearchAdapter mSearchResultsAdapter;

	/**
	 * Set on the UI thread before start and compared there with the Thread.currentThread() value
	 * each worker captured; null after a view intent or after the reset in onNewIntent.
	 */
	private Thread mSearchThread;

	private ProgressBar mSearchProgressBar;

	private TextView mSearchProgressText;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView, which search() calls later;
		// both progress indicators are then driven from executeSearch and findMatches.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent pIntent) {
		super.onNewIntent(pIntent);

		// Stops the previous search and drops its state so init() rebuilds everything for the new
		// intent.
		cancelSearch();
		mQuery = null;
		mHeaderTemplate = null;
		mSearchResultsAdapter = null;
		mSearchThread = null;
		mSearchProgressBar = null;
		mSearchProgressText = null;

		init(pIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelSearch();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.search_menu)
				.setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean aResult;
		switch (item.getItemId()) {

		case MENU_SEARCH:
			onSearchRequested();
			aResult = true;
			break;
		default:
			aResult = super.onOptionsItemSelected(item);
		}
		return aResult;
	}

	void init(Intent pIntent) {
		setTitle(R.string.search_label);
		// An intent with any other action leaves the activity with only its title set.
		if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
			view(pIntent);
		} else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
			search(pIntent);
		}
	}

	void view(Intent pIntent) {
		// The selection table has to be loaded before getSelection looks up the intent's data
		// string.
		SearchItems.getInstance().ensureLoaded(getResources());

		String aSelection = pIntent.getDataString();
		TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
		launchDetail(aTravelItem);
		// Closes right after starting the detail screen, so Back skips this activity.
		finish();
	}

	void search(Intent pIntent) {
		mQuery = pIntent.getStringExtra(SearchManager.QUERY);
		// Kept so updateHeader can append the live result count to the same text each time.
		mHeaderTemplate = getString(R.string.search_results, mQuery);

		setContentView(R.layout.main);
		HeaderHelper.hideApplicationHeader(this);

		initList();

		initProgress();
		updateHeader(false);
		executeSearch();
	}

	void initList() {
		mSearchResultsAdapter = new MenuScreenSearchAdapter(this);

		ListView aListView = getListView();
		aListView.setAdapter(mSearchResultsAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
	}

	void initProgress() {
		mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) findViewById(R.id.progresstext);
		mSearchProgressText.setText(R.string.p_data_search);
	}

	private void executeSearch() {
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		mSearchThread = new Thread(new Runnable() {
			public void run() {
				findMatches(getResources(), mQuery);
				final Thread aSearchThread = Thread.currentThread();
				runOnUiThread(new Runnable() {
					public void run() {
						// A newer search has replaced this one.
						if (aSearchThread != mSearchThread) {
							return;
						}
						// Runs once after findMatches returns, whether it finished, was
						// interrupted or stopped on an exception; an empty adapter swaps the
						// progress bar for a tappable not-found message.
						if (mSearchResultsAdapter.getCount() == 0) {
							mSearchProgressBar.setVisibility(View.GONE);
							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
							mSearchProgressText.setText(R.string.search_notfound);
							// tapping the "not found" text opens a new search
							mSearchProgressText.setOnClickListener(new View.OnClickListener() {
								public void onClick(View pView) {
									onSearchRequested();
								}
							});
						}
						updateHeader(true);
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);
					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		launchDetail(aTravelItem);
	}

	private void launchDetail(TravelItem pTravelItem) {
		Intent aIntent = new Intent(this, TravelDetailListActivity.class);
		aIntent.putExtra("booking", true);
		aIntent.putExtra("tlc.title", getString(R.string.search_label));
		aIntent.putExtra("tlc.travelitem", pTravelItem);

		startActivity(aIntent);
	}

	private void findMatches(Resources pResources, String pQuery) {

		// Lowered once here so doesMatch only has to lower each field; an empty query matches
		// every item with at least one non-null field, since indexOf of an empty string is 0.
		String lowerQuery = pQuery.toLowerCase();
		final Thread aSearchThread = Thread.currentThread();

		try {

			String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);

			int aSearchResourceSize = aSearchableResource.length;

			// One progress step per resource name; step i is reported after resource i is done.
			mSearchProgressBar.setMax(aSearchResourceSize);

			for (int i = 0; i < aSearchableResource.length; i++) {
				String aResourceName = aSearchableResource[i];
				// we don't want a big amount of ui updates, so collect results
				// first ...
				final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
				int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName);
				// A name with no matching resource yields identifier 0 and contributes no items,
				// but still counts as a progress step.
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						boolean aMatch = doesMatch(aTravelItem.getHeadline(), lowerQuery);
						aMatch |= doesMatch(aTravelItem.getCat(), lowerQuery);
						aMatch |= doesMatch(aTravelItem.getDescription(), lowerQuery);
						if (aMatch) {
							aMatchingItems.add(aTravelItem);
						}
					}
				}

				// An interrupt from cancelSearch is only noticed here, between resources, so the
				// current resource is read to the end first.
				if (aSearchThread.isInterrupted()) {
					return;
				}

				// ... now update the ui
				if (!aMatchingItems.isEmpty()) {
					runOnUiThread(new Runnable() {
						public void run() {
							// only while no newer search has replaced this one
							if (aSearchThread == mSearchThread) {
								mSearchResultsAdapter.addItems(aMatchingItems);
								updateHeader(false);
							}
						}
					});
				}
				// The integer division comes first: with 3 resources PROGRESS_END / 3 is 3333, so
				// steps 0, 1 and 2 report 0, 3333 and 6666; the window bar is hidden by the
				// completion runnable rather than filled.
				setProgress(Window.PROGRESS_END / aSearchResourceSize * i);
				mSearchProgressBar.setProgress(i);
			}
		} catch (Exception ex) {
			// Any failure ends the loop for the remaining resources; matches already posted stay
			// in the list, and the completion runnable still runs.
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}
	}

	private boolean doesMatch(String pSource, String pQuery) {
		return ((pSource != null) && (pSource.toLowerCase().indexOf(pQuery) != -1));
	}

	private void cancelSearch() {
		if (mSearchThread != null) {
			// Only signals the worker; it exits at its next isInterrupted check.
			if (mSearchThread.isAlive()) {
				Log.e("thread working", "destroy activity");
				mSearchThread.interrupt();
			}
		}
	}

	private void updateHeader(boolean pFinished) {
		// With 4 results so far this gives a space, the header text, a space, 4 and "..." until
		// pFinished drops the dots.
		StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
		if (!pFinished) {
			aBuilder.append("...");
		}
		setTitle(aBuilder);
	}
}
