/*
 * Shows a list of travel items near a given item, sorted by distance. The list is built either
 * from the location-aware entries of several content resources or, in booking ("target") mode,
 * from every item of one resource, with each item's display intent cached. onCreate reads the item
 * and mode from the intent extras and fixes the title, then init inflates the footer and loads
 * items on a background thread. Location setup, trimming to the nearest entries and list binding
 * then run back on the UI thread. Location updates are turned off in onPause and back on in
 * onResume, but only once the adapter exists.
 */
package com.wellatix.android.guide.ao;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen3Adapter;
import com.wellatix.android.guide.ao.provider.SearchItems;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AroundActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/** location menu item */
	private static final int MENU_LOCATION_CONFIG = Menu.FIRST + 1;

	/** search menu item */
	private static final int MENU_SEARCH = Menu.FIRST;

	/**
	 * Item whose contents name the resources to scan; read from the "tlc.travelitem" extra in
	 * onCreate.
	 */
	private TravelItem mAround;
	/**
	 * Intent per item, filled lazily by lookupContext from both the loader thread and the UI
	 * thread, which is why lookupContext is synchronized.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private AbstractLocationAwareAdapter mListAdapter;
	private List<TravelItem> mAllItems;
	
	/**
	 * When max_show_Around parses as a number, the list is cut to toShow entries; otherwise
	 * showNotAll turns false, toShow stays 0 and nothing is cut.
	 */
	public boolean showNotAll = true;
	public int toShow;
	private boolean target = false;
	private String mTitle = null;
	
	private View footerView;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle aBundle = getIntent().getExtras();
		mAround = (TravelItem)aBundle.get("tlc.travelitem");
		target = aBundle.getBoolean("target");
			
		// The progress feature must be requested before setContentView, which happens later in
		// init, or the spinner shown during loading would fail.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if (target){
			setTitle(mAround.getHeadline());
		}else{
			setTitle(R.string.m_desc_around);}
		// The title is captured here so the footer and onResume can reuse it; initFooter depends
		// on this running first.
		mTitle = getTitle().toString();
		Log.d("Title",mTitle);
		// For example, a value of "20" keeps the 20 nearest items, while a non-numeric value
		// throws and disables trimming.
		try {
			toShow = Integer.parseInt(getString(R.string.max_show_Around));	
		} catch (Exception e) {
			showNotAll = false;
		}
		Log.d("AroundActivity","NearMe AroundActivity toShow "+toShow);
		init();
	}
	
	
	 @Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {

		pMenu.add(Menu.NONE, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		pMenu.add(1, MENU_LOCATION_CONFIG, 1, R.string.m_desc_location).setIcon(android.R.drawable.ic_menu_manage);
		
		return super.onCreateOptionsMenu(pMenu);
		
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem pMenuItem) {
		boolean itemSelected = true;
		switch (pMenuItem.getItemId()) {
			case MENU_SEARCH:
				this.onSearchRequested();
				break;
				
			case MENU_LOCATION_CONFIG:
				Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(aIntent);
				break;
			default:
				itemSelected =  super.onOptionsItemSelected(pMenuItem);
	
		}
		return itemSelected;	
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// mListAdapter is assigned on the loader thread, so it can still be null if the screen
		// pauses before loading ends; then nothing is disabled.
		if (mListAdapter != null) {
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
		if ( mListAdapter!= null){
			setTitle(mTitle);
			new Handler().post(new Runnable() {

				public void run() {
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	void init() {
		
		setContentView(R.layout.main);
		
		initFooter();
		
		setProgressBarIndeterminateVisibility(true);
		// Reading resources runs off the UI thread, while initLocation and initList touch views
		// and the adapter shown by the list, so they are posted back with runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				initAdapter();
				runOnUiThread(new Runnable() {
					
					public void run() {
						initLocation();
						initList();
						setProgressBarIndeterminateVisibility(false);
					}
				});
				
			}
		}, "Loading and calculate");
		thread.start();
		
		
	}
	
	void initFooter()
	{
		// Booking mode gets a text footer with a home action, the other mode a map footer; both
		// show mTitle.
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		if (target){
			aViewStub.setLayoutResource(R.layout.footer_text);
			footerView =aViewStub.inflate(); 
			TextView aTextView = (TextView) footerView.findViewById(R.id.footer_text);
			aTextView.setText(mTitle);
			FooterHelper.adaptHome(this, footerView);		
		} 
		else {
			aViewStub.setLayoutResource(R.layout.footer_map);
			footerView = aViewStub.inflate();
			TextView aTextView = (TextView) footerView.findViewById(R.id.footer_text);
			aTextView.setText(mTitle);
			FooterHelper.adaptNearMeMap(this, footerView);		
		}	
	}
	
	void initAdapter(){
		// loadAllWithLocation catches its own errors and returns what it collected, so the adapter
		// always receives a list, possibly empty.
		mAllItems = new ArrayList<TravelItem>();
		try {
			mAllItems = loadAllWithLocation(getResources());
		} catch (Exception ex) {
			Log.e(AroundActivity.class.getName(), "failed to init tlc list adapter", ex);
		}

		if (target){
			mListAdapter = new MenuScreen3Adapter(this, R.layout.menu_screen_3, this.mAllItems);}
		else{
			mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, this.mAllItems);
		}
		
		mListAdapter.setCallback(this);
		mListAdapter.setSortByDistance(true);
		
	}
	
	void initLocation()
	{
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The adapter gets the location manager first, so distances are known before trimming.
		// With 35 items and toShow 20, the loop removes the last entry 15 times.
		mListAdapter.init(locationManager);
		if(showNotAll){
			// keep only the nearest items
			while (mListAdapter.getCount() > toShow) {
				mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount()-1));
			}
		}
	}

	void initList() {
		
		ListView aListView = getListView();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);

        initMapForFooter();
        
        // A distance of 0 for the first item is treated as "no location fix" and reported with a
        // toast.
        if (mListAdapter.getCount() != 0 && mListAdapter.getItem(0) != null) {
        	TravelItem ti = mListAdapter.getItem(0);
        	Log.d("Arounds","DistanceInMetre "+ti.getDistanceInMetre());
	        if (ti.getDistanceInMetre() == 0) {
	        	Toast.makeText(this, getString(R.string.error_location_occurred), Toast.LENGTH_SHORT).show();
	        }
        }
		
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View pView, final int pPosition, final long arg3) {

		TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(pPosition);
		if(target){
			try {
				// The intent comes from the cache that was filled during loading. The title passed
				// on is the screen title when the intent carries a travel item, and otherwise the
				// item's own headline.
				Intent aIntent = this.lookupContext(aTravelItem);
				aIntent.putExtra("booking",true);
				if(aIntent.getExtras().getSerializable("tlc.travelitem") !=  null)
					aIntent.putExtra("tlc.title",mTitle);
				else
					aIntent.putExtra("tlc.title",aTravelItem.getHeadline());
		        startActivity(aIntent);
			}
			catch (Exception ex) {
				Log.e(this.getClass().getName(), "failed to show next travel item", ex);
				
			}
		}
		else{
			Intent aIntent;
			// Items whose first type is "hotel" open the detail list with the booking flag; all
			// others open the plain detail screen. Both get the item's category as title.
			if (aTravelItem.getTypes() != null && aTravelItem.getTypes().length>0 &&  aTravelItem.getTypes()[0] != null && aTravelItem.getTypes()[0].equals("hotel")){
				aIntent = new Intent(this, TravelDetailListActivity.class);
				aIntent.putExtra("booking",true);
			}
			else{
				aIntent = new Intent(this, TravelDetailActivity.class);
			}
			aIntent.putExtra("tlc.title",aTravelItem.getCat());
			aIntent.putExtra("tlc.travelitem",aTravelItem);
			startActivity(aIntent);
		}
			

	}
	
	private List<TravelItem> loadAllWithLocation(final Resources pResources) {
		
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();

		try {
			filter_names = new Vector<String>();
			selectionMapping = new Vector<Integer>();

				Log.d("Content",mAround.getContent());
			
			if(!target){
				// Each entry is split at "%" and at the last ".", so "hotels%icon_hotel.png"
				// yields resource "hotels" and icon "icon_hotel".
				String[] aAroundResources = mAround.getContents();
				for (int i = 0;i<aAroundResources.length; i++) {
					// entries have the form "<resource>%<icon>.<extension>"
					String aAroundResource = aAroundResources[i];
					String aResourceName = aAroundResources[i].substring(0, aAroundResource.indexOf("%"));
					String aIconName = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));
					
					int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName);
					// An identifier of 0 means the resource was not found, and the entry is
					// skipped.
					if (aResourceId != 0) {
						
						TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, aIconName);
						
						List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
						
						for (TravelItem aTravelItem : aTravelItems) {
							// Only items flagged as around are kept, each tagged with the resource
							// it came from.
							if (aTravelItem.isAround()) {
								aTravelItem.setFromForPinn(aResourceName);
								aLocationAwareItems.add(aTravelItem);
							}
						}
						
						// Each resource with a usable intro item adds one filter label (its first
						// type, else its headline), and its index i goes into selectionMapping,
						// keeping both vectors parallel.
						if (aTravelContent.getIntroItem() != null && (aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes()[0] != null || aTravelContent.getIntroItem().getHeadline() != null))
						{
							if (aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes()[0] != null) {
								filter_names.add(aTravelContent.getIntroItem().getTypes()[0]);
							} else if (aTravelContent.getIntroItem().getHeadline() != null) {
								filter_names.add(aTravelContent.getIntroItem().getHeadline());
							}
							selectionMapping.add(i);
						}
					}
				}
				// Every filter starts switched on, one flag per label.
				filterSet = new boolean[filter_names.size()];
				for (int y = 0;y < filterSet.length;y++) {
					filterSet[y] = true;
				}
				
			}else{
				//for Booking
				
				int aResourceId = SearchItems.getResourceIdentifier(pResources, mAround.getContent());
				// In booking mode the item's content names a single resource, and all of its items
				// are taken. Calling lookupContext here builds each intent ahead of time, so a tap
				// only reads the cache.
				if (aResourceId != 0) {
					TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						this.lookupContext(aTravelItem);
						aLocationAwareItems.add(aTravelItem);
					}
					
				}
			}
		} catch (Exception ex) {
			// On any failure the items gathered so far are returned.
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}

		return aLocationAwareItems;
	}
	
	/**
	 * filter_names and selectionMapping are only filled in the non-booking branch; filterSet is
	 * only assigned there and stays null in booking mode.
	 */
	private Vector<String> filter_names;
	private Vector<Integer> selectionMapping;
	private boolean[] filterSet;
	
	/**
	 * A failed DisplayController call leaves nothing cached and returns null, so a later call
	 * tries again.
	 */
	synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = this.mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				Log.d("toString2",pTravelItem.toString());
				aIntent = DisplayController.handle(this.getApplicationContext(), pTravelItem);
				this.mContextMap.put(pTravelItem, aIntent);
			} catch (Exception ex) {
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", ex);
				
			}
		}

		return aIntent;
	}


	void initMapForFooter() {
        
    	Log.d("AO", "AO Around filterSet " + filterSet);
    	Log.d("AO", "AO Around selectionMapping " + selectionMapping);
        
    	// The footer map receives the adapter, the filter flags with their resource indices, and
    	// !showNotAll, which is true when the list was not trimmed.
    	FooterHelper.initNearMeMap(this, footerView,mAround,mListAdapter,!showNotAll,filterSet,selectionMapping);
	}
	
}
