/*
 * Shows the bookable extras for a hotel and turns the user's picks into a request string for the
 * booking summary step. The item list is fetched and parsed on a background thread, and then the
 * UI thread builds a table with one block of rows per item. Each item's list index is reused as
 * the id of its checkbox, spinner and date button. Change listeners use that id to write the
 * chosen count and dates back into the same Item objects, and continue_booking later reads them
 * from there. The date dialog state (_options, _selections, choosedAtTheMoment) is shared between
 * onCreateDialog and onClick(DialogInterface, int).
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.content.DetailList;
import com.wellatix.android.guide.ao.content.Item;
import com.wellatix.android.guide.ao.content.ItemAdapter;
import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.tlc.TravelItem;
import com.wellatix.android.guide.ao.tlc.WatchOneRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Registers itself as the listener for the generated checkboxes, spinners and date buttons, and
 * for the date dialog's OK action.
 */
public class BookingItemActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{
	private ItemAdapter mListAdapter;
	private TravelItem mTravelItem;
	private WatchOneRepository mWatchlistHandler;
	/**
	 * Items parsed from the server reply; each position is also the view id of that item's
	 * controls.
	 */
	private Vector<Item> itemliste;
	private CharSequence[] _options;
    boolean[] _selections;
    private int choosedAtTheMoment;
    /**
     * Parallel to itemliste: initList adds exactly one entry per item, a date TextView or null, so
     * index i always belongs to item i.
     */
    private Vector<TextView> viewdates;
    private String session_id; 
	@Override
	public void onCreate(Bundle icicle) 
	{	
		viewdates = new Vector<TextView>();
		super.onCreate(icicle);	
		Bundle aBundle = getIntent().getExtras();
		session_id = aBundle.getString("session_id");
		mTravelItem = (TravelItem)aBundle.get("tlc.travelitem");
		session_id = aBundle.getString("session_id");
		// The title must be set before init(), because initFooter copies getTitle() into the
		// footer text.
		setTitle(getString(R.string.booking_third_step_title));
		init();
		
	}
	
	
	@Override
    protected void onRestart() 
	{
    	super.onRestart();  	
    	
    	// An empty list makes initList jump straight to BookingSumActivity, so coming back here
    	// ends this screen instead of showing an empty table.
    	if (itemliste == null || itemliste.size() == 0) {
    		Log.d("AO", "AO Items onRestart itemliste ist leer");
    		this.finish();
    	}
    }
	
