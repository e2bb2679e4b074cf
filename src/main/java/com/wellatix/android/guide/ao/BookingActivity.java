/*
 * Runs the first booking step, where the user picks a destination, sector type, guest count,
 * category and arrival and departure dates, then passes them on to BookingAvailActivity. The
 * destination spinner is filled either from a bundled travel-content resource, ranked against the
 * device's last known location, or with the single item passed in the intent. A change of
 * destination or type starts a worker thread that runs changeHelper to fetch categories over HTTP.
 * That thread then posts mUpdateResults to the UI-thread handler, which parses the XML into the
 * category spinner. The fields xmlKategories, session_id, categories and categoryCodes carry data
 * between these steps, and most of the steps lock monitor.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.LocationHelper;
import com.wellatix.android.guide.ao.menuadapter.CustomSpinner;
import com.wellatix.android.guide.ao.tlc.TravelContent;
import com.wellatix.android.guide.ao.tlc.TravelContentRepository;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BookingActivity extends Activity implements AdapterView.OnItemClickListener,Runnable {

	private String mTitle;
	/**
	 * Item taken from the intent extra "tlc.travelitem"; when non-null, the destination spinner is
	 * fixed to it and its own codes replace the lookup by destination name.
	 */
	private TravelItem mTravelItem;
	private Button mPickDate, mPickDate2;
	/**
	 * Arrival date (first three) and departure date (last three), with the month zero-based as
	 * Calendar gives it.
	 */
	private int mYear, mMonth, mDay, mYear2, mMonth2, mDay2;
	/**
	 * Dialog id for the arrival picker; the departure picker uses DATE_DIALOG_ID + 1.
	 */
	static final int DATE_DIALOG_ID = 0;
	private TravelContent mTravelContent;
	/**
	 * Stays true until the first changeType call made without a passed-in item, which is swallowed
	 * so the selection event raised while the spinners are set up does not start a fetch.
	 */
	private boolean firstloaded = true;
	private int mTlcResourceId;
	
	private final static int MENU_SEARCH  = 1; 
	private final static int MENU_LOCATION_CONFIG  = 2; 
	
	/**
	 * Raw category XML from changeHelper, or null after a failed fetch; updateResultsInUi reads
	 * it.
	 */
	private String xmlKategories;
	private String xmlTemp;
	/**
	 * categoryNames and categories have a placeholder at index 0, but categoryCodes does not, so
	 * category spinner row p maps to categoryCodes index p-1.
	 */
	private String[] categoryNames;
	private String[][] categories;
	private Vector<String> categoryCodes;
	private Spinner sDest, sType, sGuests, sCat;
	Timestamp from, to;
	private String session_id;
	ProgressDialog dialog;
	/**
	 * Upper bound, in the units of getDistanceInMetre, for an item to count as the current
	 * location.
	 */
	private int maxDistance = 400000;
	/**
	 * True when a nearby item was found; row 0 of the destination spinner then stands for the
	 * current position and counts as a valid choice.
	 */
	boolean aktStandort = false;
	private ProgressBar progress;
	
	private Object monitor;
	 @Override
     public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         // Must exist before init runs, because tlcToSpinner and fillSpinnerbyHotel synchronize on
         // it and a null lock would throw.
         monitor = new Object();
         
         setContentView(R.layout.main_booking);
         // The title has to be set first because initFooter copies getTitle into the footer.
         setTitle(getString(R.string.booking_first_step_title));
         
         initFooter();
         init();
     }
	
	 Map<String, List<TravelItem>> mChildItemsMap;
     List<TravelItem> mTopItems;
     
     @Override
     public void run() {
        // Repeats the destination fill and date reset done by init, so the same setup can run as a
        // Runnable.
        if(mTravelItem==null){
         tlcToSpinner(R.raw.city, sDest);
        }else {
            fillSpinnerbyHotel(sDest);
        }
        initTimePicker();
     }
     
     /**
      * Created when the activity is constructed on the UI thread, so anything posted to it runs
      * there.
      */
     final Handler mHandler = new Handler(); //Handler fuer die Verwendung des UI-Threads
     
     // Runs on the UI thread once the categories have been loaded
     final Runnable mUpdateResults = new Runnable() {
         public void run() {
             updateResultsInUi();
         }
     };
     
     /**
	   * Wir habebn unseren Eigenen UI-Thread geaowner (UI Toolkit wird manipuliert). Hier werden speziell die
	   * Layoutmanipulationen vorgenommen, also unsere Adapter-Pattern werden dem AdapterView mitgegeben.
	   */
	  private synchronized void updateResultsInUi() {
	  	// Categories appear only when both the XML and a session id are present; otherwise the
	  	// spinner is cleared and the user is told no categories exist.
	  	synchronized (monitor) {
		      if (xmlKategories != null && !xmlKategories.equals("") && session_id != null)  {
		      	// The four-argument overload is used for its side effect of filling categoryNames
		      	// and categories; its returned adapter is discarded and CustomSpinner is built
		      	// from those arrays.
		      	getAdapterFromXMl(xmlKategories, "data", "CategoryName", "CategoryType");
		      	sCat.setAdapter(new CustomSpinner(this, R.layout.custom_spinner_adapter, categoryNames, categories));		      
		      } else {
		      	sCat.setAdapter(null);
		      	Toast.makeText(this, this.getString(R.string.no_categories), 3 ).show();
		      }
		}
	  }
    
    public synchronized void tlcToSpinner(int resource, Spinner spinner) {
    	synchronized (monitor) {
    	try {
    	TravelContent aContent = TravelContentRepository.readContent(getResources(),resource, null);
    	mTravelContent = aContent;
    	
		// Distances are computed only for the city resource; other resources are listed unranked.
		if (resource == R.raw.city){
	    	LocationManager aLocationManager = (LocationManager) this
	        .getSystemService(Context.LOCATION_SERVICE);

	    if (aLocationManager != null){
	        Criteria aCriteria = new Criteria();
	        
	        // Only enabled providers are considered; with none, the lookup returns null and no
	        // distances are applied.
	        String aProvider = aLocationManager.getBestProvider(aCriteria, true);
	        if (aProvider != null){
	            Location aLocation = aLocationManager.getLastKnownLocation(aProvider);
	            if (aLocation != null){
	                LocationHelper.calculateDistance(mTravelContent.getTravelItems(), aLocation);
	            }
	        }
	    }
	    
		}
    	//refresh
    	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
        List<TravelItem> aAll = aContent.getTravelItems();
        
        // Snapshot of the items taken before the nearest item may be appended, so the spinner rows
        // below never include that extra entry.
        TravelItem[] travelItems = aAll.toArray(new TravelItem[aAll.size()]);
        int min = maxDistance;
        aktStandort = false;
        TravelItem nearestItem = null;
        for(int i = 0; i < travelItems.length; i++){
        	Log.d("Entfernung", " " + travelItems[i].getDistanceInMetre());
        	// Keeps the smallest non-zero distance below maxDistance; with distances 0, 12000,
        	// 5000 and 500000, the 5000 item wins, 0 is ignored and 500000 exceeds the limit.
        	if (travelItems[i].getDistanceInMetre() < maxDistance && travelItems[i].getDistanceInMetre() < min && travelItems[i].getDistanceInMetre() != 0){
        		aktStandort = true;
        		min = travelItems[i].getDistanceInMetre();
        		nearestItem = travelItems[i];
        	}            
        }

        if (aktStandort){
        	// The nearest item is appended only to the content list, after the snapshot, so it
        	// does not change the spinner rows.
        	mTravelContent.getTravelItems().add(nearestItem);
        	Log.d("Standort", " " + nearestItem.getHeadline());
        	Log.d("Entfernung", " " + nearestItem.getDistanceFormatted());
        	// Row 0 is always a label (current position or choose), so real destinations start at
        	// row 1.
        	adapter.add(getString(R.string.position));
        }else 
        	adapter.add(getString(R.string.choose));
        
        for(int i = 0; i < travelItems.length; i++){
        		adapter.add(travelItems[i].getHeadline());            
        }
		spinner.setAdapter(adapter);     	 
    	}catch(Exception ex) {
    	Log.e(getClass().getName(), "failed to load main intro", ex);
    	}
    	}
    }
    
    void init() {
        Bundle aBundle = getIntent().getExtras();
    	if (aBundle != null){
    	     mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
    	 }
    	
    	sDest = (Spinner) findViewById(R.id.menu_screen_booking_spinner);
    	sType = (Spinner) findViewById(R.id.spinner_type);
    	sGuests = (Spinner) findViewById(R.id.spinner_persons);
    	sCat = (Spinner) findViewById(R.id.spinner_categ);
    	// Only destination and type get selection listeners here; guests and category get none.
    	sDest.setOnItemSelectedListener(new SelectListener(this));
    	sType.setOnItemSelectedListener(new SelectListener(this));
    	
    	if(mTravelItem==null){
    		tlcToSpinner(R.raw.city, sDest);
    	} else {
    		fillSpinnerbyHotel(sDest);
    	}
     	initTimePicker();
    }
    /**
     * 99 marks that no previous selection has been recorded yet.
     */
    private int oldSpinner = 99;
    private int oldTypeSpinner = 99;
    private synchronized void fillSpinnerbyHotel(Spinner spinner) {
    	synchronized (monitor) {
    	ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Row 0 is the placeholder and row 1 is the passed-in item, which is then preselected.
    	adapter.add(getString(R.string.choose));
    	adapter.add(mTravelItem.getHeadline());
    	spinner.setAdapter(adapter); 
    	//1 ist hartcodiert - der change Listener wird nicht mehr benoetigt
    	spinner.setOnItemSelectedListener(null);
    	spinner.setSelection(1);
    	// Recording position 1 here means a later type change still passes the oldSpinner != 99
    	// test in changeType.
    	oldSpinner=1;
    	spinner.setClickable(false);
    	}
    }

	void initTimePicker() {
    	TextView text = (TextView) findViewById(R.id.menu_screen_booking_text);
    	String[] texts = {"test"};
    	mPickDate = (Button) findViewById(R.id.pickDate);
    	mPickDate2 = (Button) findViewById(R.id.pickDate2);
    	mPickDate.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			showDialog(DATE_DIALOG_ID);
    		}
    	});
    	mPickDate2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			showDialog(DATE_DIALOG_ID + 1);
    		}
    	});
    	// Defaults are today for arrival and tomorrow for departure; Calendar.add rolls the month
    	// and year, so the last day of a year is followed by the first day of the next.
    	final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH);
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
    }
    
    /**
     * Loads the city content without computing distances or touching any spinner.
     */
    void initReadTLC() {
    	try {
    		mTravelContent = TravelContentRepository.readContent(getResources(), R.raw.city, null);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    private void updateDisplay() {
    	// This Timestamp constructor takes the year minus 1900 and a zero-based month; the time is
    	// set to midnight.
    	from = new Timestamp(mYear-1900 , mMonth , mDay ,0 ,0 ,0 ,0 );
    	to= new Timestamp(mYear2-1900 , mMonth2 , mDay2 ,0 ,0 ,0 ,0 );
		// Labels read day.month.year with the month shown one-based, so mDay 5 and mMonth 0
		// display as 5.1. followed by the year.
		mPickDate.setText(
				new StringBuilder()
				.append(mDay).append(".")
				.append(mMonth + 1).append(".")
				.append(mYear).append(" "));
		mPickDate2.setText(
				new StringBuilder()
				.append(mDay2).append(".")
				.append(mMonth2 + 1).append(".")
				.append(mYear2).append(" "));
    }

    void initFooter(){
        // A ViewStub can be inflated only once and is then removed from the layout, so this must
        // run a single time per layout.
        ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
        aViewStub.setLayoutResource(R.layout.footer_text);
        View aView = aViewStub.inflate();

        TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
        aTextView.setText(getTitle());
        
        FooterHelper.adaptHome(this, aView);
    }
    
    public void changeType(final int type){
    	synchronized (monitor) {
	    	// The first call without a passed-in item only clears firstloaded.
	    	if (((firstloaded) && (mTravelItem==null)))
	    		{ firstloaded = false;
	    		}
	    	else if ((oldSpinner != sDest.getSelectedItemPosition() && sDest.getSelectedItemPosition() != 0 )||
	    			(aktStandort && oldSpinner != sDest.getSelectedItemPosition()) ||
	    			(oldTypeSpinner != sType.getSelectedItemPosition() && oldSpinner != 99))
	    	{
	    		oldSpinner= sDest.getSelectedItemPosition();

	    Log.d("startDialog", "hier");
	    			
	    			 // The progress dialog is shown on the UI thread before the worker starts, and
	    			 // the worker closes it when it finishes.
	    			 dialog = ProgressDialog.show(BookingActivity.this,
	    		              "", "Loading. Please wait...", true);
	    			
	            new Thread() {
	                public void run() {
	              	  try{	    			    	  
			    	      // changeHelper holds monitor for the whole network call, so other
			    	      // monitor-locked methods wait until it returns.
			    	      changeHelper();
			    				
	              	  } catch (Exception e) {
		                    Log.e("tag", " " + e.getMessage());
		                }
	              		// Posted even after a failure, so the UI always refreshes; a null
	              		// xmlKategories then clears the category spinner.
	              		mHandler.post(mUpdateResults);
	              	  		Log.d("hier", "dismiss dialog");
	              	  		dialog.dismiss();
	                }
	            }.start();
	    	}
    	}
    }
    
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }
    
    public synchronized void changeHelper(){
    	synchronized (monitor) {
    	try{
        	String[] HotelCodes;
		// Codes come either from looking up the selected destination text in the travel content or
		// from the passed-in item.
		if(mTravelItem==null){
			HotelCodes = BookingHelpers.hotelCodesfromTLC(mTravelContent, sDest.getSelectedItem().toString(), this);
        }else{
        	HotelCodes = mTravelItem.getCodes();
        }
    	String HotelCodesString = "";
    	// For codes {A, B} this builds "HotelCode[]=A&HotelCode[]=B&", and the trailing & lets
    	// SectorType follow directly.
    	for(int g=0; g<HotelCodes.length; g++){
    	HotelCodesString = HotelCodesString + "HotelCode[]="+HotelCodes[g]+"&";
    	}

    	String xmlAsString = BookingHelpers.getXmlFrom("http://map.hotel-guide.example/guide/hotels/proxy_android.php?"+ 
     			HotelCodesString +
     			"SectorType="+
     			sType.getSelectedItemId()+
     			"&request_id=getCategoriesByHotels", this.getApplicationContext(), true);
    	xmlKategories = xmlAsString;
    	// The session id is the PHPSESSID attribute of the first result element, or null if the
    	// XML cannot be parsed or has no such element.
    	session_id = getAttributeFromXML(xmlAsString, "result", "PHPSESSID");
    	Log.d("hier", "Fertig mit change helper");
       	} catch (Exception e){
    		// Null marks the failure for updateResultsInUi, which then shows no categories.
    		xmlKategories = null;
    		Log.d("Message", " " + e.getMessage());
    	}
       	 }
    	}
    
  /**
   * Parses the whole string and reads the attribute from the first element with the given tag; any
   * exception, including a missing element, yields null, while a missing attribute gives the empty
   * string the DOM returns.
   */
  public String getAttributeFromXML(String xmlAsString, String tagname, String attribute){
    	 String result = null; 
		 try {
           DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           DocumentBuilder db = dbf.newDocumentBuilder();
           InputSource inputSource = new InputSource();
           inputSource.setCharacterStream(new StringReader(xmlAsString));

           Document doc = db.parse(inputSource);
           
           Element element = (Element)doc.getElementsByTagName(tagname).item(0);
           result = element.getAttribute(attribute);
		 } catch (Exception e) {
			 
		 }
		 return result;
	  }
  
  /**
   * Builds a name-only adapter with a leading placeholder row and refills categoryCodes from each
   * data element's CategoryCode; a parse failure returns an empty adapter.
   */
  public ArrayAdapter<CharSequence> getAdapterFromXMl(String xmlAsString, String tagname, String innerTagName){
	  try {
           DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           DocumentBuilder db = dbf.newDocumentBuilder();
           InputSource inputSource = new InputSource();
           inputSource.setCharacterStream(new StringReader(xmlAsString));

           Document doc = db.parse(inputSource);
           
           NodeList nodes = doc.getElementsByTagName(tagname);
    	  ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
           if(nodes.getLength() == 0){
        	   adapter.add(this.getString(R.string.no_categories));
           } else {
        	   adapter.add(this.getString(R.string.choose));
           }
           
           categoryCodes = new Vector<String>(); 
           for(int g=0; g<nodes.getLength(); g++){
        	   Element element = (Element) nodes.item(g);
        	   Element innerElement = (Element) element.getElementsByTagName(innerTagName).item(0);
        	   
        	   adapter.add(getCharacterDataFromElement(innerElement));
        	   Element codeElement = (Element)element.getElementsByTagName("CategoryCode").item(0);
        	   TextView textView = (TextView) findViewById(R.id.text);
        	   categoryCodes.add(getCharacterDataFromElement(codeElement));
           }
            
            return adapter;
       } catch (Exception e) {
           ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           e.printStackTrace();
           return adapter;
       }
	  }
  
  /**
   * With two data elements, categories and categoryNames get three rows: row 0 is the placeholder
   * and rows 1 and 2 hold each element's name and second-tag text, while categoryCodes gets two
   * entries.
   */
  public ArrayAdapter<CharSequence> getAdapterFromXMl(String xmlAsString, String tagname, String innerTagName, String secondTagname){
	  try {
           DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           DocumentBuilder db = dbf.newDocumentBuilder();
           InputSource inputSource = new InputSource();
           inputSource.setCharacterStream(new StringReader(xmlAsString));

           Document doc = db.parse(inputSource);
           
           NodeList nodes = doc.getElementsByTagName(tagname);
    	  ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
           if(nodes.getLength() == 0){
        	   adapter.add(this.getString(R.string.no_categories));
        	   // With no data elements, a single row carries the no-categories label and
        	   // categoryCodes stays empty.
        	   categories = new String[1][2];
        	   categories[0][0] = getString(R.string.no_categories);
        	   categories[0][1] = "";
        	   categoryNames = new String[1];
        	   categoryNames[0] = "";
           } else {
        	    categories = new String[nodes.getLength()+1][2];
        	    categoryNames = new String[nodes.getLength()+1];
        	    categoryNames[0] = "";
        	    categories[0][0] = getString(R.string.choose);   
        	    categories[0][1] = "";
        	    
        	    adapter.add(this.getString(R.string.choose));
           }
           categoryCodes = new Vector<String>(); 
           for(int g=0; g<nodes.getLength(); g++){
        	   Element element = (Element) nodes.item(g);
        	   NodeList inner = element.getElementsByTagName(innerTagName);
        	   NodeList second = element.getElementsByTagName(secondTagname);
        	   Element innerElement = (Element)(inner.item(0));
        	   Element secondElement = (Element)second.item(0);
        	   // in Array speichern 
        	   categories[g+1][0] = getCharacterDataFromElement(innerElement);
        	   categoryNames[g+1] = getCharacterDataFromElement(innerElement);
        	   
        	   categories[g+1][1] = getCharacterDataFromElement(secondElement);
        	   
        	   adapter.add(getCharacterDataFromElement(innerElement));
         	   NodeList categoryCode = element.getElementsByTagName("CategoryCode");
        	   Element codeElement = (Element)categoryCode.item(0);
        	   categoryCodes.add(getCharacterDataFromElement(codeElement));
           }
            return adapter;
       } catch (Exception e) {
           // On failure the returned adapter is empty, and the fields keep whatever had been
           // assigned before the exception.
           ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           e.printStackTrace();
           return adapter;
       }
	  }
  
  /**
   * Returns the text of the first child when it is a text or CDATA node, and "?" otherwise; a null
   * element throws, which the callers' catch blocks absorb.
   */
  public static String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    if (child instanceof CharacterData) {
	       CharacterData cd = (CharacterData) child;
	       return cd.getData();
	    }
	    return "?";
	  }

    /**
     * Activity keeps managed dialogs per id, so this runs only on the first showDialog for each
     * id; ids other than the two picker ids get null.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog returnDialog = null;
        switch (id) {
        case DATE_DIALOG_ID:
            returnDialog =  new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
            break;
        case DATE_DIALOG_ID + 1:
            returnDialog =  new DatePickerDialog(this,
                    mDateSetListener2,
                    mYear2, mMonth2, mDay2);
        break;
        }
        return returnDialog;
    }
    
    /**
     * Stores the picked arrival; if it is not before the departure, the departure moves to the
     * next day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                to = new Timestamp(mYear2 , mMonth2 , mDay2 ,0 ,0 ,0 ,0 );
                from = new Timestamp(mYear, mMonth, mDay ,0 ,0 ,0 ,0 );
                if (from.getTime() >= to.getTime()){
                	Calendar c = Calendar.getInstance();
                	// A lenient Calendar rolls day + 1 past the month end, so day 31 of a 31-day
                	// month becomes day 1 of the next month.
                	c.set(mYear, mMonth, mDay + 1);
                	mYear2 = c.get(Calendar.YEAR);
                	mMonth2 = c.get(Calendar.MONTH);
                	mDay2 = c.get(Calendar.DAY_OF_MONTH);
                }
                to = new Timestamp(mYear2 , mMonth2 , mDay2 ,0 ,0 ,0 ,0 );
                updateDisplay();
            }
        };
    /**
     * A departure earlier than the arrival is rejected with a toast and the old departure kept; an
     * equal date is accepted here but refused later by buttonClicked.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener2 =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year2, 
                                  int monthOfYear2, int dayOfMonth2) {
            	to = new Timestamp(year2 , monthOfYear2 , dayOfMonth2 ,0 ,0 ,0 ,0 );
                from = new Timestamp(mYear, mMonth, mDay ,0 ,0 ,0 ,0 );
                if (to.getTime() < from.getTime()){
                	int duration = Toast.LENGTH_SHORT;
            		Context context = getApplicationContext();
            		Toast toast = Toast.makeText(context, getString(R.string.dates_wrong), duration );
            		toast.show();
                } else {
	            	mYear2 = year2;
	            	mMonth2 = monthOfYear2;
	            	mDay2 = dayOfMonth2;
	                updateDisplay();
            	}
            }
        };
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }
    
	/**
	 * Checks run in order (destination, category, dates), and only the first failing check shows a
	 * toast.
	 */
	public void buttonClicked(View v){
		// Row 0 is a placeholder unless a nearby location was found, in which case row 0 is a
		// valid choice.
		if ((sDest.getSelectedItemPosition()==0) && (!aktStandort)){
	        Toast.makeText(this, this.getString(R.string.choose_city), 3 ).show();   
	      } else if (sCat.getSelectedItemPosition()<=0){
	        Toast.makeText(this, this.getString(R.string.choose_cat), 3 ).show();   
	       	} else if (from.getTime() >= to.getTime()){
	    		Toast.makeText(this, this.getString(R.string.dates_wrong), 3 ).show();
			} else {	      	       
			Intent aIntent = new Intent();
			aIntent.setClass(this, BookingAvailActivity.class);
			// Dates are passed as whole seconds since the epoch.
			aIntent.putExtra("from", from.getTime()/1000);
			aIntent.putExtra("to", to.getTime()/1000);
			aIntent.putExtra("session_id", session_id);
			// The selected item id plus one is sent as the guest count.
			aIntent.putExtra("NumberOfGuests", (int)sGuests.getSelectedItemId()+1);
			// Minus one skips the placeholder row, which has no entry in categoryCodes.
			aIntent.putExtra("CategoryCode", categoryCodes.get((int)sCat.getSelectedItemId()-1));
			startActivity(aIntent);
	       }
		}
	
}
