/*
 * Shows the hotels available for a booking request whose parameters arrive as extras on the
 * starting intent. On creation a background thread fetches availability XML, matches the returned
 * hotel codes against hotel content read from a raw resource, and builds a list adapter. The UI
 * thread then binds that adapter and acts on the two flags the loader may have set: it shows an
 * alert when nothing was found, or opens the start screen after a failed request. Tapping a row
 * opens the booking item screen through a cached intent with the session id added. Location
 * updates on the adapter are switched on in onResume and off in onPause.
 */
package com.wellatix.android.guide.ao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.HeaderHelper;
import com.wellatix.android.guide.ao.helper.MenuHelper;
import com.wellatix.android.guide.ao.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.ao.menuadapter.MenuScreenBookingListAdapter;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list's click listener and as the dismiss listener of the nothing-found alert.
 */
public class BookingAvailActivity extends ListActivity implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener

{

	// Contains the adapter used for lazy loading the list with travel items.
	private AbstractLocationAwareAdapter mListAdapter;
	// Caches the intent created for each travel item.
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	// Item shown in the header.
	private TravelItem mIntroItem;
	// The title set again when resuming.
	private String mTitle;
	// Set to true to fast-scroll in this list.
	private boolean mFastScrollEnabled;
	
	/**
	 * Sent unchanged as the From query value; to is sent as To.
	 */
	private long from;
	private long to;
	/**
	 * Sent with the availability request and added to each item intent on click.
	 */
	private String session_id;
	private String categoryCode;
	private int numberOfGuests;
	private TextView textv ;
	// boolean handler flags
	private boolean internetProblem = false;
    /**
     * Set by initAdapter on the loader thread and read on the UI thread. When true, initList shows
     * an alert, and onResume, onRestart and onDismiss close the screen; internetProblem instead
     * sends the user to the start activity.
     */
    private boolean nothingfound = false;
    	
	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle icicle)
	{
		super.onCreate(icicle);

		// Must precede setContentView, which runs inside init(), or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		mFastScrollEnabled = true;
		mTitle = getString(R.string.booking_second_step_title);
		setTitle(mTitle);
		init();

	

	}

	// Show the loaded travel item in the list.
	void initList()

	{			
		// Uses mIntroItem, which no shown code assigns.
		new HeaderHelper(this).setupHeader(mIntroItem);
		final ListView aListView = getListView();
		// Enabled before the adapter is attached, so location-based sorting can start with the
		// first rows.
		mListAdapter.enableLocationUpdates();
		aListView.setAdapter(mListAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(mFastScrollEnabled);
		// setCancelable(false) leaves the button as the only way out; the button click dismisses
		// the dialog, and onDismiss then finishes the activity.
		if (nothingfound)
		{
			   AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(getString(R.string.nothing_available))
			           .setCancelable(false)
			           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	
			                         }
			           });
			    AlertDialog alert = builder.create();
			    alert.setOnDismissListener(this);
			    alert.show();
		        	
		}
		
		
		if (internetProblem)
	       {
     		    // Starts the start activity with an Internet extra.
     		    Intent aIntent = new Intent(this,MenuHelper.getStartActivity(this));
				aIntent.putExtra("Internet", "Internet Problem" );
				startActivity(aIntent);
		  }
	}

	// Requests the available hotels and builds the list adapter from the response.
	void initAdapter() {
	    
		     // Blocking network call, so it runs only on the loader thread. The session id and
		     // category code are URI-encoded, the numbers are appended as they are, and a null
		     // result is treated as a connection failure.
		     String xmlAsString = BookingHelpers.getXmlFrom("http://map.guide-backend.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID=" +Uri.encode(session_id) +
												   "&RoomCode=" + Uri.encode(categoryCode) + 
												   "&From=" + from +
												   "&To=" + to +
												   "&NumberOfGuests=" + numberOfGuests +
												   "&request_id=getAvailabilities",this,this);
	
	// A single empty placeholder item keeps the list non-empty while initList leaves for the start
	// activity.
	if (xmlAsString == null)
	  {
					
							List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
							listForAdapter.add(new TravelItem());
							mListAdapter = new MenuScreenBookingListAdapter(this, R.layout.menu_screen_booking_list, listForAdapter);
							mListAdapter.setCallback(this);
							mListAdapter.setSortByDistance(true);
							mListAdapter.enableLocationUpdates();
							internetProblem = true;
            
	}else{
					
				 //extract Data
				 	String codes[] = BookingHelpers.getfromXML(xmlAsString,"HotelCode",this);
				 	// The loop below reads nights and prices at the same index as the list
				 	// position, so the item list must follow the order of codes.
				 	String nights[] = BookingHelpers.getfromXML(xmlAsString,"Nights",this);
	                String prices[] = BookingHelpers.getfromXML(xmlAsString,"Price",this);
				
				 // No HotelCode elements in the response means nothing is available, handled in
				 // the else branch.
				 if (codes != null) {
                	Log.d("HotelCode", codes[0]);
                	 
                	try {
						final TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.hotels, null);
						Log.d("Codes","Hotel Codes " + codes[0]);
						List<TravelItem> listForAdapter= aStartContent.getTravelItemsFromCode(codes);
						// Moves each hotel's name into cat, puts the night count in headline and
						// sets the price. For example, an item with headline "Hotel A",
						// nights[0]="3" and prices[0]="240" ends with headline "3", cat "Hotel A"
						// and price "240".
						for (int i = 0; i < listForAdapter.size(); i++)
						{
							
							TravelItem hotelItem= listForAdapter.get(i);
							String hotelName = hotelItem.getHeadline();
							hotelItem.setPrice(prices[i]);
							hotelItem.setHeadline(nights[i]);
							hotelItem.setCat(hotelName);
							listForAdapter.set(i, hotelItem);
						}

						// Builds and caches the click intents up front so that taps later find
						// them in mContextMap.
						for (final TravelItem a : listForAdapter) {
							lookupContext(a);
						}
						mListAdapter = new MenuScreenBookingListAdapter(this, R.layout.menu_screen_booking_list, listForAdapter);
						mListAdapter.setCallback(this);
						mListAdapter.setSortByDistance(true);
						Log.d("Found Travelitems", new Integer(listForAdapter.size()).toString());
                				
                	} catch (Exception e){
                	 Log.d("Travelitem","hier" + e.getMessage() + e.getClass().toString() );
                	 e.printStackTrace();
                	 // Any failure while reading content or merging values ends with an empty
                	 // list, handled the same way as a failed request.
                	 mListAdapter = new MenuScreenBookingListAdapter(this, R.layout.menu_screen_booking_list, new ArrayList<TravelItem>(0));
                	 mListAdapter.setCallback(this);
                	 internetProblem = true;
                	}
                } else {
                
                	// Uses a different adapter and layout, with one blank-headline row behind the
                	// alert.
                	List<TravelItem> listForAdapter = new ArrayList<TravelItem>(0);
					TravelItem aTravelItem = new TravelItem();
					aTravelItem.setHeadline("");
					listForAdapter.add(aTravelItem);
					mListAdapter = new MenuScreen2Adapter(this, R.layout.menu_screen_2, listForAdapter);
					mListAdapter.setCallback(this);
					mListAdapter.setSortByDistance(true);
					nothingfound = true;
							
                }
	}
	        	
	}
	@Override
	protected Dialog onCreateDialog(int id)

	{

		// Ignores id, so every showDialog call gets the connection-problem dialog.
		Dialog dialog = new BookingDialogInternetProblem(this, "InternetConnection");
		dialog.setOwnerActivity(this);
		return dialog;

	}

	// Returns the intent for the supplied travel item, creating it on first use.
	synchronized Intent lookupContext(final TravelItem pTravelItem)

	{

		// Cached per TravelItem through HashMap, so the lookup depends on its equals and hashCode.
		// The method is synchronized because the loader thread and UI clicks both call it.
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null)
		{
			try
			{
				
				aIntent = new Intent();
				aIntent.setClass(this, BookingItemActivity.class);
				aIntent.putExtra("tlc.travelitem", pTravelItem);
				// Passes the item's first code; if this throws, the error is logged and null is
				// returned without caching.
				aIntent.putExtra("HotelCode", pTravelItem.getCodes()[0]);
				mContextMap.put(pTravelItem, aIntent);
			}
			catch (final Exception e)
			{
				Log.e(StartActivity.class.getName(), "failed to show load travelitem context", e);
			}
		}
		// A null return makes putExtra in onItemClick throw, and that method's catch then logs the
		// error.
		return aIntent;
	}

	void initFooter()
	{
		// Inflating replaces the stub, so a second call would find no stub and fail.
		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		final View aView = aViewStub.inflate();
		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		// Shows the step title, which onCreate sets before init runs.
		aTextView.setText(getTitle());
		FooterHelper.adaptHome(this, aView);

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Initalizing

	// Reads the booking parameters and loads the availabilities in a background thread.
	void init()

	{
		 // Key names are case-sensitive; a missing long or int reads as 0.
		 Bundle extras = getIntent().getExtras();
		  
		   from = extras.getLong("from");
		   to = extras.getLong("to");
		   session_id = extras.getString("session_id");
		   categoryCode = extras.getString("CategoryCode");
		   numberOfGuests = extras.getInt("NumberOfGuests");
		 
		 
		setContentView(R.layout.main_booking_avail);
		initFooter();
		// Stays visible until the runnable posted below hides it.
		setProgressBarIndeterminateVisibility(true);
		final Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the UI thread because it waits on the network.
				initAdapter();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						initList();
						Log.d("Test","hier");
						setProgressBarIndeterminateVisibility(false);
					}
				});
				// Runs on the loader thread right after posting, so it is not ordered relative to
				// initList.
				initLocation();
			}
		}, "Loading and calculate");
		thread.start();

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// Showing next travel item context

	// The given item in the list view has been clicked, start the activity for it.
	public void onItemClick(final AdapterView<?> pAdapterView, final View pView, int pPosition, final long pId)

	{

		final TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);

		try {

			final Intent aIntent = lookupContext(aTravelItem);
			// putExtra replaces the same key, so repeated taps on a cached intent do not pile up
			// values.
			aIntent.putExtra("session_id",session_id);
			
			startActivity(aIntent);
		}
		catch (final Exception e)
		{
			Log.e(getClass().getName(), "failed to show next travel item", e);
		}
	}

	// Closes the screen when nothing was found, otherwise restores the title and re-enables location updates.
	@Override
	protected void onResume()

	{

		super.onResume();
		 // On the first resume, loading is still running and nothingfound is false; it is checked
		 // again when returning from another screen.
		 if (nothingfound)
		 {
			 finish();
		 }
		// The loader thread assigns the adapter, so it can still be null during the first resume.
		if (mListAdapter != null)
		{
			setTitle(mTitle);
			// Posting defers the call until onResume has returned on the main thread.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					mListAdapter.enableLocationUpdates();
				}
			});
		}
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("hier", "test");
		// Also covers coming back from the stopped state before onResume runs.
		if (nothingfound)
		 {
			 finish();
		 }
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (nothingfound)
		   {                  
			    finish();
		   }
		
	}




	void initLocation()

	{

		 LocationManager aLocationManager =(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		// initAdapter assigns mListAdapter in each of its branches before this runs on the same
		// thread.
		mListAdapter.init(aLocationManager);
	}

	// Disable location updates while paused.
	@Override
	protected void onPause()

	{

		super.onPause();
		if (mListAdapter != null)
		{
			// Posted to the main thread, mirroring onResume.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					mListAdapter.disableLocationUpdates();
				}
			});
		}
	}

}
