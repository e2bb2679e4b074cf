/*
 * Shows a map with a location overlay and one marker overlay per content resource listed by the
 * TravelItem from the launching intent, and lets the user filter those overlays by category.
 * onCreate reads the item and calls init, which sets up the footer and the map. It then posts a
 * UI-thread task that runs initPois, which loads the POIs and rebuilds the filter state in sorts,
 * selectionMapping and _selections, and then centres the map with showPoiLocation. The filter
 * dialog edits _selections, and confirming it calls initRefresh, which clears every overlay and
 * rebuilds them through initPoisRefresh while keeping that filter state.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.map.PoiItemizedOverlay;
import com.wellatix.android.guide.ao.provider.SearchItems;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Activity showing the maps visualization of the locations of the POIs in a {@link TravelContent}
 * together with the current {@link MyLocationOverlay}.
 */
public class PoiMapActivity extends MapActivity implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener {
	
	/**
	 * The reference for the application's content.
	 */
	private TravelItem mPoiContent;
	
	/**
	 * Label for the menu item to set the map view to the current location. 
	 */
	private static final int MENU_MYLOCATION = Menu.FIRST;
	
	/**
	 * Label for the menu item to set the map view to the content's initial (or target) location. 
	 */
	private static final int MENU_POILOCATION = Menu.FIRST + 1;
	
	/**
	 * The overlay showing the current location with appropriated icon depending on the detected location. 
	 */
	private MyLocationOverlay mMyLocation;
	
	/**
	 * The overlay with the POI page(s) that had a location specified.
	 */
	private PoiItemizedOverlay mPoiLocation;
	
	/**
	 * initMap sets mMapView and mMyLocation; initRefresh later replaces mMyLocation, and onResume
	 * and onPause toggle whichever overlay it holds at that moment.
	 */
	private MapView mMapView;
	/**
	 * Footer inflated by initFooter and kept so changeFilterIcon can later update the filter
	 * button inside it.
	 */
	View footerView;
	
	/**
	 * True when the content's first type is "single"; the filter then allows one category at a
	 * time instead of several.
	 */
	private boolean singleSelect = false;
	
