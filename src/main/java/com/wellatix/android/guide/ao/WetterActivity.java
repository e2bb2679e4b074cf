/*
 * Loads and lists the travel items for the first source code in the DisplayContext passed by the
 * launching intent, and lets a button reload them. onCreate reads the extras, then init builds the
 * layout and runs initAdapter on a worker thread; initAdapter fetches through
 * ContentFromWetterInterface, reads the stored .tlc content and assigns mListAdapter. initList
 * then binds that adapter on the UI thread. The refresh button repeats the fetch in updateData and
 * rebinds through mHandler. A failed fetch installs a one-item placeholder adapter and sets
 * internetProblem, which makes initList open the start activity.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.HeaderHelper;
import com.wellatix.android.guide.ao.helper.MenuHelper;
import com.wellatix.android.guide.ao.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreenWetterAdapter;
import com.wellatix.android.guide.ao.tlc.ContentFromWetterInterface;
import com.wellatix.android.guide.ao.tlc.DisplayContext;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WetterActivity extends ListActivity implements OnClickListener
{
	/**
	 * Menu.FIRST keeps these ids apart from Menu.NONE, and onOptionsItemSelected dispatches on
	 * them.
	 */
	private static final int MENU_SEARCH = Menu.FIRST;
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;
	private String mTitle;
	private DisplayContext mDisplayContext;
	private AbstractLocationAwareAdapter mListAdapter;
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private TravelItem mIntroItem;
	/**
	 * Read once in onCreate; if the extras omit them, fast scroll defaults to off and search to
	 * on.
	 */
	private boolean mFastScrollEnabled;
	private boolean mSearchEnabled;
	private boolean mLocationEnabled;
	
	/**
	 * Set by onClick for each refresh run.
	 */
	private ProgressDialog dialog=null;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// The launching intent must carry tlc.title and a serialized DisplayContext, or the calls
		// below fail.
		final Bundle aBundle = getIntent().getExtras();

		mTitle = aBundle.getString("tlc.title");
		mDisplayContext = (DisplayContext) aBundle
				.getSerializable("tlc.displaycontext");
		mIntroItem = mDisplayContext.getIntroItem();
		mLocationEnabled = mDisplayContext.isLocationEnabled();
		mFastScrollEnabled = aBundle.getBoolean("fastscroll.enabled", false);
		mSearchEnabled = aBundle.getBoolean("search.enabled", true);

		// Must come before setContentView, which init calls; requesting a window feature
		// afterwards throws. It enables the title-bar spinner that init turns on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(mTitle);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		if (mSearchEnabled) {
			menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search_menu)
					.setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		}
		
		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location)
					.setIcon(android.R.drawable.ic_menu_manage);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId()) {
		case MENU_SEARCH:
			// Routed through onSearchRequested so its mSearchEnabled check applies here too.
			onSearchRequested();
			break;
		case MENU_LOCATION_CONFIG:
			final Intent aIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(aIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onSearchRequested()
	{
		// Returning false reports that no search was started, so the search key does nothing while
		// search is off.
		return mSearchEnabled ? super.onSearchRequested() : false;
	}

	void init()
	{
		setContentView(R.layout.main_wetter);
		Button button = (Button)findViewById(R.id.update_wheater);
		button.setOnClickListener(this);
		initFooter();
		
		setProgressBarIndeterminateVisibility(true);
		// initAdapter runs off the UI thread because it fetches data, and initList touches views,
		// so it is posted with runOnUiThread. initLocation runs on this worker thread right after
		// the post, so it may run before or after initList, but always after mListAdapter is
		// assigned.
		final Thread thread = new Thread(new Runnable() {
			public void run()
			{
				initAdapter();
				runOnUiThread(new Runnable() {
					public void run()
					{
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				if (mLocationEnabled) {
					initLocation();
				}
			}
		}, "Loading and calculate");

		thread.start();
	}

	void initFooter()
	{
		// inflate replaces the stub in the view tree, so this works once per setContentView.
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		final View aView = aViewStub.inflate();
		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		FooterHelper.adaptHome(this, aView);
	}
	
	/**
	 * Set when the fetch fails. initList then opens the start activity with an "Internet" extra.
	 * A successful update clears it.
	 */
	private boolean internetProblem  = false;
	/**
	 * Runs on the worker thread and fetches only when the DisplayContext has no items yet; if
	 * items are present it goes straight to building the adapter. On a failed fetch it installs a
	 * MenuScreen2Adapter holding one blank TravelItem and returns, so nothing further is read.
	 */
	@SuppressWarnings("unchecked")
	void initAdapter()
	{
		// content oder such ergebnis?
		if (mDisplayContext.getMoreItems() == null || mDisplayContext.getMoreItems().size() == 0) {
			// generate intentes and lables from xml file
			
			boolean getFromInternet = true;
			// Only the first source code is used; for a code "Abc" the read below opens "abc.tlc".
			boolean ergebnis = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), mDisplayContext.getCodesfromSource()[0], getFromInternet);
            if (ergebnis == false) {
				//Wechseel auf Fehlermedlung da kein Internet
                List<TravelItem> items;
            	items = new ArrayList<TravelItem>(0);
            	items.add(new TravelItem());
            	mListAdapter = new MenuScreen2Adapter(this,
            			R.layout.menu_screen_2,
            			items);

        		mListAdapter.setCallback(this);
        		internetProblem = true;
        		return;
			}else {
			try {
				// content binding
				mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), mDisplayContext.getCodesfromSource()[0].toLowerCase()+".tlc"));
			} catch (final Exception e) {
				// Read errors are printed and ignored, so the adapter below is built from whatever
				// getMoreItems then returns.
				e.printStackTrace();
			}
        }
		}
		try {
			final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			// If construction throws, mListAdapter keeps its previous value, which is null on the
			// first load.
			mListAdapter = new MenuScreenWetterAdapter(this,
					R.layout.menu_screen_wetter,
					aTravelItems);

			mListAdapter.setCallback(this);
		} catch (final Exception ex) {
			Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
		}

		
	}

	void initLocation()
	{
		final LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Needs mListAdapter to be set, so this must follow initAdapter.
		mListAdapter.init(aLocationManager);
	}

	void initList()
	{
		// The header is rebuilt on every call, including refreshes through updateResultsInUi.
		new HeaderHelper(this).setupHeader(mIntroItem);

		final ListView aListView = getListView();
		// Picks up whichever adapter initAdapter or updateData assigned last.
		aListView.setAdapter(mListAdapter);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
		
		if (internetProblem)
		{
			// The placeholder list stays bound, and the start activity opens on top; this activity
			// is not finished.
			final Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));	
		    aIntent.putExtra("Internet", "Internet Problem");		    
		    startActivity(aIntent);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	 
	//Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
    public void run() {
    //Update the UI on the main thread
    	updateResultsInUi();
    	}
    };
    
	@Override
	public void onClick(View v)
	{
		// The dialog is modal and indeterminate.
		WetterActivity.this.dialog = ProgressDialog.show(WetterActivity.this, "", "Loading. Please wait..." , true);
		new Thread() {
			public void run() {
				try{
					updateData();
				}catch (Exception e) {
					// An exception is only logged; the post below still runs, so the list is
					// rebound with the current adapter.
					Log.e("tag", "" + e.getMessage());
				}
				//Post the UI update to the main thread
				mHandler.post(mUpdateResults);
							
					// dismiss the progressdialog
					WetterActivity.this.dialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * Called on a worker thread by onClick. Unlike initAdapter, it always fetches and ignores
	 * items already in the DisplayContext. It only assigns mListAdapter; the caller must rebind it
	 * through initList on the UI thread.
	 */
	public void updateData() {
		
		boolean getFromInternet = true;
		boolean ergebnis = ContentFromWetterInterface.getTravelItemAndSafe(getApplicationContext(), mDisplayContext.getCodesfromSource()[0], getFromInternet);
        if (ergebnis == false) {
			//Wechseel auf Fehlermedlung da kein Internet
            List<TravelItem> items;
        	items = new ArrayList<TravelItem>(0);
        	
        	items.add(new TravelItem());
        	mListAdapter = new MenuScreen2Adapter(this,
        			R.layout.menu_screen_2,
        			items);

    		mListAdapter.setCallback(this);
    		internetProblem = true;
		}else {
		internetProblem = false;
		try {
			// content binding
			mDisplayContext.setItems(TravelContentRepository.readContent(getApplicationContext(), mDisplayContext.getCodesfromSource()[0].toLowerCase()+".tlc"));
		} catch (final Exception e) {
			e.printStackTrace();
		}
        
		try {
			final List<TravelItem> aTravelItems = mDisplayContext.getMoreItems();
			mListAdapter = new MenuScreenWetterAdapter(this,
					R.layout.menu_screen_wetter,
					aTravelItems);

			mListAdapter.setCallback(this);
		} catch (final Exception ex) {
			Log.e(WetterActivity.class.getName(), "failed to init tlc list adapter", ex);
		}
		}
	}
	
	/**
	 * Posted through mHandler, so it runs on the UI thread.
	 */
	public void updateResultsInUi() {
        
        initList();
	}
	

}
