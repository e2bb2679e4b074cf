/*
 * Shows the stored watchlist and lets the user manage it. It loads the list from
 * WatchlistRepository on a background thread into a MenuScreen3Adapter, binds it on the UI thread,
 * and shows a placeholder text when the list is empty. Tapping an item opens
 * TravelDetailListActivity. The context menu removes one item and the options menu clears all;
 * each change writes to the repository and then calls init again, rebuilding the layout and
 * reloading the data.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatix.android.guide.ao.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchlistRepository;

import java.util.Collections;
import java.util.List;

/**
 * Class to handle watchlist display and contextmenu if longclicked.
 */
public class WatchlistOneActivity extends ListActivity implements
		OnItemClickListener {
	/** Menu-ID to clear the complete watchlist. */
	private static final int MENU_CLEAR = Menu.FIRST;

	/** Menu-ID to remove selected item from watchlist. */
	private static final int MENU_REMOVE = Menu.FIRST + 1;

	/** Handles watchlist repository to store watchlist data. */
	private WatchlistRepository mWatchlistHandler;

	/** Adapter which contains the watchlist data. */
	private ListAdapter mListAdapter;

	/** Indicator if optimized fast scroolbar should be used or not. */
	private boolean mFastScrollEnabled;
	
	/** Indicator if watchlist is empty or not */
	private boolean mEmpty = false;

	/**
	 * requestWindowFeature must precede setContentView inside init; fast scroll is always enabled.
	 */
	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mFastScrollEnabled = true;

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_watchlist);
		init();
	}

	/**
	 * Called before each menu display; clear is removed and added back only when mEmpty is false,
	 * and only initList sets mEmpty.
	 */
	public boolean onPrepareOptionsMenu(final Menu pMenu) {
		pMenu.removeItem(MENU_CLEAR);
		if (!mEmpty) {
			pMenu.add(Menu.NONE, MENU_CLEAR, 0, R.string.watchlist_clear)
					.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Initial clear item; onPrepareOptionsMenu controls whether it remains visible.
		menu.add(Menu.NONE, MENU_CLEAR, 0, R.string.watchlist_clear).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {
		boolean handled = false;
		switch (pItem.getItemId()) {
		case MENU_CLEAR:
			clearWatchlist();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(pItem);
			break;
		}
		return handled;
	}

	public void onCreateContextMenu(final ContextMenu pMenu, final View pView,
			final ContextMenuInfo pMenuInfo) {
		pMenu
				.add(Menu.NONE, MENU_REMOVE, Menu.NONE,
						R.string.watchlist_remove);
		super.onCreateContextMenu(pMenu, pView, pMenuInfo);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem pItem) {
		switch (pItem.getItemId()) {
		case MENU_REMOVE:
			// The row position from the context-menu info is used as the adapter index. The method
			// returns super's result whether or not an item was removed.
			final AdapterContextMenuInfo info = (AdapterContextMenuInfo) pItem
					.getMenuInfo();
			final TravelItem aTravelItem = (TravelItem) mListAdapter
					.getItem(info.position);
			removeItem(aTravelItem);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(pItem);
	}

	/**
	 * Reused after each change: setContentView swaps in a fresh list view and the background load
	 * repeats.
	 */
	void init() {
		setContentView(R.layout.main);
		setProgressBarIndeterminateVisibility(true);
		final Thread thr = new Thread(new Runnable() {
			public void run() {
				initAdapter();
				runOnUiThread(new Runnable() {
					public void run() {
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading");
		thr.start();
	}

	void initAdapter() {
		try {
			// Each load builds a new repository; a null watchlist is replaced by an empty list so
			// the adapter never gets null. If anything throws, the error is logged and
			// mListAdapter keeps its earlier value.
			mWatchlistHandler = new WatchlistRepository(this);
			List<TravelItem> aTravelItems = mWatchlistHandler
					.getWatchlist();
			if (aTravelItems == null) {
				aTravelItems = Collections.emptyList();
			}
			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, aTravelItems);
		} catch (Exception e) {
			Log.e(WatchlistOneActivity.class.getName(),
					"failed to init watchlist adapter", e);
		}
	}

	void initList() {
		final ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
		// Registration lets a long press on a row open the remove menu.
		registerForContextMenu(aListView);

		// An empty adapter hides the progress bar from the main layout and turns the progress text
		// view into a styled "no items" message.
		if (mListAdapter.getCount() == 0) {
			// display just empty watchlist info if no items are in watchlist
			((ProgressBar) this.findViewById(android.R.id.progress))
					.setVisibility(View.GONE);
			final TextView aTextView = (TextView) this
					.findViewById(R.id.progresstext);
			aTextView.setPadding(10, 10, 10, 10);
			aTextView.setBackgroundResource(R.drawable.view_item_bg);
			aTextView.setText(R.string.watchlist_none);
			mEmpty = true;
		}
	}

	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long id) {
		final TravelItem aTravelItem = (TravelItem) adapterView
				.getItemAtPosition(position);
		showTavelDetail(aTravelItem);
	}

	/**
	 * Show single tavel item detail page.
	 * 
	 * @param pTravelItem
	 *            the travel item to show in detail
	 */
	private void showTavelDetail(final TravelItem pTravelItem) {
		Log.d("VideoLink?", "hier:" + pTravelItem.getVideolink());
		// The detail list screen gets this screen's title under "tlc.title" and the item under
		// "tlc.travelitem".
		final Intent aIntent = new Intent(this, TravelDetailListActivity.class);
		
		aIntent.putExtra("tlc.title", getTitle());
		aIntent.putExtra("tlc.travelitem", pTravelItem);
		startActivity(aIntent);
	}

	/**
	 * Clear the whole watchlist.
	 */
	private void clearWatchlist() {
		// Reloading through init recomputes the list, the empty placeholder and mEmpty.
		mWatchlistHandler.clearWatchlist();
		init();
	}

	/**
	 * Remove a single item from watchlist.
	 * 
	 * @param pTravelItem
	 *            travel item to remove
	 */
	private void removeItem(final TravelItem pTravelItem) {
		// Reloading rebuilds the adapter, so context-menu positions match the updated list.
		mWatchlistHandler.removeWatchItem(pTravelItem);
		init();
	}

}