	private Object mMonitor = new Object();
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle pIcicle) {
        super.onCreate(pIcicle);
        
        // Precondition: the intent must carry extras with a TravelItem under "tlc.travelitem";
        // without it mPoiContent is null and the calls below fail.
        this.mPoiContent = (TravelItem) getIntent().getExtras().get("tlc.travelitem");
        // Window features must be requested before a content view is set, so this call comes
        // before init, which calls setContentView.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(R.string.m_desc_maps);
        // Example: types {"single", ...} turn on single selection; null types, a null first entry
        // or any other first value keep multi selection.
        if(mPoiContent.getTypes()!=null)
        	if(mPoiContent.getTypes()[0]!=null)
        		if(mPoiContent.getTypes()[0].equals("single"))
        			singleSelect = true;
        init();
    }
    
    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Restarts location updates and the compass when the activity is visible again; onPause
		// stops them while it is hidden.
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		mMyLocation.disableMyLocation();
		mMyLocation.disableCompass();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The my-location item is added only if a fix already exists when the menu is built.
		if (this.isMyLocationAvailable()) {
			menu.add(Menu.NONE, MENU_MYLOCATION, Menu.NONE, R.string.m_desc_mylocation)
				.setIcon(android.R.drawable.ic_menu_mylocation);
		}
		menu.add(Menu.NONE, MENU_POILOCATION, Menu.FIRST, R.string.m_desc_poilocation)
			.setIcon(android.R.drawable.ic_menu_myplaces);
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean aResult = false;
		switch (item.getItemId()) {
			case MENU_MYLOCATION:
				this.showMyLocation();
				aResult = true;
				break;
			case MENU_POILOCATION:
				this.showPoiLocation();
				aResult = true;
				break;
		}
		// Handled ids return true; any other item goes to the default handling.
		return !aResult ? super.onOptionsItemSelected(item) : aResult;
	}
	
	void init() {
		this.setContentView(R.layout.map_main);
		this.initFooter();
		this.initMap();	
		// load the POIs on the UI thread while the progress indicator is shown
		this.setProgressBarIndeterminateVisibility(true);
		// The background thread only posts back to the UI thread, so loading runs after the
		// current onCreate call has finished and the layout and spinner are already in place.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						PoiMapActivity.this.initPois();
						PoiMapActivity.this.showPoiLocation();
						PoiMapActivity.this.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}
	//Aktualisiere Map 
	void initRefresh() {
		// Removes the POI overlays and the old location overlay; everything is added again below.
		mMapView.getOverlays().clear();
		// The old overlay is stopped before it is replaced, so it no longer receives location or
		// compass updates.
		mMyLocation.disableMyLocation();
		mMyLocation.disableCompass();
		MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();
		// Reassigning the field keeps onPause, onResume and showMyLocation working on the new
		// overlay.
		mMyLocation = aMyLocationOverlay;
		
		mMapView.getOverlays().add(mMyLocation);
		
		// Sets the footer filter button to match _selections as the dialog left them.
		changeFilterIcon(this, footerView);
		
		this.setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				PoiMapActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						PoiMapActivity.this.initPoisRefresh();
						// initPoisRefresh assigns mPoiLocation for every overlay, even an empty
						// one, so the map is recentred only when the last overlay has items.
						if(mPoiLocation.size() > 0)
						PoiMapActivity.this.showPoiLocation();
						PoiMapActivity.this.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
	}
	
	void initFooter() {
		ViewStub aViewStub = (ViewStub) this.findViewById(R.id.footer_stub);
		View aView = null;
		if (mPoiContent.getContents() != null) {
			int aResId = SearchItems.getResourceIdentifier(this.getResources(), mPoiContent.getContents()[0], this.getPackageName());
			if (aResId != 0) {
				int aResources = mPoiContent.getContents().length;
			}
				
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		} else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(this.getTitle());
		FooterHelper.adaptHome(this, aView);
		footerView = aView;
	}
	
	void initMap() {
		MapView aMapView = (MapView) this.findViewById(R.id.mapview);
		aMapView.setBuiltInZoomControls(true);
		aMapView.getController().setZoom(14);
		MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this, aMapView);
		// The location overlay is added first, ahead of the POI overlays that initPois appends.
		aMapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();
		this.mMapView = aMapView;
		this.mMyLocation = aMyLocationOverlay;
	}
	
	/**
	 * Holds both the activity lock and mMonitor so rebuild passes cannot interleave.
	 */
	synchronized void initPois() {
		synchronized (mMonitor) {
		MapView aMapView = (MapView) this.findViewById(R.id.mapview);
		//Holt Standard Marker
		Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);
		// This call also rebuilds sorts, selectionMapping and _selections, which the filter test
		// below reads.
		List<TravelItem>[] aPois = this.loadAllWithLocation(this.getResources());
		
		for(int i = 0; i<aPois.length; i++)
		{		
			// A resource is drawn when it has no filter slot or its slot is selected, and a lone
			// list with exactly one POI is always drawn. Example: with three resources where the
			// second does not resolve, selectionMapping is [0, 2], so resource 2 is filtered by
			// _selections[1].
			if(aPois.length==1)
			if(aPois[0].size()==1)
				{
					//keine filterauswahl
				}
				else if(this.selectionMapping.indexOf(new Integer(i))==-1 || this._selections[this.selectionMapping.indexOf(new Integer(i))] == true){}
				else continue;
			else if(this.selectionMapping.indexOf(new Integer(i))==-1 || this._selections[this.selectionMapping.indexOf(new Integer(i))] == true){}
			else continue;
			
			PoiItemizedOverlay aPoiOverlay;
			int aIdentifier = 0;
			if(aPois[i].size() > 0)
					{
				Log.d("dsffds","faf"+aPois[i].get(0).getHeadline());
				Log.d("dsffds","faf"+aPois[i].get(0).getIcon());
					// A per-list icon is looked up only when the list has more than one POI and
					// its first POI names an icon; otherwise the "marker" drawable is looked up by
					// name.
					if(aPois[i].get(0).getIcon() != null)
					if(aPois[i].size() > 1)
					aIdentifier = getApplicationContext().getResources().getIdentifier
					(aPois[i].get(0).getIcon(), "drawable", getPackageName());
					}
			// fall back to the default marker
			if(aIdentifier == 0)
				aIdentifier = getApplicationContext().getResources().getIdentifier
				("marker", "drawable", getPackageName());
			
			// If even the named fallback does not resolve, the packaged R.drawable.marker is used.
			if(aIdentifier != 0) {
				Drawable aMarker = getApplicationContext().getResources()
				.getDrawable(aIdentifier);
				aMarker.setDither(true);
				aMarker.setAlpha(200);
				aPoiOverlay = new PoiItemizedOverlay(aMarker, aMapView, aPois[i]);
			}
			else {
				aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker, aMapView, aPois[i]);
			}
			// The balloon offset always comes from the default marker's bounds, whichever marker
			// the overlay uses.
			aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
			// Ends up as the last overlay drawn that has POIs; showPoiLocation centers on its
			// first item.
			if(aPois[i].size() > 0)
			this.mPoiLocation = aPoiOverlay;
			aMapView.getOverlays().add(aPoiOverlay);
			
			
		}
		}
	}
	synchronized void initPoisRefresh() {
		synchronized (mMonitor) {
		MapView aMapView = (MapView) this.findViewById(R.id.mapview);
		//Holt Standard Marker
		Drawable aDefaultMarker = this.getResources().getDrawable(R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);
		// Unlike the loader used by initPois, this one leaves sorts, selectionMapping and
		// _selections untouched, so the choices made in the filter dialog are kept.
		List<TravelItem>[] aPois = this.loadAllWithLocationRefresh(this.getResources());
		
		for(int i = 0; i<aPois.length; i++)
		{			
			Log.d("hier",selectionMapping.toString());
				// Same filter rule as initPois but without the single-POI exception: a list is
				// skipped only when it has a slot and that slot is deselected.
				if(this.selectionMapping.indexOf(new Integer(i))==-1 || this._selections[this.selectionMapping.indexOf(new Integer(i))] == true){}
				else continue;
			
			PoiItemizedOverlay aPoiOverlay;
			int aIdentifier = 0;
			// Every non-empty list looks up its first POI's icon, whatever the list size; failing
			// that, "pinn_default" is tried, and then R.drawable.marker.
			if(aPois[i].size() > 0)
				aIdentifier = getApplicationContext().getResources().getIdentifier
				(aPois[i].get(0).getIcon(), "drawable", getPackageName());
			
			if(aIdentifier == 0)
				aIdentifier = getApplicationContext().getResources().getIdentifier
				("pinn_default", "drawable", getPackageName());
			
			if(aIdentifier != 0){
			Drawable aMarker = getApplicationContext().getResources()
			.getDrawable(aIdentifier);
			aMarker.setDither(true);
			aMarker.setAlpha(200);
			aPoiOverlay = new PoiItemizedOverlay(aMarker, aMapView, aPois[i]);
			
			}else{
			    aPoiOverlay = new PoiItemizedOverlay(aDefaultMarker, aMapView, aPois[i]);
			}
			
			aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
			// Assigned for every overlay, so mPoiLocation ends up as the last overlay added, even
			// if that overlay has no POIs.
			this.mPoiLocation = aPoiOverlay;		
			aMapView.getOverlays().add(aPoiOverlay);
			
		}
		}
	}
	
	
	/**
	 * Runs the animation changing the map view center to the My Location coordinates.
	 */
	void showMyLocation() {
		GeoPoint aMyLocation = mMyLocation.getMyLocation();
		if (aMyLocation != null) {
			this.showPoint(aMyLocation);
		}
	}
	
	/**
	 * Shows the POI location of the content owned by the maps activity.
	 */
	synchronized void showPoiLocation() {
		
		// Does nothing until some overlay has been assigned, even when the content has its own
		// location.
		if (mPoiLocation != null) {
			Log.d("showPoiLocation: ","AO Map show POILocation from source TravelItem: " + mPoiContent.getLongitude());
			System.err.println("showPoiLocation: " + mPoiContent.getLongitude());
			
			// Coordinates become integer microdegrees: for example, latitude 52.5 becomes
			// 52500000, and the cast drops any remaining fraction.
			if (mPoiContent.hasLocation()) {
	            GeoPoint aGeoPoint = new GeoPoint(
	                (int) (mPoiContent.getLatitude() * 1E6), 
	                (int) (mPoiContent.getLongitude() * 1E6)
	            );
	            this.showPoint(aGeoPoint);
			} else {
				// Without its own location, the content centers on the first POI of the last
				// overlay that has POIs.
				OverlayItem aFirstPoi = mPoiLocation.getItem(0);
				if (aFirstPoi != null) {
					GeoPoint aPoiLocation = aFirstPoi.getPoint();
					if (aPoiLocation != null) {
						this.showPoint(aPoiLocation);
					}
				}
			}
		}
	}
	
	void showPoint(GeoPoint pGeoPoint) {
		MapView aMapView = (MapView) this.findViewById(R.id.mapview);
		aMapView.getController().animateTo(pGeoPoint);
	}

	/**
	 * Loads the POIs with a location from all content resources and builds the filter categories.
	 */
	private synchronized List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		try {
			// The resource list is used only when contents exist and the first name resolves;
			// otherwise the fallback below returns a one-element array.
			if (mPoiContent.getContents() != null) {
				int aResId = SearchItems.getResourceIdentifier(this.getResources(), mPoiContent.getContents()[0], this.getPackageName());
				Log.d("ID-Res", mPoiContent.getContents()[0] + " " + aResId);
		    	if (aResId != 0) {
		    		String[] aPoiResources = mPoiContent.getContents();
		    		// One list per resource name, index for index, so list i matches contents[i];
		    		// an unresolved resource keeps an empty list.
		    		List<TravelItem>[] aAllWithLocation = new List[aPoiResources.length];
		    		// Filter state is rebuilt from scratch on every load, which discards earlier
		    		// choices.
		    		sorts = new Vector<String>();
		    		selectionMapping = new Vector<Integer>();
		    		Log.d("länge", " " +aPoiResources.length);
		    		for(int i = 0; i < aPoiResources.length; i++) {
		    			String aResourceName = aPoiResources[i];
		    			aAllWithLocation[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
		    			// A name that does not resolve gets no filter slot, so slot positions can
		    			// differ from resource indices.
		    			int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());
		    			
		    			 Log.d("ID-Res", aResourceName + " " + aResourceId);
		    			//did not work, continue with next resource
		    			if (aResourceId == 0) continue;
		    			TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
		    			List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
		    		
		    			// With several resources, a resource with an intro item is labelled by its
		    			// first type, else its headline; any other resource by "Test".
		    			if(aTravelContent.getIntroItem() != null && aPoiResources.length > 1)
		    				{
		    				if(aTravelContent.getIntroItem().getTypes() != null && aTravelContent.getIntroItem().getTypes().length > 0)	
		    					sorts.add((aTravelContent.getIntroItem().getTypes()[0]));
		    				else if(aTravelContent.getIntroItem().getHeadline() != null)
		    						sorts.add((aTravelContent.getIntroItem().getHeadline()));
		    				selectionMapping.add(i);
		    				}
		    			else 
		    				{
		    				// A resource without a category label still gets its own filter slot, so
		    				// sorts and selectionMapping stay parallel.
		    				sorts.add("Test");
		    				selectionMapping.add(i);
		    				}
		    			
		    			Log.d("hallo", " " +aTravelItems.size());
		    			for (TravelItem aTravelItem : aTravelItems) {
		    				if (aTravelItem.hasLocation()) {
		    					// Each located POI gets the icon "pinn_" plus the resource name,
		    					// or, if no such drawable exists, "pinn_" plus the text after the
		    					// last underscore. Example: "a_b" gives "pinn_a_b", else "pinn_b";
		    					// a name without an underscore keeps the full name, because
		    					// lastIndexOf returns -1.
		    					int aIdentifier = getApplicationContext().getResources().getIdentifier
		    					("pinn_"+aResourceName, "drawable", getPackageName());
		    					aTravelItem.setIcon("pinn_"+aResourceName);
		    					if(aIdentifier == 0){
		    					aTravelItem.setIcon("pinn_"+aResourceName.substring(aResourceName.lastIndexOf('_')+1));
		    					}
		    					aAllWithLocation[i].add(aTravelItem);
		    				}
		    			}
		    		}
		    		// One flag per slot: multi selection starts with all flags true, single
		    		// selection with only the first. Example: three slots in single mode give
		    		// {true, false, false}.
		    		this._selections = new boolean[sorts.size()];
		    		for(int y = 0; y < _selections.length; y++)
		    		{
		    			if(!singleSelect)
		    				_selections[y] = true;
		    			else if(y == 0)
		    				_selections[y] = true;
		    			else _selections[y] = false;
		    			
		    		}
		    		return aAllWithLocation;
		    	}
		    }
			// Fallback when contents are missing or the first resource does not resolve: the
			// content itself if it has a location, otherwise the single empty list below; the
			// filter state is not rebuilt.
			List<TravelItem> anotherList[] = new ArrayList[1];
			anotherList[0] = new ArrayList<TravelItem>(); 
			if (mPoiContent.hasLocation()) {
				anotherList[0].add(mPoiContent);
				return anotherList;
			}
		} catch (Exception ex) {
			// Any failure while loading is logged and answered with a single empty list.
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}
		List<TravelItem> anotherList[] = new ArrayList[1];
		anotherList[0] = new ArrayList<TravelItem>(); 
		return anotherList;
	}
	
	private synchronized List<TravelItem>[] loadAllWithLocationRefresh(Resources pResources) {
		try {
			if (mPoiContent.getContents() != null) {
				String[] aPoiResources = mPoiContent.getContents();
	    		// There is no check on the first resource here, so only a null contents array or
	    		// an exception leads to the fallback.
	    		List<TravelItem>[] aAllWithLocation = new List[aPoiResources.length];
	    		for(int i = 0; i < aPoiResources.length; i++) {
	    			String aResourceName = aPoiResources[i];
	    			aAllWithLocation[i] = Collections.synchronizedList(new ArrayList<TravelItem>());
	    			int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName, this.getPackageName());
	    			//did not work, continue with next resource
	    			if (aResourceId == 0) continue;
	    			TravelContent aTravelContent = TravelContentRepository.readContent(pResources, aResourceId, null);
	    			List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
	    			for (TravelItem aTravelItem : aTravelItems) {
	    				if (aTravelItem.hasLocation()) {
	    					// Only the full "pinn_" plus resource name is set; if that drawable is
	    					// missing, initPoisRefresh falls back to "pinn_default".
	    					aTravelItem.setIcon("pinn_"+aResourceName);
	    					aAllWithLocation[i].add(aTravelItem);
	    				}
	    			}
	    		}
	    		return aAllWithLocation;
	    	}
			List<TravelItem> anotherList[] = new ArrayList[1];
			anotherList[0] = new ArrayList<TravelItem>(); 
			if (mPoiContent.hasLocation()) {
				anotherList[0].add(mPoiContent);
				return anotherList;
			}
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "failed to load around resources", ex);
		}
		List<TravelItem> anotherList[] = new ArrayList[1];
		anotherList[0] = new ArrayList<TravelItem>(); 
		return anotherList;
	}
	
	/**
	 * Checks if the current location (received from the location provider listeners) is set or not. 
	 * @return The current My Location status.
	 */
	boolean isMyLocationAvailable() {
		return (mMyLocation != null && mMyLocation.getMyLocation() != null);
	}
	
	
	/**
	 * Filter labels, one per slot, shown in the dialog in this order.
	 */
	private Vector<String> sorts;
	/**
	 * Maps slot index to resource index: selectionMapping.get(s) is the contents position filtered
	 * by _selections[s].
	 */
	private Vector<Integer> selectionMapping = new Vector<Integer>();

	/**
	 * Selected flag per slot, parallel to sorts; the dialog edits it and both rebuild passes read
	 * it.
	 */
	boolean[] _selections;
	/**
	 * Index of the last item tapped in the single-choice dialog.
	 */
	private int singleChoiceChoosed;

	
