/*
 * Wires a screen's footer buttons to navigation and starts the target activities. The adapt and
 * init methods find buttons by id in the given view and attach click listeners. Each listener
 * calls a show method, which builds an Intent (usually with a TravelItem under "tlc.travelitem")
 * and starts it from the passed activity. Footer entries are read from the tabbar_menu raw
 * resource into the static mFooterItems list, which getFooterItem, initAllInTLC and
 * showfromTravelItemContext share. showfromTravelItemContext indexes that list, so it must be
 * loaded before one of its buttons is clicked.
 */
package com.wellatix.android.guide.ao.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.wellatix.android.guide.ao.AroundActivity;
import com.wellatix.android.guide.ao.BookingActivity;
import com.wellatix.android.guide.ao.ImpressionOverviewActivity;
import com.wellatix.android.guide.ao.NearMeMapActivity;
import com.wellatix.android.guide.ao.PoiMapActivity;
import com.wellatix.android.guide.ao.R;
import com.wellatix.android.guide.ao.ScreenType;
import com.wellatix.android.guide.ao.TravelDetailActivity;
import com.wellatix.android.guide.ao.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.List;
import java.util.Vector;

public class FooterHelper {

	/**
	 * Lazily loaded footer entries, kept for the process lifetime. They stay null when reading
	 * fails or yields no items, so the next caller tries again.
	 */
	private static List<TravelItem> mFooterItems;
	
	/**
	 * Only the home button is wired; other buttons in the view keep whatever listeners they
	 * already have.
	 */
	public static void adaptHome(Activity pActivity, View pView) {
		initHome(pActivity, pView);
	}

	/**
	 * The view must contain button_around, button_impression, button_maps and button_wellatix,
	 * because the findViewById results are used without a null check.
	 */
	public static void adaptAll(Activity pActivity, View pView) {
		initAround(pActivity, pView);
		initImpression(pActivity, pView);
		initPoiMap(pActivity, pView);
		initInfo(pActivity, pView);
	}