	void init()
	{
		
		// The loader thread calls initItems off the UI thread, then initList on the UI thread,
		// because initList reads itemliste and touches views.
		setProgressBarIndeterminateVisibility(true);	
	
		Thread thread = new Thread(new Runnable() { 
            public void run() 
            { 
                initItems(); 
                runOnUiThread(new Runnable(){ 
                           public void run(){ 
                             initList();
                             setProgressBarIndeterminateVisibility(false); 
                          } 
                        }); 
            } 
        }, "Loading and calculate"); 
        thread.start(); 		
		
		setContentView(R.layout.main_booking_item);	
			
		
		initFooter();

		mWatchlistHandler = new WatchOneRepository(getApplicationContext());
		initAdapter();
	
		
	    Button continue_booking = (Button)findViewById(R.id.itemadd);
		continue_booking.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				continue_booking();				
			}
			
			
		});
	     
	   

	}

	/**
	 * Inflates the footer stub with the text layout and shows the activity title in it.
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub)findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView)aView.findViewById(R.id.footer_text);
		aTextView.setText(getTitle());
		FooterHelper.adaptHome(this, aView);
	}


	void initAdapter() 
	{
		// Not good to use the members here
		List<Item> aItems = new ArrayList<Item>(); 
		mListAdapter = new ItemAdapter(this, R.layout.item_spinner, aItems);
	}
	
	/**
	 * Runs on the loader thread: it downloads the item XML for the session (URL-encoded) and the
	 * first of the travel item's codes, then parses it; itemliste stays null if parsing yields
	 * null.
	 */
	void initItems()
	{
		Log.d("AO", "AO Items initItems");
		
		String theItems = BookingHelpers.getXmlFrom("http://map.travelguide.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="+Uri.encode(session_id)+"&HotelCode="+mTravelItem.getCodes()[0]+"&request_id=getItems", getApplicationContext());

    	itemliste = BookingHelpers.getItemsFromXML(theItems, this);
    	if (itemliste != null)
    	for (Item item : itemliste)
    	{
    		Log.d("Item", 	" "+item.getName() + " " + item.getItemcode());
    		item.printDatesToLog();
    	}
    	
	}
	
	/**
	 * Builds the item table once itemliste is loaded, or forwards to the summary without an item
	 * string when there are no items.
	 */
	void initList() 
	{
		Log.d("AO", "AO Items initList");
		 TableLayout Tlayout=(TableLayout)findViewById(R.id.tlayout);
		 DisplayMetrics d_metricslist = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(d_metricslist);
	    
		if (itemliste == null || itemliste.size() == 0)
		{
			Log.d("AO", "AO Items initList itemliste ist leer");
			Intent aIntent = new Intent();
        	aIntent.setClass(this, BookingSumActivity.class);
        	aIntent.putExtra("session_id", session_id);
        	aIntent.putExtra("tlc.travelitem", mTravelItem);
        	startActivity(aIntent);
		}
		else
		{
			
			for (int i =0; i< itemliste.size(); i++)
			{
				Log.d("ItemAvail", " " + itemliste.get(i).getAvailibility());
				DisplayMetrics d_metricsitems = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(d_metricsitems);
				
				
				// Items of value type boolean, or with an availability of exactly 1, get a yes/no
				// checkbox (choice 0 or 1); all others get a count spinner.
				if (itemliste.get(i).getValueType().equals("boolean") || itemliste.get(i).getAvailibility() == 1)
				{
					TableRow Trow11=new TableRow(getApplicationContext());
			    	TextView textBox=new TextView(getApplicationContext());
			    	textBox.setText(itemliste.get(i).getName()+ " (" + itemliste.get(i).getPrice() + ")");
			    	textBox.setTextColor(getResources().getColor(R.color.itemstext));
			    	textBox.setTextSize(18);
			    	Trow11.addView(textBox);
			   	 	Tlayout.addView(Trow11);
					
					TableRow Trow1=new TableRow(getApplicationContext());
			    	TextView textBox1=new TextView(getApplicationContext());
			   	 	textBox1.setTextColor(getResources().getColor(R.color.itemstext));
			    	textBox1.setText(itemliste.get(i).getDescription());
			   	 	textBox1.setWidth(d_metricsitems.widthPixels-10);
			    	Trow1.addView(textBox1);
			   	 	Tlayout.addView(Trow1);		
					
	
			    	TableRow Trow2=new TableRow(getApplicationContext());
			    	LinearLayout layer2 = new LinearLayout(this); 
			    	CheckBox myCheckBox = new CheckBox(getApplicationContext());  
			    	layer2.addView(myCheckBox); 
			    	// The checkbox id is the item index, so onCheckedChanged can find the item.
			    	myCheckBox.setId(i);
			    	myCheckBox.setOnCheckedChangeListener(this);
			    	Trow2.addView(layer2);
			   	 	Tlayout.addView(Trow2);		
			   	 
			   	 	TableRow Trow3=new TableRow(getApplicationContext());
			    	LinearLayout layer3 = new LinearLayout(this);
			    	
			    	
					// Only items with dates get a date button and a selected-dates label; the
					// others store null in viewdates to keep the indexes aligned.
					if (itemliste.get(i).getDates() != null)
					{		    	
						TextView textBoxDate =new TextView(getApplicationContext());
						textBoxDate.setText(getString(R.string.date_button_textbox));
						textBoxDate.setTextColor(getResources().getColor(R.color.itemstext));
						layer3.addView(textBoxDate);
				    	Button BtnDate = new Button(this); 
				    	BtnDate.setOnClickListener(this);
				    	// The button id doubles as the dialog id passed to showDialog, which is
				    	// also the item index.
				    	BtnDate.setId(i);
					   	BtnDate.setText(getString(R.string.date_button));
					   	layer3.addView(BtnDate);
					   	TextView showdatechoosed =new TextView(getApplicationContext());
					   	showdatechoosed.setGravity(Gravity.TOP);
					   	showdatechoosed.setWidth(d_metricsitems.widthPixels/3);
					   	showdatechoosed.setEllipsize(TextUtils.TruncateAt.END);
					 
					   	layer3.addView(showdatechoosed);
					   	viewdates.add(showdatechoosed);
					}
					else
					{
						viewdates.add(null);
					}
					Trow3.addView(layer3);
			   	 	Tlayout.addView(Trow3);
			   	 	
				}
				else
				{
					TableRow Trow11=new TableRow(getApplicationContext());
				    TextView textBox=new TextView(getApplicationContext());
			    	textBox.setText(itemliste.get(i).getName()+ " (" + itemliste.get(i).getPrice() + ")");
			    	textBox.setTextColor(getResources().getColor(R.color.itemstext));
			    	textBox.setTextSize(18);
			    	Trow11.addView(textBox);
			   	 	Tlayout.addView(Trow11);
					
					TableRow Trow1=new TableRow(getApplicationContext());
			    	TextView textBox1=new TextView(getApplicationContext());
			    	textBox1.setText(itemliste.get(i).getDescription());
			   	 	textBox1.setTextColor(getResources().getColor(R.color.itemstext));
			    	textBox1.setWidth(d_metricsitems.widthPixels-10);
			    	Trow1.addView(textBox1);
			   	 	Tlayout.addView(Trow1);	
	
			    	TableRow Trow2=new TableRow(getApplicationContext());
			    	Spinner countSpinnerItems = new Spinner(this);  
			    	TextView textBoxSpinner =new TextView(getApplicationContext());
			    	textBoxSpinner.setText(getString(R.string.count_item));
			    	textBoxSpinner.setTextColor(getResources().getColor(R.color.itemstext));
			    	LinearLayout layer2 = new LinearLayout(this); 	
			    	layer2.addView(textBoxSpinner);
			    	layer2.addView(countSpinnerItems);
			    	Trow2.addView(layer2);
			   	 	Tlayout.addView(Trow2);		
			   	 	
			   	 	TableRow Trow3=new TableRow(getApplicationContext());
			    	LinearLayout layer3 = new LinearLayout(this);
			    	
			    	
					if (itemliste.get(i).getDates() != null)
					{		    	
						TextView textBoxDate =new TextView(getApplicationContext());
						textBoxDate.setText(getString(R.string.date_button_textbox));
						textBoxDate.setTextColor(getResources().getColor(R.color.itemstext));
						layer3.addView(textBoxDate);
				    	Button BtnDate = new Button(this); 
				    	BtnDate.setOnClickListener(this);
				    	BtnDate.setId(i);
					   	BtnDate.setText(getString(R.string.date_button));
					   	layer3.addView(BtnDate);
					   	TextView showdatechoosed =new TextView(getApplicationContext());
					   	showdatechoosed.setWidth(d_metricsitems.widthPixels/3);
					   	showdatechoosed.setEllipsize(TextUtils.TruncateAt.END);
					   	layer3.addView(showdatechoosed);
					   	viewdates.add(showdatechoosed);
					}
					else
					{
						viewdates.add(null);
					}
					Trow3.addView(layer3);
			   	 	Tlayout.addView(Trow3);		
			   	 	
					ArrayAdapter<CharSequence> mAdapter = new ArrayAdapter<CharSequence>(this,
							android.R.layout.simple_spinner_item);
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					      				
					Log.d("Avail", " " + itemliste.get(i).getAvailibility());
					// The loop bound is inclusive: availability 3 gives "0","1","2","3", so the
					// spinner position equals the count chosen.
					for (int y=0; y<= itemliste.get(i).getAvailibility(); y++)
					{										
						mAdapter.add(Integer.toString(y));
					}
					countSpinnerItems.setAdapter(mAdapter); 
					countSpinnerItems.setId(i);
					countSpinnerItems.setOnItemSelectedListener(this);
				}
				
				// A 2-pixel full-width line separates one item's block from the next.
				View ruler = new View(this);
		    	ruler.setBackgroundColor(getResources().getColor(R.color.line_items));
		    	Tlayout.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));

			}
		
			
			
		}
		
	}


	

	
	/**
	 * Builds detail entries from the travel item's description, one per line; "Pool:img" becomes
	 * text "Pool" plus second value "img". A line without a colon yields text only, and an empty
	 * line yields an entry with both values null. Any parts after the second colon are dropped.
	 * Contact, business hours and price follow under their header strings when present.
	 */
	private List<DetailList> createDetails() 
	{
		List<DetailList> aDetails		= new ArrayList<DetailList>();
		String[] Description = mTravelItem.getDescription().split("\n");
		   Log.d("Length",(new Integer(Description.length)).toString());
		   for (int i = 0; i < Description.length; i++) {
		       Log.d("Element",(Description[i]));
			   String[] desDetail = Description[i].split(":");
			   for (int y = 0; y < desDetail.length; y++) {
				   Log.d("Subelement " + y,(desDetail[y]));
				   
			   }
			   if (desDetail.length >1){
			    	Log.d("Text",desDetail[0]);
			    	Log.d("Bild",desDetail[1]);
			    aDetails.add(new DetailList(-1, desDetail[0], desDetail[1]));
			    
			    
			   } else {
				   // Splitting an empty line still gives one empty element, so desDetail[0] always
				   // exists.
				   if (!desDetail[0].equals("")){
				    aDetails.add(new DetailList(-1, desDetail[0], null));
				   } else {
					   aDetails.add(new DetailList(-1, null, null));
				   }
			   }
			       	
			   
			   
		   } 
		
		//contact
		if (mTravelItem.getContactData() != null){		
			aDetails.add(new DetailList(R.string.d_head_contact, mTravelItem.getContactData(), null));
		}
		//business hours
		if (mTravelItem.getBusinessHours() != null){			
			aDetails.add(new DetailList(R.string.d_head_businesshours, mTravelItem.getBusinessHours(), null));
		}
		//price
		if (mTravelItem.getPrice() != null){	

			aDetails.add(new DetailList(R.string.d_head_price, mTravelItem.getPrice(), null));

		}
		return aDetails;
	}
	
	
	/**
	 * Opens the dialer prefilled with the travel item's phone number via a tel: URI.
	 */
	void showPhone() 
	{
		Intent aIntent = new Intent(Intent.ACTION_DIAL);
		aIntent.setData(Uri.parse("tel:" + mTravelItem.getPhone()));
		startActivity(aIntent);
	}
	
	/**
	 * Opens a mail composer addressed to the travel item's email via a mailto: URI.
	 */
	void showEmail() 
	{
		Intent aIntent = new Intent(Intent.ACTION_SENDTO);
		aIntent.setData(Uri.parse("mailto:" + mTravelItem.getEmail()));
		startActivity(aIntent);
	}

	/**
	 * Opens the travel item's website URI with whichever app handles ACTION_VIEW.
	 */
	void showWebsite() 
	{
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse(mTravelItem.getWebsite()));
		startActivity(aIntent);
	}	
	
	/**
	 * Opens the travel item's video link with whichever app handles ACTION_VIEW.
	 */
	void showYouTube() 
	{
		Intent aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTravelItem.getVideolink()));
		startActivity(aIntent);
	}

	/**
	 * Starts ImpressionViewActivity and passes it the image resource id as an extra.
	 */
	void showImpressionView(int pImageResourceId)
	{
		Intent aIntent = new Intent(this, ImpressionViewActivity.class);
		aIntent.putExtra("imp.resourceid", pImageResourceId);
		startActivity(aIntent);
	}


	/**
	 * Only date buttons register this listener, and their id is the item index, so the dialog
	 * opened is that item's date picker.
	 */
	public void onClick(View v) {
		this.showDialog(v.getId());
		
		
	}
	@Override
    protected void onResume() {
            super.onResume();
            Log.d("Hier", "hier");
    }
    /**
     * Called once per id, because the Activity caches the dialog. It builds a multi-choice list of
     * the item's dates with a fresh selection array of the same length.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
    	_selections = new boolean[]{};
    	Log.d("Item geklickt", " " + id);
        _options = itemliste.get(id).getDates();
        
        _selections = new boolean[_options.length];
        choosedAtTheMoment = id;
        final CharSequence[] options = _options;
        final boolean[] selections = _selections;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle("Datum")
        .setMultiChoiceItems(_options, _selections, new DialogSelectionClickHandler())
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // showDialog keeps this dialog for its item: bring back that item and its arrays
                choosedAtTheMoment = id;
                _options = options;
                _selections = selections;
                BookingItemActivity.this.onClick(dialog, which);
            }
        });
        return builder.create();
    }

	/**
	 * Rebuilds the date label and the item's chosen dates from the current selection. Picking d1
	 * and d3 shows "d1,d3," and stores {d1, d3}.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Vector<String> choosedDates = new Vector<String>();
		viewdates.get(choosedAtTheMoment).setText("");
		for (int i = 0; i< _options.length; i++)
		{
			Log.d("Value" + choosedAtTheMoment, "test " + _selections[i]);
			if (_selections[i])
			{
				choosedDates.add((String)_options[i]);
				viewdates.get(choosedAtTheMoment).setText( viewdates.get(choosedAtTheMoment).getText() + (String)_options[i] + ",");
			}
		}
		// No selection stores null rather than an empty array; continue_booking uses that null to
		// detect a missing date.
		itemliste.get(choosedAtTheMoment).setChoosed_dates(choosedDates.isEmpty() ? null : choosedDates.toArray(new String[0]));
		itemliste.get(choosedAtTheMoment).printChoosedDatesToLog();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
	}


	/**
	 * The checkbox id is the item index; checked stores a count of 1 and unchecked stores 0.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d("Checkbox", " " + buttonView.getId());
		if(isChecked){
			itemliste.get(buttonView.getId()).setChoosed(1);
	      }else{
	    	  itemliste.get(buttonView.getId()).setChoosed(0);
	      }
	}


	/**
	 * The spinner's id is the item index, and the position is the count, because the entries start
	 * at "0".
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		itemliste.get(parent.getId()).setChoosed(position);
		Log.d("Spinner", " " + parent.getId());
		Log.d("Adapter", " " + position);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Serializes every item as "ItemCode[]=code;count;date1;date2&", for example
	 * "ItemCode[]=A1;2;d1;d2&". A trailing & follows each item, including the last.
	 */
	public void continue_booking()
	{
		boolean datesChoosed = true;
		String ItemforHttp = "";
		for (Item item : itemliste)
		{
			ItemforHttp = ItemforHttp + "ItemCode[]="+item.getItemcode()+";"+item.getChoosed();
			String[] dates = item.getChoosed_dates();
			// A chosen item that offers dates but has none picked shows a toast and blocks the
			// hand-off. The loop still goes on, so every such item gets its own toast.
			if (item.getChoosed() > 0 && dates == null && item.getDates() != null)
			{
				Toast toast = Toast.makeText(this, getString(R.string.choose_date) + " " + item.getName(), 4);
				toast.show();
				datesChoosed = false;
				
			}
				
			if (dates != null)
			{
				for (int i = 0; i < dates.length; i++)
				{
					ItemforHttp = ItemforHttp + ";"+dates[i];	
				}
			}
			ItemforHttp = ItemforHttp + "&";	
		}
		

			// The summary starts only if every chosen item that offers dates has dates picked;
			// otherwise the user stays here to fix them.
			if (datesChoosed)
			{
			Intent aIntent = new Intent();
	    	aIntent.setClass(this, BookingSumActivity.class);
	    	aIntent.putExtra("session_id", session_id);
	    	aIntent.putExtra("tlc.travelitem", mTravelItem);
	    	aIntent.putExtra("ItemforHttp", ItemforHttp);
	    	startActivity(aIntent);
			}

	}
	
	

	
	
}
