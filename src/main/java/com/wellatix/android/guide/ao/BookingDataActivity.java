/*
 * Collects the guest's booking details, shows the server's price summary and sends the
 * reservation, then shows the server's answer in a BookingDialog. init fills the form from the
 * SaveData application object and starts a thread that fetches the summary into a WebView and
 * reads the AGB link. buttonClicked checks the input and, only if every check passes, calls
 * loadData. loadData sends the request on a worker thread behind a ProgressDialog. Closing that
 * dialog calls onDismiss, which shows the result. onStop writes the form and any pending result
 * text back to SaveData, and onCreate and onRestart show that text again while it is still set.
 */
package com.wellatix.android.guide.ao;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.ao.helper.FooterHelper;
import com.wellatix.android.guide.ao.helper.LocationHelper;
import com.wellatix.android.guide.ao.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.ao.tlc.DisplayContext;
import com.wellatix.android.guide.ao.tlc.DisplayController;
import com.wellatix.android.guide.ao.tlc.TravelItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookingDataActivity extends Activity implements
		View.OnClickListener,DialogInterface.OnDismissListener 

		{
	private ListView aListView;

	private DisplayContext mDisplayContext;

	private boolean mSearchEnabled, mLocationEnabled;

	private boolean mFastScrollEnabled;

	private static final int MENU_SEARCH = 1;

	private static final int MENU_LOCATION_CONFIG = 2;

	private String session_id;

	private MenuScreen2Adapter mListAdapter;

	private TravelItem mIntroItem;

	private String mTitle;
	/**
	 * Cache filled by lookupContext, keyed by travel item.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	private String agbLink;
	/**
	 * Whether the result dialog shows its back button; the fallback paths in loadData set it to
	 * true.
	 */
	private boolean backForDialog=false;
	String[] countries_codes;
	final List<String> StringListe = new LinkedList<String>();

	/**
	 * Result text built by the loadData thread, passed to the dialog in onDismiss and then reset
	 * to empty.
	 */
	private String textForDialog="";
	/**
	 * Application-wide object that keeps the form values and the pending dialog text after this
	 * activity instance is gone.
	 */
	private SaveData saveData;
	
	/**
	 * Progress dialog whose dismissal fires onDismiss, which opens the result dialog.
	 */
	private ProgressDialog dialog;
	Dialog newDialog;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

	
				// Must be assigned before init, which reads isSaved and the stored fields from it.
				saveData=(SaveData)this.getApplicationContext();
				// A non-empty stored text means a result dialog was still open when an earlier
				// instance stopped, so it is shown again.
				if(saveData.getTextforDialog().equals("")==false)
				{
				Log.d("BookingDataActivity", "AO BookingDataActivity onCreate start BookingDialog");
			
			
				backForDialog=((SaveData)this.getApplicationContext()).isBackDialog();
				Dialog newDialog = new BookingDialog(BookingDataActivity.this,((SaveData)this.getApplicationContext()).getTextforDialog(),
						(((SaveData)this.getApplicationContext()).isBackDialog()),saveData);
				newDialog.setOwnerActivity(this);
				newDialog.show();
				}
			
				
				Bundle aBundle = this.getIntent().getExtras();
			
				mTitle = getString(R.string.last_booking_step);
			
				countries_codes = this.getResources().getStringArray(R.array.countries_codes);
				// Read before init because the background loader puts the session id into its
				// request URL.
				session_id = aBundle.getString("session_id");
			
				// Android requires requestWindowFeature before setContentView, which init calls;
				// it enables the title-bar spinner that init turns on and off.
				this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
				setTitle(mTitle);

			
				init();

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Items are added only when their flags are true; with both false the menu holds only what
		// the superclass adds.
		if (mSearchEnabled) {
			menu.add(Menu.NONE, MENU_SEARCH, 0, R.string.search_menu)
					.setIcon(android.R.drawable.ic_search_category_default)
					.setAlphabeticShortcut('s');
		}
		if (mLocationEnabled) {
			menu.add(1, MENU_LOCATION_CONFIG, 1,
					R.string.m_desc_location).setIcon(
					android.R.drawable.ic_menu_manage);
		}

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onSearchRequested() {
		// Returning false when search is disabled stops the search UI from opening.
		if (mSearchEnabled) {
			return super.onSearchRequested();
		}
		return false;
	}

	

	@Override
	protected void onPause() {

		super.onPause();
		
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		saveData=(SaveData)this.getApplicationContext();
		
		
		// After the user comes back from another activity, for example the browser opened for the
		// AGB link, the result dialog reappears while SaveData still holds its text.
		if(saveData.getTextforDialog().equals("")==false)
		{
			Log.d("BookingDataActivity", "AO BookingDataActivity onRestart start BookingDialog");
		
		
			backForDialog=((SaveData)this.getApplicationContext()).isBackDialog();
			Dialog newDialog = new BookingDialog(BookingDataActivity.this,((SaveData)this.getApplicationContext()).getTextforDialog(),
					(((SaveData)this.getApplicationContext()).isBackDialog()),saveData);
			newDialog.setOwnerActivity(this);
			newDialog.show();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	

	public void updateTitle(Location pLocation) {
		Log.i(getClass().getName(), "location accuracy: "
				+ (pLocation != null && pLocation.hasAccuracy()));
		// With a fix that has accuracy, the title becomes the step title, " / ", the accuracy
		// label and the formatted meters; a null location or one without accuracy leaves the title
		// unchanged.
		if (pLocation != null && pLocation.hasAccuracy()) {
			this.setTitle(mTitle + " / "
					+ this.getString(R.string.location_accuracy) + " "
					+ LocationHelper.formatMeters(pLocation.getAccuracy()));
		}
	}

	void init() {
		
		this
		.setContentView((R.layout.main_booking_data));
		 
		
		Button agbButton = (Button)this.findViewById(R.id.get_agb);
		agbButton.setOnClickListener(this);
		
		
		// Restores the values written by onStop; the country spinner is restored by its position.
		if(saveData.isSaved())
		{
					((EditText)findViewById(R.id.booking_edit_vorname)).setText(saveData.getVorname());
					((EditText)findViewById(R.id.booking_edit_nachname)).setText(saveData.getName());
					((EditText)findViewById(R.id.booking_edit_strasse)).setText(saveData.getStrasse());
					((EditText)findViewById(R.id.booking_edit_ort)).setText(saveData.getOrt());
					((EditText)findViewById(R.id.booking_edit_email)).setText(saveData.getEmail());
					((EditText)findViewById(R.id.booking_edit_telefon)).setText(saveData.getTel());
					((EditText)findViewById(R.id.booking_edit_fax)).setText(saveData.getFax());
					((EditText)findViewById(R.id.booking_edit_plz)).setText(saveData.getPlz());
				
				
					((Spinner)findViewById(R.id.booking_spinner_land)).setSelection(saveData.getLand());
					
			}
		
		this.initFooter();
		
		
		
		// The spinner stays visible until initAdapter returns; hiding it is posted back because
		// views may only be changed on the UI thread.
		this.setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
		
		 public void run() {
		initAdapter();
		
		 BookingDataActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					
					BookingDataActivity.this.setProgressBarIndeterminateVisibility(false);
				}
		 });
		
		 } }, "Loading and calculate");
		thread.start();

	}
	
	
	void initWebView() {
	
		String result = BookingHelpers.getXmlFrom(
				"http://map.guide-host.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="+Uri.encode(session_id)+"&request_id=getPriceSummary",
					this.getApplicationContext());

		
		Log.d("ID",new Integer(aListView.getFirstVisiblePosition()).toString());
		// Binds the menu adapter to the list after the price summary request returns.
		aListView.setAdapter(mListAdapter);

	}

	
	
	int getItemFromStringListe(String wert)
	{
		// Linear search that returns the index of the first equal entry, or -1 when there is none,
		// including on an empty list.
		for(int i=0;i<StringListe.size();i++)
		{

			if(StringListe.get(i).equals(wert)==true)
			{
				return i;
			}
		}
		return -1;
	}
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		// Inflating removes the stub from the view tree, so findViewById finds it only the first
		// time after setContentView.
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView
				.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);

		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Runs on the loader thread started by init, so the network call does not block the UI; only
	 * the WebView update is posted to the UI thread.
	 */
	void initAdapter() {
		try {
			
			final WebView aWebView= (WebView)findViewById(R.id.booking_webview);

			
			String data=BookingHelpers.getXmlFrom(
				"http://map.guide-host.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="+Uri.encode(session_id)+"&request_id=getPriceSummary",
					this.getApplicationContext());
			// The meta tag tells the WebView to read the summary fragment as UTF-8.
			String text= "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"+	BookingHelpers.getfromXMLSingle(data, "PriceSummary", this);
			try {
				text=(new String(text.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
			
				e.printStackTrace();
			}
			final String page=text;
			// WebView methods run on the UI thread only
			runOnUiThread(new Runnable() {
				public void run() {
					aWebView.loadDataWithBaseURL(null, page, "text/html; charset=utf-8", "utf-8", null);
				}
			});
			
			// agbLink stays null until this line runs, and onClick checks for that; any exception
			// above also leaves it null and is only logged.
			agbLink=BookingHelpers.getfromXMLSingle(data, "AGBLink", this);

		} catch (Exception ex) {
			Log.e(BookingDataActivity.class.getName(),
					"failed to init tlc list adapter", ex);
		}
	}

	/**
	 * Synchronized so that callers on different threads share one cache. A failed lookup logs,
	 * returns null and is not cached, so the next call tries again.
	 */
	synchronized Intent lookupContext(TravelItem pTravelItem) {
		Intent aIntent = mContextMap.get(pTravelItem);
		if (aIntent == null) {
			try {
				aIntent = DisplayController.handle(
						this.getApplicationContext(), pTravelItem);

				mContextMap.put(pTravelItem, aIntent);
			} catch (Exception e) {
				Log.e(StartActivity.class.getName(),
						"failed to show load travelitem context", e);
			}
		}
		return aIntent;
	}
	
	
	
	/**
	 * Every check runs, so several toasts can appear at once; the request is sent only when no
	 * check failed.
	 */
	public void buttonClicked(View v) {
	
		boolean wrongInput=false;
		
		
		String vorname = ((EditText)findViewById(R.id.booking_edit_vorname)).getText().toString();
		String nachname = ((EditText)findViewById(R.id.booking_edit_nachname)).getText().toString();
		String strasse = ((EditText)findViewById(R.id.booking_edit_strasse)).getText().toString();
		String ort = ((EditText)findViewById(R.id.booking_edit_ort)).getText().toString();
		String email = ((EditText)findViewById(R.id.booking_edit_email)).getText().toString();
		String telefon = ((EditText)findViewById(R.id.booking_edit_telefon)).getText().toString();
		
		String fax = ((EditText)findViewById(R.id.booking_edit_fax)).getText().toString();
		String plz = ((EditText)findViewById(R.id.booking_edit_plz)).getText().toString();
		
		String land = ((Spinner)findViewById(R.id.booking_spinner_land)).getSelectedItem().toString();
		
		
		boolean agb = ((CheckBox)findViewById(R.id.agb_accept)).isChecked();
		

		if (!email.matches("^[\\w\\.=-]+@[\\w\\.-]+\\.[\\w]{2,4}$")) {
			wrongInput=true;
			CharSequence text = BookingDataActivity.this.getString(R.string.Email_not_valid);
			int duration = 4;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
		
		
		// Fax and email are not in this list; email was checked by the pattern above.
		if(vorname.equals("")||vorname==null||vorname.equals("")||vorname==null||nachname.equals("")||nachname==null||strasse.equals("")||strasse==null||ort.equals("")||ort==null||telefon.equals("")||telefon==null||plz.equals("")||plz==null)
		{
			wrongInput=true;
			CharSequence text = BookingDataActivity.this.getString(R.string.Fill_all_in);
			 int duration = 4;
			 Toast toast = Toast.makeText(this, text, duration);
			 toast.show();
		}
		
		if(agb==false)
		{
			wrongInput=true;
			CharSequence text = BookingDataActivity.this.getString(R.string.agb_not_accepted);
			int duration = 4;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
		
		if(wrongInput==false)
		{
			this.loadData();
		}

	}
	
	/**
	 * Returns true only if the text parses as a long: "0049" gives true, "12a" gives false, and
	 * null gives false because the exception is caught.
	 */
	public boolean isLong(String input)  
	{  
	   boolean isValidLong = false;  
	   try  
	   {  
	      Long.parseLong(input);  
	      isValidLong = true;  
	   } catch (Exception e)
	   {  
	   }  
	 
	   return isValidLong;  
	}  
	
	// Encodes a value for use as a query parameter; spaces become %20
	private static String encodeParam(String value) throws UnsupportedEncodingException
	{
		// URLEncoder writes spaces as "+" and a literal plus as "%2B", so this replace only
		// affects spaces: "Neue Straße 5" becomes "Neue%20Stra%C3%9Fe%205".
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
	
	protected  void loadData()
	{
		final String vorname = ((EditText)findViewById(R.id.booking_edit_vorname)).getText().toString().trim();
		final String nachname = ((EditText)findViewById(R.id.booking_edit_nachname)).getText().toString().trim();
		final String strasse = ((EditText)findViewById(R.id.booking_edit_strasse)).getText().toString().trim();
		final String ort = ((EditText)findViewById(R.id.booking_edit_ort)).getText().toString().trim();
		final String email = ((EditText)findViewById(R.id.booking_edit_email)).getText().toString().trim();
		final String telefon = ((EditText)findViewById(R.id.booking_edit_telefon)).getText().toString().trim();
		final String fax = ((EditText)findViewById(R.id.booking_edit_fax)).getText().toString().trim();
		final String plz = ((EditText)findViewById(R.id.booking_edit_plz)).getText().toString().trim();
		// The spinner's item id is used as an index into countries_codes, so the array must list
		// the codes in the same order as the spinner entries.
		final String land = countries_codes[(int) ((Spinner)findViewById(R.id.booking_spinner_land)).getSelectedItemId()];
		
		
		// The result dialog is opened by this dialog's dismissal, not directly by the thread.
		dialog=ProgressDialog.show(BookingDataActivity.this, "", 
                "Loading. Please wait...", true);
		
		dialog.setOnDismissListener(this);  
		
		 new Thread(){
			 
	 		 public void run()
		 		{
			 
			 try
				{
				String result = BookingHelpers.getXmlFrom(
							"http://map.guide-host.example/ao/ao_hotels/ao_proxy_android.php?PHPSESSID="+Uri.encode(session_id)+"&Name="+encodeParam(vorname)+"&SurName="+encodeParam(nachname)+"&Street="+encodeParam(strasse)+"&City="+encodeParam(ort)+"&ZipCode="+encodeParam(plz)+"&Country="+encodeParam(land)+"&Email="+encodeParam(email)+"&Tel="+encodeParam(telefon)+"&request_id=createReservation",
							BookingDataActivity.this.getApplicationContext());
				
				textForDialog="";
				// Several ReservationText elements are joined in order, e.g. "A" and "B" give
				// "AB".
				String[] reservationTexts = BookingHelpers.getfromXML( result, "ReservationText", getApplicationContext());
				if(reservationTexts!=null)
				{

			         for (String reservationText : reservationTexts) {

			        	 textForDialog+=reservationText;
					} 
				
				}

				// If reservation text came back, backForDialog keeps its value; otherwise the
				// server's message is shown and the back button is offered.
				if(reservationTexts!=null&&textForDialog!=null&&textForDialog.equals("")==false&&textForDialog!="")
				{
					
				}
				else{
					
					textForDialog=BookingHelpers.getfromXMLSingle(result, "message", getApplicationContext());
					backForDialog=true;
				}
				
				}catch (Exception e)
				{
					e.printStackTrace();
					Log.e("tag", " "+e.getMessage());
					
				}
				// Also runs after an exception, so the dialog always gets some text.
				if (textForDialog == null || textForDialog.equals("")) {
					// neither a reservation nor a message came back
					textForDialog = "Internet Problem";
					backForDialog = true;
				}
				// Dismissing fires onDismiss, which shows textForDialog and backForDialog as this
				// thread left them.
				dialog.dismiss();
				 
		 		}}.start();
		 
		 return;

	}
	
	

	@Override
	public void onClick(View v) {
		// Ignores taps until initAdapter has read the link, and ignores them for good if reading
		// it failed.
		if (agbLink == null) return; // not loaded (yet)
		Intent aIntent = new Intent(Intent.ACTION_VIEW);
		aIntent.setData(Uri.parse(agbLink));
		startActivity(aIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		final String vorname = ((EditText)findViewById(R.id.booking_edit_vorname)).getText().toString().trim();
		final String nachname = ((EditText)findViewById(R.id.booking_edit_nachname)).getText().toString().trim();
		final String strasse = ((EditText)findViewById(R.id.booking_edit_strasse)).getText().toString().trim();
		final String ort = ((EditText)findViewById(R.id.booking_edit_ort)).getText().toString().trim();
		final String email = ((EditText)findViewById(R.id.booking_edit_email)).getText().toString().trim();
		final String telefon = ((EditText)findViewById(R.id.booking_edit_telefon)).getText().toString().trim();
		final String fax = ((EditText)findViewById(R.id.booking_edit_fax)).getText().toString().trim();
		final String plz = ((EditText)findViewById(R.id.booking_edit_plz)).getText().toString().trim();
		
		
		((SaveData)this.getApplicationContext()).setEmail(email);
		((SaveData)this.getApplicationContext()).setVorname(vorname);
		((SaveData)this.getApplicationContext()).setName(nachname);
		((SaveData)this.getApplicationContext()).setStrasse(strasse);
		((SaveData)this.getApplicationContext()).setTel(telefon);
		((SaveData)this.getApplicationContext()).setLand(((Spinner)findViewById(R.id.booking_spinner_land)).getSelectedItemPosition());
		((SaveData)this.getApplicationContext()).setBackDialog(backForDialog);
		((SaveData)this.getApplicationContext()).setFax(fax);
		
		// Empty text is not written, so text that onDismiss already stored stays in SaveData until
		// the dialog's buttons clear it.
		if(textForDialog.equals("")==false)
		{
		((SaveData)this.getApplicationContext()).setTextforDialog(textForDialog);
		}
		((SaveData)this.getApplicationContext()).setOrt(ort);
		((SaveData)this.getApplicationContext()).setPlz(plz);
		((SaveData)this.getApplicationContext()).setSaved(true);
		
	}

@Override
public void onDismiss(DialogInterface dialog) {
	
	Log.d("onDismiss", "AO BookingDataActivity onDismiss "+textForDialog);
	// Uses the text and back flag set by the loadData thread.
	Dialog newDialog = new BookingDialog(BookingDataActivity.this,textForDialog,backForDialog,saveData);
	newDialog.show();
	// SaveData keeps the text while the dialog is open; its buttons clear it there
	saveData.setTextforDialog(textForDialog);
	// Reset so that onStop does not store the text again after the dialog's buttons have cleared
	// it in SaveData.
	textForDialog="";
	
}

}