	/**
	 * With no TravelItem the map button ends up hidden, because initPoiMap shows it only for an
	 * item with a location.
	 */
	public static void adaptMap(final Activity pActivity, View pView) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView);
	}
	
	/**
	 * The map button is visible only when pTravelItem is non-null and hasLocation() is true.
	 */
	public static void adaptMap(final Activity pActivity, View pView, final TravelItem pTravelItem) {
		initHome(pActivity, pView);
		initPoiMap(pActivity, pView, pTravelItem);
	}

	/**
	 * button_home is optional here: a view without it is left unchanged, whereas the other init
	 * methods call setOnClickListener on their button without a null check.
	 */
	private static void initHome(final Activity pActivity, View pView) {
		View aHome = pView.findViewById(R.id.button_home);
		if (aHome != null) {
			OnClickListener aHomeListener = new OnClickListener() {
				
				@Override
				public void onClick(View pV) {
					FooterHelper.showHome(pActivity);
				}
			};
			
			aHome.setOnClickListener(aHomeListener);
		}
	}

	private static void initAround(final Activity pActivity, View pView) {
		View aAround;
		
		aAround = pView.findViewById(R.id.button_around);
		
		aAround.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showAround(pActivity);
					}
				});
	}

	private static void initImpression(final Activity pActivity, View pView) {
		View aImpression;
		
		aImpression = pView.findViewById(R.id.button_impression);
		
		aImpression.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showImpression(pActivity);
					}
				});
	}

	/**
	 * Passing null always makes the button GONE, since visibility requires a located item.
	 */
	private static void initPoiMap(final Activity pActivity, View pView) {
		initPoiMap(pActivity, pView, null);
	}
	
	private static void initPoiMap(final Activity pActivity, View pView, final TravelItem pTravelItem) {
		View aPoiMap;
		
		aPoiMap = pView.findViewById(R.id.button_maps);
		
		if (pTravelItem != null && pTravelItem.hasLocation()) {
			aPoiMap.setVisibility(View.VISIBLE);
		}
		else {
			aPoiMap.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the button is hidden; with a null item a click would
		// open the menu_screen_map footer entry through showPoiMap.
		aPoiMap.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showPoiMap(pActivity, pTravelItem);
					}
				});
	}

	private static void initInfo(final Activity pActivity, View pView) {
		View aInfo;
		
		aInfo = pView.findViewById(R.id.button_wellatix);
		
		aInfo.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showWellatixInfo(pActivity);
					}
				});
	}

	/**
	 * Returns to the activity chosen by MenuHelper.getStartActivity. FLAG_ACTIVITY_CLEAR_TOP
	 * finishes the activities above an existing instance of it in the task rather than stacking a
	 * new copy on top.
	 */
	public static void showHome(Activity pActivity) {
		Intent aIntent;
		
		// The display metrics feed only the debug log below and do not affect the intent.
		DisplayMetrics aMetrics = new DisplayMetrics();
		pActivity.getWindowManager().getDefaultDisplay().getMetrics(aMetrics);
		
		Log.d("densityDpi", " " +aMetrics.densityDpi);
		
		aIntent = new Intent(pActivity.getApplicationContext(), MenuHelper.getStartActivity(pActivity));
		
		aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		pActivity.startActivity(aIntent);
	}

	/**
	 * Opens AroundActivity with the menu_screen_nearme footer item under "tlc.travelitem". Without
	 * that item nothing opens.
	 */
	public static void showAround(Activity pActivity) {
		TravelItem aTravelItem;
		Intent aIntent;
		
		aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		
		if (aTravelItem == null) {
			return;
		}
		
		aIntent = new Intent(pActivity.getApplicationContext(), AroundActivity.class);
		
		 
		// The item must have at least one content string, otherwise this log line throws
		// ArrayIndexOutOfBoundsException before the activity starts.
		Log.d("test", " " +aTravelItem.getContents()[0]);
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		
		pActivity.startActivity(aIntent);
	}

	public static void showImpression(Activity pActivity) {
		Intent aIntent;
		
		aIntent = new Intent(pActivity.getApplicationContext(), ImpressionOverviewActivity.class);
		
		pActivity.startActivity(aIntent);
	}

	/**
	 * An explicit item takes priority; null falls back to the menu_screen_map footer entry, and if
	 * that lookup also returns null the extra is put as null.
	 */
	public static void showPoiMap(Activity pActivity, TravelItem pTravelItem) {
		TravelItem aTravelItem;
		Intent aIntent;
		
		aTravelItem = pTravelItem;
		
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		
		aIntent = new Intent(pActivity.getApplicationContext(), PoiMapActivity.class);
		
		
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		
		pActivity.startActivity(aIntent);
	}

	/**
	 * Shows the first item of R.raw.impressum in TravelDetailActivity under the m_desc_wellatix
	 * title. If the content is null or empty, nothing opens. Read errors are logged and swallowed.
	 */
	public static void showWellatixInfo(Activity pActivity) {
		try {
			TravelContent aTravelContent;
			
			aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.impressum, null);
			
			if (aTravelContent != null) {
				if (aTravelContent.getTravelItems().size() > 0) {
					TravelItem aTravelItem;
					Intent aIntent;
					
					// Only the first item of the file is shown; any further items are ignored.
					aTravelItem = aTravelContent.getTravelItems().get(0);
					
					aIntent = new Intent(pActivity.getApplicationContext(), TravelDetailActivity.class);
					
					aIntent.putExtra("tlc.travelitem", aTravelItem);
					
					aIntent.putExtra("tlc.title", pActivity.getResources().getString(R.string.m_desc_wellatix));
					
					pActivity.startActivity(aIntent);
				}
			}
		}
		catch (Exception e) {
			Log.e(FooterHelper.class.getName(), "failed to read tlc file: 2131034209", e);
		}
	}
	
	/**
	 * Loads the shared footer list on first use, then returns the first entry whose screentype
	 * string names pScreenType. It returns null when the list can't be loaded or nothing matches.
	 * ScreenType.valueOf throws IllegalArgumentException for a name that is not an enum constant,
	 * and NullPointerException for null; neither is caught here.
	 */
	private static TravelItem getFooterItem(Resources pResources, ScreenType pScreenType) {
		TravelItem aTravelItem;
		
		aTravelItem = null;
		
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent;
				
				aTravelContent = TravelContentRepository.readContent(pResources, R.raw.tabbar_menu, null);
				
				if (aTravelContent != null) {
					if (aTravelContent.getTravelItems().size() > 0) {
						// The cache is set only for a non-empty list, so an empty file leaves it
						// null and the file is read again on the next call.
						mFooterItems = aTravelContent.getTravelItems();
					}
				}
			}
			catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: 2131034214", e);
			}
		}
		
		if (mFooterItems == null) {
			return aTravelItem;
		}
		
		// A linear scan where the first match wins, so a duplicated screentype resolves to the
		// earlier entry.
		for (TravelItem tmpTravelItem : mFooterItems) {
			ScreenType aScreenType;
			
			aScreenType = ScreenType.valueOf(tmpTravelItem.getScreentype());
			
			if (pScreenType == aScreenType) {
				aTravelItem = tmpTravelItem;
				break;
			}
		}
		
		return aTravelItem;
	}
	
	/**
	 * Maps the first four footer entries, in list order, onto button_1 to button_4. Each button
	 * gets the drawable named by the entry's icon and a listener for that entry's index. Entries
	 * after the fourth match no case and are skipped, and with fewer entries the remaining buttons
	 * are untouched. The buttons must exist and each icon name must resolve, because getIdentifier
	 * returns 0 for an unknown name and getDrawable(0) throws Resources.NotFoundException.
	 */
	@SuppressWarnings("deprecation")
	public static void initAllInTLC(final Activity pActivity, View pView) {
		int i=1, aIdentifier;
		
		// This is the same lazy load as in getFooterItem; whichever method runs first fills the
		// shared cache for both.
		if (mFooterItems == null) {
			try {
				TravelContent aTravelContent;
				
				aTravelContent = TravelContentRepository.readContent(pActivity.getResources(), R.raw.tabbar_menu, null);
				
				if (aTravelContent != null) {
					if (aTravelContent.getTravelItems().size() > 0) {
						mFooterItems = aTravelContent.getTravelItems();
					}
				}
			}
			catch (Exception e) {
				Log.e(FooterHelper.class.getName(), "failed to read tlc file: 2131034214", e);
			}
		}
		// Without footer items the buttons are left untouched.
		if (mFooterItems == null) {
			return;
		}
		// i is the 1-based position of the current entry and picks the button; the listener gets
		// i-1 so it addresses the same entry in mFooterItems.
		i=1;
		for (TravelItem tmpTravelItem : mFooterItems) {
			switch(i){
			case 1:
				
				ImageButton travelButton = (ImageButton) pView.findViewById(R.id.button_1);				
				Log.d("icon", " " +tmpTravelItem.getImage());
				
				// The icon name is looked up as a drawable in the fixed application package.
				aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(tmpTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
				travelButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				
				
				OnClickListener aTravelListener = new OnClickListener() {
					
					@Override
					public void onClick(View pV) {
						// The index is fixed at wiring time, but mFooterItems is read when the
						// click happens, so the list present at click time decides the target.
						FooterHelper.showfromTravelItemContext(pActivity,0);
					}
				};
				travelButton.setOnClickListener(aTravelListener);
				break;
			case 2:
				travelButton = (ImageButton) pView.findViewById(R.id.button_2);				
				
				aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(tmpTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
				travelButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				
				aTravelListener = new OnClickListener() {
					
					@Override
					public void onClick(View pV) {
						FooterHelper.showfromTravelItemContext(pActivity,1);
					}
				};
				travelButton.setOnClickListener(aTravelListener);
				
				break;
			case 3:
				travelButton = (ImageButton) pView.findViewById(R.id.button_3);				
				
				aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(tmpTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
				travelButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				
				aTravelListener = new OnClickListener() {
					
					@Override
					public void onClick(View pV) {
						FooterHelper.showfromTravelItemContext(pActivity,2);
					}
				};
				travelButton.setOnClickListener(aTravelListener);
				
				break;
			case 4: 
				travelButton = (ImageButton) pView.findViewById(R.id.button_4);
				
				aIdentifier = pActivity.getApplicationContext().getResources().getIdentifier(tmpTravelItem.getIcon(), "drawable", "com.wellatix.android.guide.ao");
				travelButton.setImageDrawable(pActivity.getApplicationContext().getResources().getDrawable(aIdentifier));
				
				aTravelListener = new OnClickListener() {
					
					@Override
					public void onClick(View pV) {
						FooterHelper.showfromTravelItemContext(pActivity,3);
					}
				};
				travelButton.setOnClickListener(aTravelListener);
				
				break;
			}
			i++;
		}
	}
	

	/**
	 * Dispatches on the screentype of entry i. A nearme entry opens AroundActivity with the item,
	 * a booking entry opens BookingActivity with no extras, and anything else goes to
	 * DisplayController.handle, whose failures are only printed. mFooterItems must be loaded and i
	 * in range; otherwise the NullPointerException or IndexOutOfBoundsException from the first
	 * branch test is not caught.
	 */
	public static void showfromTravelItemContext(Activity pActivity, int i) {
		
		
		Intent aIntent;
		
		
		// ScreenType.valueOf("menu_screen_nearme") is the same constant as
		// ScreenType.menu_screen_nearme, so the comparison with == is by enum identity.
		if (ScreenType.valueOf(mFooterItems.get(i).getScreentype()) == ScreenType.valueOf("menu_screen_nearme")) {
			aIntent = new Intent(pActivity.getApplicationContext(), AroundActivity.class);
			
			
			 
			Log.d("test", " " +mFooterItems.get(i).getContents()[0]);
			// For example, contents ["x"] adds "target"=true, while two or more contents add no
			// such extra; the log line above already needs at least one.
			if (mFooterItems.get(i).getContents().length == 1){
				aIntent.putExtra("target", true);
			}
			aIntent.putExtra("tlc.travelitem", mFooterItems.get(i));
			
			pActivity.startActivity(aIntent);
		}
		else if(ScreenType.valueOf(mFooterItems.get(i).getScreentype()) == ScreenType.valueOf("menu_screen_booking")) {
			aIntent = new Intent();
			
			aIntent.setClass(pActivity.getApplicationContext(), BookingActivity.class);
			pActivity.startActivity(aIntent);
		}
		else {
			try{
				aIntent = DisplayController.handle(pActivity.getApplicationContext(), mFooterItems.get(i));
				pActivity.startActivity(aIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * Only the listener is attached: the button's visibility is not changed, and button_maps must
	 * exist in the view.
	 */
	public static void initNearMeMap(final Activity pActivity, View pView, final TravelItem pTravelItem,
			final AbstractLocationAwareAdapter pListAdapter, final boolean all) {
		View aPoiMap;
		
		aPoiMap = pView.findViewById(R.id.button_maps);
		
		aPoiMap.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showNearMeMap(pActivity, pTravelItem, pListAdapter, all);
						
					}
					
				});
	}

	/**
	 * This variant skips silently when button_maps is missing. filterSet and selectMapping are
	 * captured by reference, so changes made to them before the click are seen by showNearMeMap.
	 */
	public static void initNearMeMap(final Activity pActivity, View pView, final TravelItem pTravelItem,
			final AbstractLocationAwareAdapter pListAdapter, final boolean all,
			final boolean[] filterSet, final Vector<Integer> selectMapping) {
		View aPoiMap;
		
		aPoiMap = pView.findViewById(R.id.button_maps);
		
		if(null != aPoiMap){
		
		aPoiMap.setOnClickListener(
				
				new OnClickListener() {

					@Override
					public void onClick(View pV) {
						FooterHelper.showNearMeMap(pActivity, pTravelItem, pListAdapter, all, filterSet, selectMapping);

					}
					
				});}
	}
	/**
	 * A null item falls back to the menu_screen_map footer entry; the "all" flag is passed through
	 * unchanged as an extra.
	 */
	public static void showNearMeMap(Activity pActivity, TravelItem pTravelItem,
			AbstractLocationAwareAdapter pListAdapter, boolean all){
		TravelItem aTravelItem;
		Intent aIntent;
		
		aTravelItem = pTravelItem;
		
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_map);
		}
		
		aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		
		
		aIntent.putExtra("tlc.travelitem", aTravelItem);
		aIntent.putExtra("all", all);
		
		// fall back to the activity class inside this package if the component could not be started
		try{
			pActivity.startActivity(aIntent);
		}catch(Exception e){
			// For example, the component class "com.x.NearMeMapActivity" yields
			// ".NearMeMapActivity", and the intent is retargeted to the caller's package name plus
			// that suffix. An exception from the second start propagates.
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent); 
			pActivity.startActivity(aIntent);
		}
	}
	
	
	/**
	 * Sends a filtered clone of the item plus the adapter's items. A null item falls back to the
	 * menu_screen_nearme entry, unlike the other overload, which uses menu_screen_map. The result
	 * must be non-null because clone() is called on it.
	 */
	public static void showNearMeMap(Activity pActivity, TravelItem pTravelItem,
			AbstractLocationAwareAdapter pListAdapter, boolean all,
			boolean[] filterSet, Vector<Integer> selectMapping){
		TravelItem aTravelItem;
		Intent aIntent;
		
		aTravelItem = pTravelItem;
		
		if (aTravelItem == null) {
			aTravelItem = getFooterItem(pActivity.getResources(), ScreenType.menu_screen_nearme);
		}
		
		aIntent = new Intent(pActivity.getApplicationContext(), NearMeMapActivity.class);
		
		
		TravelItem travelItemChangedContent= aTravelItem.clone();
		
		// keep contents that are unmapped or whose filter is enabled
		Vector<String> content = new Vector<String>();
		for(int i=0; i<aTravelItem.getContents().length;i++){
			// Content index i is kept when selectMapping does not contain it, or when filterSet at
			// i's position in selectMapping is true. Example: contents [a,b,c], selectMapping
			// [2,0] and filterSet [false,true] give a kept (position 1, true), b kept (unmapped)
			// and c dropped (position 0, false), so the result is [a,b].
			if(selectMapping.indexOf( new Integer(i))==-1||filterSet[selectMapping.indexOf( new Integer(i))]==true){
				content.add(aTravelItem.getContents()[i]);
			}
		}
		// With no kept content, toArray(new String[1]) returns a one-element array holding null
		// rather than an empty array; one or more items give an exactly sized array.
		travelItemChangedContent.setContents(content.toArray(new String[1]));

		aIntent.putExtra("tlc.travelitem", travelItemChangedContent);
		// "Anzahl" always carries the adapter's item count. Only when all is false are the items
		// themselves added, as "List0" to "List(N-1)".
		aIntent.putExtra("Anzahl", pListAdapter.getmTravelItems().size());
		aIntent.putExtra("all", all);
		
		int i=0;
		if (all == false){
			for(TravelItem mtravel:pListAdapter.getmTravelItems()){
				Log.d("uebergabe","List" +i +":" +mtravel.getHeadline());
				
				aIntent.putExtra("List" +i, mtravel);
				
				i++;
			}
		}
		
		
		
		try{
			pActivity.startActivity(aIntent);
		}catch(Exception e){
			String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName(pActivity.getPackageName(), pActivity.getPackageName() + classNameforIntent); 
			pActivity.startActivity(aIntent);
		}
	}

	
	/**
	 * Only the home button is wired here; the near-me map button is set up separately through
	 * initNearMeMap.
	 */
	public static void adaptNearMeMap(Activity pActivity, View pView) {
		initHome(pActivity, pView);
	}
}
