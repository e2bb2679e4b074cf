/*
 * Shows a map centred on the user's location, with one marker overlay per content resource listed
 * by the passed travel item. The intent carries that item and either the flag all, which makes
 * initPois load every located item from those resources, or explicit items under keys List0 to
 * ListN-1 with N in Anzahl. Each contents entry has the form resource%categories.extension, and
 * items are grouped into overlays by the resource part. init posts the POI setup to the UI thread
 * and then centres on the first POI of the last overlay built, while location tracking is switched
 * on in onResume and off in onPause.
 */
package com.wellatix.android.guide.ao;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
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
import java.util.List;
import java.util.Vector;

/**
 * Near Me Activity: show a Google Map with current location and POIs
 */
public class NearMeMapActivity extends MapActivity {

	/**
	 * Menu ids for the two options entries; onOptionsItemSelected dispatches on them.
	 */
	private static final int MENU_MYLOCATION = Menu.FIRST;
	private static final int MENU_POILOCATION = Menu.FIRST + 1;

	private MapView mMapView;
	private MyLocationOverlay mMyLocation;
	private PoiItemizedOverlay mPoiLocation;
	/**
	 * Travel item from the intent whose contents array names the resources to plot.
	 */
	private TravelItem mPoiContent;
	
	View footerView;
	boolean[] _selections;
	/**
	 * Number of items passed one by one in the intent.
	 */
	private int maxToShow;

	private Vector<Integer> selectionMapping;
	private Vector<String> sorts;
	private Object mMonitor=new Object();

	/**
	 * Overwritten in onCreate; a missing all extra reads as false, so the explicit list is used.
	 */
	boolean showAll=true;

