/*
 * Builds the home screen: it reads the main menu content resource, splits its items into start
 * links and booking links, and shows each set in a horizontal LinearListView fed by a
 * StartAdapter. Taps arrive either through onItemClick or through onClick on buttons tagged with
 * their TravelItem. Both resolve the item to an Intent through lookupContext, which caches results
 * in a map guarded by the activity's lock. The options menu opens locale settings, nearby places,
 * impressions, the watchlist, search or the info dialog. An optional "Internet" extra is shown as
 * a toast once the lists are built.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.StartAdapter;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.menuadapter.LinearListView;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Initial Screen holding main menu links
 */
public class StartActivityTest extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    /**
     * Adapter built from the start links; it stays null if loading the menu content fails.
     */
    private ListAdapter mListAdapter;
    private ListAdapter mBookingListAdapter;
    /**
     * Caches the Intent resolved for each TravelItem so repeated taps skip DisplayController; keys
     * are matched by TravelItem's equals and hashCode.
     */
    private final Map<TravelItem,Intent> mContextMap = new HashMap<TravelItem,Intent>();

    /**
     * Text from the launching Intent's "Internet" extra; while it is null no toast appears.
     */
    private String internetMessage = null;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate ( Bundle icicle ) {
        super.onCreate ( icicle );
        init();
    }//onCreate
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ao_start, menu);
        return true;
    }

    /**
	 * Handle the options menu selection
	 */
	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		// Handled ids return true; any other id is passed to the superclass, and its answer is
		// returned.
		boolean aResult = true;
		switch ( item.getItemId () ) {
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
			this.onSearchRequested();
			break;
		case R.id.menu_about:
			Intent aIntent = new Intent ( this, InfoDialog.class );
			startActivity( aIntent );
			break;
		default:
			aResult = super.onOptionsItemSelected ( item );
			break;
		}
		return aResult;
	}
    

    /*==============================================*/
    /*                                              */
    /* Control / Behavior / Functional Code         */
    /*                                              */
    /*==============================================*/
    
    void init() {
    	// Extras are null when the activity was started without any, so the message lookup is
    	// guarded.
    	Bundle aExtras = getIntent().getExtras();
    	if (aExtras != null) {
    		internetMessage = aExtras.getString("Internet");    		
    	}
        // The layout must be set before the footer stub and list containers can be found, and the
        // adapters must exist before initList attaches them.
        setContentView ( R.layout.main_start );
        initFooter();
        initAdapter();
        initList();
    }//init
    
    
    void initFooter() {
        // The stub is given the home/booking footer layout and inflated, then FooterHelper wires
        // the inflated view; a ViewStub can be inflated only once.
        ViewStub aViewStub = ( ViewStub ) findViewById ( R.id.footer_stub );
        aViewStub.setLayoutResource ( R.layout.footer_home_booking);
        View aInflatedView = aViewStub.inflate();
        FooterHelper.initAllInTLC(this, aInflatedView);
    }//initFooter
    
    synchronized void initAdapter() {
    	List<TravelItem> aStartLinks = new ArrayList<TravelItem>();
    	List<TravelItem> aBookingLinks = new ArrayList<TravelItem>();
    	Collections.emptyList();
    	
        try {
            // Any failure here, including an unknown screen type name, lands in the catch below
            // and can leave both adapters null.
            TravelContent aStartContent = TravelContentRepository.readContent ( getResources() , R.raw.main_menu_travel , null );
            ScreenType aScreenType = null;
            for ( TravelItem aTravelItem : aStartContent.getTravelItems() ) {
                
                // Items without a screen type go into neither list.
                if(aTravelItem.getScreentype() == null)
                {
                	continue;
                }
                
                // valueOf throws IllegalArgumentException for a name that is not a ScreenType
                // constant, which aborts the whole loop.
                aScreenType = ScreenType.valueOf ( aTravelItem.getScreentype() );
                
                if(ScreenType.menu_screen_booking  == aScreenType)
                {
                	aStartLinks.remove(aTravelItem);
                	aBookingLinks.add(aTravelItem);
                	continue;
                }
                
                // The first search entry ends the scan, so nothing after it is listed. Example: [A
                // start, B booking, C search, D start] gives start [A] and booking [B].
                if(ScreenType.menu_screen_search == aScreenType)
                {
                	Log.d("hier remove search", "test");
                	break;
                }
                
                aStartLinks.add ( aTravelItem );
            }//for
                  
		    // The screen metrics are handed to both adapters.
		    DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics( aDisplayMetrics );
		    LinearLayout grid = (LinearLayout) findViewById ( R.id.LinearList );
            mListAdapter = new StartAdapter ( this , R.layout.main_start , aStartLinks, false, aDisplayMetrics, this );

            // second adapter holding the booking links
    	    LinearLayout gridContact = (LinearLayout) findViewById ( R.id.LinearListContact );
            // The boolean passed to StartAdapter is true only for the booking adapter.
            mBookingListAdapter = new StartAdapter ( this , R.layout.main_start , aBookingLinks, true, aDisplayMetrics, this );

            Log.d("Laenge MlistAdapter2", " " + mListAdapter.getCount());
            Log.d("Laenge MlistAdapter2", " " + mBookingListAdapter.getCount());
            
            
            Log.d("Laenge MlistAdapter", " " + mListAdapter.getCount());
                 
          
        } catch ( Exception ex ) {
            Log.e ( this.getClass().getName() , "failed to load start links" , ex );
        }
    
    }
    
    
    void initList() {

    	
    	TravelItem aTravelItem = new TravelItem();
    	aTravelItem.setImage("img_main_menu");

    	 ImageView aImage = (ImageView) findViewById(R.id.contentdetailimage);
         // getIdentifier returns 0 when no drawable has that name.
         int aResourceId = getResources().getIdentifier(aTravelItem.getImage(), "drawable",  "com.wellatix.android.guide.ao" );
         aImage.setImageResource(aResourceId);

    	
    	
    	LinearLayout aMLayoutList = (LinearLayout) findViewById(R.id.LinearList);
    	LinearListView mMainMenuList = new LinearListView(this);     
    	mMainMenuList.setOrientation(LinearLayout.HORIZONTAL);
    	mMainMenuList.setScrollBarStyle ( View.SCROLLBARS_OUTSIDE_OVERLAY );
    	// Both adapters may be null if initAdapter failed, so the count is guarded.
    	Log.d("Laenge MlistAdapter", " " + (mListAdapter != null ? mListAdapter.getCount() : 0));
    	mMainMenuList.setAdapter ( mBookingListAdapter );
    	aMLayoutList.addView(mMainMenuList);
    	
    	
    	LinearLayout aMLayoutListContact = (LinearLayout) findViewById(R.id.LinearListContact);
    	LinearListView mContactMenuList = new LinearListView(this);     
    	mContactMenuList.setOrientation(LinearLayout.HORIZONTAL);
    	mContactMenuList.setScrollBarStyle ( View.SCROLLBARS_OUTSIDE_OVERLAY );
    	// set the new adapter to the list
    	mContactMenuList.setAdapter ( mListAdapter );
    	
    	aMLayoutListContact.addView(mContactMenuList);
         // Only the list placed in LinearListContact is registered for context menus.
         registerForContextMenu ( mContactMenuList );
        
        // show the message passed in the "Internet" extra
    	if(internetMessage != null)
    	{
            Toast.makeText(this, internetMessage, 5).show();
        }
    }//initList
        
    /**
     * Resolves the Intent for a menu item: the cached result first, then a BookingActivity intent
     * for booking items, otherwise DisplayController.handle. It returns null when handle throws;
     * that failure is logged and not cached, so the next tap retries. Synchronized with
     * initAdapter on the activity.
     */
    synchronized Intent lookupContext ( TravelItem pTravelItem ) {
        Intent aIntent = null;
        // favourites are never taken from the cache
    	if(!pTravelItem.getContent().equals("favorit")) {
            // Items whose content is "favorit" are still stored in the map below, but each lookup
            // rebuilds them.
            aIntent = mContextMap.get ( pTravelItem );
        }
        
        if ( aIntent == null ) {
            
            ScreenType aScreenType = null;
            if ( pTravelItem.getScreentype() != null ) {
                // Unlike in initAdapter, an unknown name here throws out of this method uncaught.
                aScreenType = ScreenType.valueOf ( pTravelItem.getScreentype() );
            }//if
                        
            if ( aScreenType != null && aScreenType == ScreenType.menu_screen_booking ) {
                aIntent = new Intent();
                aIntent.setClass(this, BookingActivity.class);
                mContextMap.put ( pTravelItem , aIntent );
            } else {
                try {
                    aIntent = DisplayController.handle ( getApplicationContext() , pTravelItem );
                    mContextMap.put ( pTravelItem , aIntent );
                } catch ( Exception ex ) {
                    Log.e ( StartActivityTest.class.getName() , "failed to show load travelitem context" , ex );
                }//try/catch
            }//if/else
        }//if
        
        return aIntent;
    }//lookupContext
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void onItemClick ( AdapterView<?> adapterView , View view , int position , long id ) {
        
        // The item comes from the adapter behind the clicked view; a null intent means resolution
        // failed, and the tap is ignored.
        TravelItem aTravelItem = ( TravelItem ) adapterView.getItemAtPosition ( position );
        Intent aIntent = lookupContext ( aTravelItem );
        if ( aIntent != null ) {
            startActivity ( aIntent );
        }
        
    }//onItemClick
    
    
    /**
     * Reads a content resource, takes its first item and opens TravelDetailDialog with the title
     * under "tlc.title" and the item under "tlc.travelitem"; an empty item list throws and is only
     * logged.
     */
    private void showTravelDialog ( int pContentResource , String pDescription ) {
        try {
            TravelContent aTravelContent = TravelContentRepository.readContent ( getResources() , pContentResource , null );
            TravelItem aTravelItem = aTravelContent.getTravelItems() . get ( 0 );
            Intent aIntent = new Intent ( this , TravelDetailDialog . class );
            aIntent.putExtra ( "tlc.title" , pDescription );
            aIntent.putExtra ( "tlc.travelitem" , aTravelItem );
            startActivity ( aIntent );
        } catch ( Exception ex ) {
            Log.e ( StartActivityTest . class . getName() , "failed to load detail screen" , ex );
        }//try/catch
    }//showTravelDialog
    
    private void showAround () {
        FooterHelper.showAround ( this );
    }


    private void showImpressions () {
        Intent aIntent = new Intent ( this , ImpressionOverviewActivity . class );
        startActivity ( aIntent );
    }
    
    private void showWatchlist() {
        Intent aIntent = new Intent( this, WatchlistOneActivity.class);
        startActivity( aIntent );    	
    }
    
    void showLocaleSettings () {
        // Opens the system locale settings screen.
        Intent aIntent = new Intent ( Settings.ACTION_LOCALE_SETTINGS );
        startActivity ( aIntent );
    }


	@Override
	public void onClick(View v) {
		// The clicked view must be a Button whose tag holds a TravelItem, else the casts throw
		// ClassCastException.
		Button myButton = (Button) v;		
		TravelItem aTravelItem = (TravelItem)myButton.getTag();
		Intent aIntent = lookupContext(aTravelItem);
		if (aIntent != null) {
			startActivity(aIntent);
		}
		Log.d("Gedrueckt", "ja " + aTravelItem.getHeadline());
	}        
}//StartActivityTest