@Override
public void onClick(View v) {
		
		//Show current State
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("Filter");
		
		// Labels and flags come from the last full load, so the dialog lists one entry per slot.
		String[] aSortLabels = sorts.toArray(new String[0]);

		if(singleSelect)
		{
			// Preselects the first selected slot, or slot 0 when none is selected.
			int y = 0;
			//markiere den ausgewählten marker...
			for(int i = 0; i < this._selections.length; i++)
			{
				if(_selections[i] == true)
				{
					y = i;
					break;
				}
			}
			builder.setSingleChoiceItems(aSortLabels, y, this);
					
		}
		else builder.setMultiChoiceItems(aSortLabels, _selections, this);
		
		// In both modes, OK reaches onClick(DialogInterface, int) with BUTTON_POSITIVE, which
		// rebuilds the overlays.
		builder.setPositiveButton("OK", this);			
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	@SuppressWarnings("unused")
	private void initFilter(Activity pActivity, View pView) {
		View aFilterView = pView.findViewById(R.id.button_filter);
		aFilterView.setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
		int aIdentifier;
		if(singleSelect)
		aIdentifier = getApplicationContext().getResources().getIdentifier
		("filter_on", "drawable", getPackageName());
		else
			aIdentifier = getApplicationContext().getResources().getIdentifier
		("filter_off", "drawable", getPackageName());	
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().
				getDrawable(aIdentifier));
		aButton.setOnClickListener(this);
		aFilterView.setOnClickListener(this);
	}
	
	private void changeFilterIcon(Activity pActivity, View pView) {
		// Example: {true, false, true} has a deselected slot, so the filter_on icon is shown; when
		// all flags are true, filter_off is shown.
		boolean filter = false;
		for(int i = 0; i < _selections.length;i++)
			if(_selections[i] == false)
				{
				filter = true;
				}
		int aIdentifier;
		if(filter){
		View aFilterView = pView.findViewById(R.id.button_filter);
		aFilterView.setVisibility(View.VISIBLE);
		ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
		aIdentifier = getApplicationContext().getResources().getIdentifier
		("filter_on", "drawable", getPackageName());	
		Log.d("Identifier", " " + aIdentifier);
		aButton.setImageDrawable(getApplicationContext().getResources().
				getDrawable(aIdentifier));
		}else{
			View aFilterView = pView.findViewById(R.id.button_filter);
			aFilterView.setVisibility(View.VISIBLE);
			ImageButton aButton = (ImageButton) pView.findViewById(R.id.button_filter);
			aIdentifier = getApplicationContext().getResources().getIdentifier
			("filter_off", "drawable", getPackageName());	
			Log.d("Identifier", " " + aIdentifier);
			aButton.setImageDrawable(getApplicationContext().getResources().
					getDrawable(aIdentifier));
			
		}
	}
	
/**
 * Ticks in the multi-choice list are not handled here; the rebuild happens when OK is pressed.
 */
@Override
public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
	}


@Override
public void onClick(DialogInterface dialog, int which) {
	Log.d("which", " " +which);
	// A single-choice tap passes its item index, which is zero or more, unlike the negative
	// BUTTON_POSITIVE, and makes that slot the only selected one. Example: tapping item 2 of three
	// gives {false, false, true}.
	if(which != DialogInterface.BUTTON_POSITIVE){
		singleChoiceChoosed = which;
		
		for(int i = 0; i < _selections.length; i++)
			_selections[i] = false;

		_selections[singleChoiceChoosed] = true;
	}
	else initRefresh();
}
}