	@Override
	protected void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		Bundle aBundle = getIntent().getExtras();
		mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		mList = new ArrayList<TravelItem>();
		// A missing Anzahl extra reads as zero, so the loop adds nothing.
		maxToShow=aBundle.getInt("Anzahl");
		showAll=aBundle.getBoolean("all");
		if (!showAll){
		for(int i=0; i<maxToShow;i++){
			mList.add((TravelItem) aBundle.get("List"+i));
			Log.d("hakf",""+mList.get(i).getHeadline());
		}}
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.m_desc_maps);
		init(); 
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// The my-location entry is added only when a fix already exists at the moment the menu is
		// built.
		if (isMyLocationAvailable()) {
			pMenu.add(Menu.NONE, MENU_MYLOCATION, Menu.NONE,
					R.string.m_desc_mylocation)
					.setIcon(android.R.drawable.ic_menu_mylocation);
		}
		pMenu.add(Menu.NONE, MENU_POILOCATION, Menu.NONE + 1,
				R.string.m_desc_poilocation).setIcon(
				android.R.drawable.ic_menu_myplaces);
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		switch (pItem.getItemId()) {
			case MENU_POILOCATION :
				showPoiLocation();
				break;
			case MENU_MYLOCATION :
				showMyLocation();
				break;
			default :
				return super.onOptionsItemSelected(pItem);
		}

		return true;
	}

	/**
	 * Initialize components
	 */
	void init() {
		setContentView(R.layout.map_main);
		initFooter();
		initMap();

		setProgressBarIndeterminateVisibility(true);

		// The thread's only work is posting to the UI thread, so loading, overlay creation and
		// centring all run there after the current UI work finishes.
		Thread aThread = new Thread(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
									public void run() {

										initPois();
										showPoiLocation();
										setProgressBarIndeterminateVisibility(false);

									}
								});

					}
				}, "Loading and calculate");

		aThread.start();

		
	}
	
	/**
	 * Initialize footer
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		View aView;
		// The filter footer is used only when the first contents entry resolves to a resource;
		// both layouts must contain footer_text.
		if (mPoiContent.getContents() != null) {
		int aResId =SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0],getPackageName());
			
		if (aResId != 0) {
			aViewStub.setLayoutResource(R.layout.footer_map_filter);
			aView = aViewStub.inflate();
		}
		else {
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();

		}
		}else
		{
			aViewStub.setLayoutResource(R.layout.footer_text);
			aView = aViewStub.inflate();
		}
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());

		FooterHelper.adaptHome(this, aView);

		footerView=aView;
	}

	/**
	 * Initialize MapView
	 */
	
	void initMap() {
		MapView aMapView = (MapView) findViewById(R.id.mapview);
		aMapView.setBuiltInZoomControls(true);
		MapController aController = aMapView.getController();
		// Fixed starting zoom; the later moves through showPoint only animate the centre and keep
		// this zoom.
		aController.setZoom(14);

		MyLocationOverlay aMyLocationOverlay = new MyLocationOverlay(this,
				aMapView);
		aMapView.getOverlays().add(aMyLocationOverlay);
		aMyLocationOverlay.enableMyLocation();
		aMyLocationOverlay.enableCompass();
		// Centres the map once, when the first location fix arrives.
		aMyLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						aMapView.getController().animateTo(
								aMyLocationOverlay.getMyLocation());
					}
				});

		this.mMapView = aMapView;
		mMyLocation = aMyLocationOverlay;
	}

	/**
	 * Load POIs and add them to the map overlay
	 */
	
	synchronized void initPois() {
		// Holds both the activity lock and mMonitor; showPoiLocation takes the activity lock too.
		synchronized(mMonitor){
		// In list mode mList keeps the items taken from the intent.
		if (showAll)mList=loadAllWithLocation(getResources());

		MapView aMapView = (MapView) findViewById(R.id.mapview);

		Drawable aDefaultMarker = getResources().getDrawable(
				R.drawable.marker);
		aDefaultMarker.setDither(true);
		aDefaultMarker.setAlpha(200);


		// Without contents no overlay is created, mPoiLocation stays null and showPoiLocation does
		// nothing.
		if (mPoiContent.getContents() == null) return;

		List<TravelItem>[] aPois= new List[mPoiContent.getContents().length];
		String[] aAroundResources = mPoiContent.getContents();

		for(int i=0;i<mPoiContent.getContents().length;i++){
			// Keeps the text before the first '%', so hotels%beach.xml gives hotels, the same tag
			// that loadAllWithLocation gives each item from that resource.
			String aAroundResource = aAroundResources[i].substring(0,aAroundResources[i].indexOf("%"));
			aPois[i]= new ArrayList<TravelItem>();

			for(TravelItem aTravelItem : mList){

				if (aTravelItem.getFromForPinn().equals(aAroundResource)){
					aPois[i].add(aTravelItem);

				}


			}
		}

		for (int i=0;i<mPoiContent.getContents().length;i++){
			// Groups with no items get no overlay.
			if (aPois[i].size()>0){ 
				// The pin is looked up as pinn_ plus the resource name, then as pinn_ plus the
				// first item's file name with .png matches removed, and is pinn_default when
				// neither exists.
				int aIdentifier = getApplicationContext().getResources().getIdentifier( "pinn_"+aPois[i].get(0).getFromForPinn(), "drawable",
						getPackageName());
				Log.d("From","AO Pinn "+aPois[i].get(0).getFromForPinn());
				if (aIdentifier==0){ 
					if (aPois[i].get(0).getFilename()!=null){
						Log.d("AO","AO Pinn try pinn_"+aPois[i].get(0).getFilename().replaceAll(".png", ""));
						aIdentifier = getApplicationContext().getResources().getIdentifier( "pinn_"+aPois[i].get(0).getFilename().replaceAll(".png",""), "drawable",
								getPackageName());
						if (aIdentifier==0){
							aIdentifier = R.drawable.pinn_default;}
					}else aIdentifier = R.drawable.pinn_default;}
				Drawable aMarker = getApplicationContext().getResources().getDrawable(aIdentifier);
				aMarker.setDither(true);
				aMarker.setAlpha(200);
				PoiItemizedOverlay aPoiOverlay = new PoiItemizedOverlay(
						aMarker, aMapView, aPois[i]);
				aPoiOverlay.setBalloonBottomOffset(aDefaultMarker.getBounds().height());
			
			aMapView.getOverlays().add(aPoiOverlay);
			// Each new overlay replaces the previous one here, so the field ends holding the last
			// non-empty group.
			mPoiLocation = aPoiOverlay;}
		}
		}
	}

	/**
	 * Zoom the map to show user's current location
	 */
	void showMyLocation() {
		GeoPoint aGeoPoint = mMyLocation.getMyLocation();
		if( aGeoPoint != null ) {
			Log.d("Show my Location","true");
			showPoint(aGeoPoint);
		}
	}

	/**
	 * Zoom the map to show the first POI of the last added overlay
	 */
	synchronized void showPoiLocation() {
		if( mPoiLocation != null ) {
			// Centres on the first item of the overlay that initPois saved last.
			OverlayItem aFirstPoi = mPoiLocation.getItem(0);
			if( aFirstPoi != null ) {
				GeoPoint aGeoPoint = aFirstPoi.getPoint();
				if( aGeoPoint != null ) {
					showPoint(aGeoPoint);
				}
			}
		}
	}

	void showPoint(GeoPoint pGeoPoint) {
		MapView aMapView = (MapView) findViewById(R.id.mapview);

		aMapView.getController().animateTo(pGeoPoint);
	}

	boolean isMyLocationAvailable() {
		// True only after initMap has created the overlay and it has a fix.
		return (mMyLocation != null) && (mMyLocation.getMyLocation() != null);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Life cycle

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-centres on the user when the screen comes back, if a fix is known.
		showMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tracking was switched off in onPause to stop location and compass updates while the
		// screen is hidden.
		mMyLocation.enableMyLocation();
		mMyLocation.enableCompass();
		showMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mMyLocation.disableMyLocation();
		mMyLocation.disableCompass();
	}

	private List<TravelItem> mList;

	/**
	 * Collects every item with a location from each resource named in the contents entries and
	 * tags it with its resource name for grouping into pins.
	 */
	private List<TravelItem> loadAllWithLocation(Resources pResources) {
		List<TravelItem> aLocationAwareItems = new ArrayList<TravelItem>();
		try {
			String[] aAroundResources = mPoiContent.getContents();
			for(int i=0;i<aAroundResources.length;i++){
			String aAroundResource = aAroundResources[i];

			String aTlcResource = aAroundResources[i].substring(0,aAroundResource.indexOf("%"));
			// For sights%museum.xml the resource is sights and the category text is museum, which
			// is passed to readContent with it.
			String aTlcCats = aAroundResources[i].substring(aAroundResource.indexOf("%")+1,aAroundResource.lastIndexOf("."));


				int aResourceId = SearchItems.getResourceIdentifier(pResources, aTlcResource,getPackageName());

			// Entries whose resource name resolves to no resource are skipped.
			if (aResourceId!=0){
				TravelContent aContent = TravelContentRepository.readContent(pResources, aResourceId,aTlcCats);
			List<TravelItem> aTravelItems = aContent.getTravelItems();
			for (TravelItem aTravelItem : aTravelItems) {
				// Only items with a defined location are kept, and each is tagged with the
				// resource name that initPois matches against.
				if (aTravelItem.isAround()){ //location is defined
					
					aTravelItem.setFromForPinn(aTlcResource);
					aLocationAwareItems.add(aTravelItem);
				}
			}
			}
			}
		} catch (Exception ex) {
			// Any exception, including absent contents, ends the loop and returns the items
			// gathered so far.
			Log.e(getClass().getName(), "failed to load around resources", ex);
		}
		return aLocationAwareItems;
	}
}
